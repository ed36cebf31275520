package com.brilarex.myzik_arkas;

import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;

/**
 * Brings a screen's container in with a turn about its vertical centre line.
 */
public class ActivitySwitcher {
	
	public interface AnimationFinishedListener extends AnimationFactory.AnimationFinishedListener {
	}
	
	/**
	 * The container turns in from edge-on; the listener (may be null) is called when it is in.
	 * The window manager is not needed: the container turns about its own centre.
	 */
	public static void animationIn(View container, WindowManager windowManager, AnimationFinishedListener listener) {
		Animation in = new AnimationFactory.Flip(90, 0, 0);
		in.setAnimationListener(AnimationFactory.whenDone(listener));
		container.startAnimation(in);
	}
}
