package com.brilarex.myzik_arkas;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a card half a turn about its vertical centre line, started on the card's container:
 * fromView shows until half way, then toView. reverse() turns it back the other way.
 */
public class FlipAnimation2 extends Animation {
	private final Camera mCamera = new Camera();
	private View mFromView, mToView;
	private float mfCX, mfCY;
	private boolean mbForward = true;

	public FlipAnimation2(View fromView, View toView) {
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
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mfCX = width / 2f;
		mfCY = height / 2f;
	}

	@Override
	protected void applyTransformation(float t, Transformation trans) {
		float fDeg = 180 * t;
		// From half way on, the other face shows, turned the last quarter back to face front.
		if (t >= 0.5f) {
			fDeg -= 180;
			mFromView.setVisibility(View.GONE);
			mToView.setVisibility(View.VISIBLE);
		}
		if (mbForward) fDeg = -fDeg;
		
		Matrix m = trans.getMatrix();
		mCamera.save();
		mCamera.rotateY(fDeg);
		mCamera.getMatrix(m);
		mCamera.restore();
		m.preTranslate(-mfCX, -mfCY);
		m.postTranslate(mfCX, mfCY);
	}
}
