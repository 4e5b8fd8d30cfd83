package com.amap.api.im.gesture;

/**
 * An implementation of {@link OnRotateGestureListener} used for handle default
 * rotate gesture.
 * 
 */
public class SimpleRotateGestureListener implements OnRotateGestureListener {

	@Override
	public boolean onRotateBegin(RotateGestureDetector detector) {
		return true;
	}

	@Override
	public boolean onRotate(RotateGestureDetector detector) {
		// Returning false keeps the reference at the pointer-down event, so the angle is measured
		// from the start of the gesture.
		return false;
	}

	@Override
	public void onRotateEnd(RotateGestureDetector detector) {

	}
}
