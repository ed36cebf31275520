package com.brilarex.myzik_arkas;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/**
 * Page flips for a ViewAnimator: the page shown turns away about its vertical axis and the next
 * one turns in.
 */
public class AnimationFactory {
	static final int FLIP_TIME = 300;	// ms of each half of a flip
	
	public enum FlipDirection { LEFT_RIGHT, RIGHT_LEFT }
	
	public interface AnimationFinishedListener {
		void onAnimationFinished();
	}
	
	/**
	 * Shows the next page, the first again after the last (of two pages, the other one), turning
	 * left to right or right to left. The listener (may be null) is called when the new page is
	 * in.
	 */
	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection dir, AnimationFinishedListener listener) {
		float fDeg = dir == FlipDirection.LEFT_RIGHT ? 90 : -90;
		Animation in = new Flip(-fDeg, 0, FLIP_TIME);
		in.setAnimationListener(whenDone(listener));
		
		viewAnimator.setOutAnimation(new Flip(0, fDeg, 0));
		viewAnimator.setInAnimation(in);
		viewAnimator.showNext();
	}
	
	static Animation.AnimationListener whenDone(final AnimationFinishedListener listener) {
		return new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				if (listener != null) listener.onAnimationFinished();
			}
		};
	}
	
	/**
	 * Turns a view about its vertical centre line from one angle to another, after a delay.
	 */
	static class Flip extends Animation {
		private final float mfFrom, mfTo;
		private final Camera mCamera = new Camera();
		private float mfCX, mfCY;
		
		Flip(float fFrom, float fTo, long nStartOffset) {
			mfFrom = fFrom;
			mfTo = fTo;
			setDuration(FLIP_TIME);
			setStartOffset(nStartOffset);
		}
		
		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			mfCX = width / 2f;
			mfCY = height / 2f;
		}
		
		/** The angle at time t of the animation, from 0 to 1. */
		float degrees(float t) {
			return mfFrom + (mfTo - mfFrom) * t;
		}
		
		@Override
		protected void applyTransformation(float t, Transformation trans) {
			Matrix m = trans.getMatrix();
			mCamera.save();
			mCamera.rotateY(degrees(t));
			mCamera.getMatrix(m);
			mCamera.restore();
			m.preTranslate(-mfCX, -mfCY);
			m.postTranslate(mfCX, mfCY);
		}
	}
}
