package com.amap.api.im.gesture;

/**
 * An implementation of {@link OnMoveGestureListener} used for handling default
 * move gesture.
 * 
 */
public class SimpleMoveGestureListener implements OnMoveGestureListener {

	@Override
	public boolean onMoveBegin(MoveGestureDetector detector) {
		return true;
	}

	@Override
	public boolean onMove(MoveGestureDetector detector) {
		// Returning false keeps the reference at the down event, so each delta is measured from
		// the start of the gesture.
		return false;
	}

	@Override
	public void onMoveEnd(MoveGestureDetector detector) {
	}
}
