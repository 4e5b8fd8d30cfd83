package com.amap.api.im.gesture;

/**
 * An implementation of {@link OnInclineGestureListener} used for handling
 * incline(pitch) gesture.
 * 
 */
public class SimpleInclineGestureListener implements OnInclineGestureListener {
	@Override
	public boolean onInclineBegin(InclineGestureDetector detector) {
		return true;
	}

	@Override
	public boolean onIncline(InclineGestureDetector detector) {
		// Returning false does not freeze the reference, because trackPointers still shifts it on
		// every move.
		return false;
	}

	@Override
	public void onInclineEnd(InclineGestureDetector detector) {

	}
}
