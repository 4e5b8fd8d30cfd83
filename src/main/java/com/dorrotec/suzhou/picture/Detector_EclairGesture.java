/*
 * Makes the base drag and fling follow one tracked pointer id. Before passing each event on,
 * onTouchEvent updates that id and looks up its index in the event, and getActiveX and getActiveY
 * then read that index.
 */
package com.dorrotec.suzhou.picture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

/**
 * Drag and fling that follow one pointer of a multi-touch gesture (Android 2.0 and later): when
 * the followed finger is lifted, the other one is followed.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class Detector_EclairGesture extends Detector_CupcakeGesture {

	private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
	private int mActivePointerIndex = 0;

	public Detector_EclairGesture(Context context) {
		super(context);
	}

	@Override
	float getActiveX(MotionEvent ev) {
		return ev.getX(mActivePointerIndex);
	}

	@Override
	float getActiveY(MotionEvent ev) {
		return ev.getY(mActivePointerIndex);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mActivePointerId = ev.getPointerId(0);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mActivePointerId = MotionEvent.INVALID_POINTER_ID;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int pointerIndex = ev.getActionIndex();
			if (ev.getPointerId(pointerIndex) == mActivePointerId) {
				// When the followed finger lifts, the pointer at index 0 is followed instead, or
				// the one at index 1 if index 0 is the finger lifting.
				mActivePointerId = ev.getPointerId(pointerIndex == 0 ? 1 : 0);
			}
			break;
		}
		int index = ev.findPointerIndex(mActivePointerId);
		// An id that is not in the event gives -1, so index 0 is used instead and getX and getY
		// always receive a valid index.
		mActivePointerIndex = index < 0 ? 0 : index;
		return super.onTouchEvent(ev);
	}
}
