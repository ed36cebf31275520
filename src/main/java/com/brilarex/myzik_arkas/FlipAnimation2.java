package com.brilarex.myzik_arkas;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Turns a card half a turn about its vertical centre line, started on the card's container:
 * fromView shows until half way, then toView. reverse() turns it back the other way.
 */
public class FlipAnimation2 extends AnimationFactory.Flip {
	private View mFromView, mToView;
	private boolean mbForward = true;

	public FlipAnimation2(View fromView, View toView) {
		super(0, 180, 0);
		mFromView = fromView;
		mToView = toView;
		setDuration(700);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void reverse() {
		mbForward = false;
		View v = mToView;
		mToView = mFromView;
		mFromView = v;
	}

	@Override
	float degrees(float t) {
		float fDeg = 180 * t;
		// From half way on, the other face shows, turned the last quarter back to face front.
		if (t >= 0.5f) {
			fDeg -= 180;
			mFromView.setVisibility(View.GONE);
			mToView.setVisibility(View.VISIBLE);
		}
		return mbForward ? -fDeg : fDeg;
	}
}
