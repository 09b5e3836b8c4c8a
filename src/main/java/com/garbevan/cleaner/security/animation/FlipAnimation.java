/*
 * Turns a view about its vertical axis, with the angle moving linearly from fromDegrees to
 * toDegrees over the animation and the turn centred on (pivotX, pivotY).
 */
package com.garbevan.cleaner.security.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

	private float fromDegrees;
	private float toDegrees;
	private float pivotX = 0.0f;
	private float pivotY = 0.0f;

	public FlipAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

		Matrix mMatrix = t.getMatrix();

		Camera mCamera = new Camera();

		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(mMatrix);
		mCamera.restore();

		// The camera rotates about the view's origin, so the matrix first moves the pivot to the
		// origin and then moves it back; without both shifts the flip would turn about the
		// top-left corner.
		mMatrix.preTranslate(-pivotX, -pivotY);
		mMatrix.postTranslate(pivotX, pivotY);
	}
}
