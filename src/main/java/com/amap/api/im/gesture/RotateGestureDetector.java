package com.amap.api.im.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects rotate gestures. Each time the user touch with two finger on the
 * touch screen and rotate, the change of the angle between the two fingers is
 * calculated.
 * 
 */
public class RotateGestureDetector extends
		TwoPointerGesture {
	private final OnRotateGestureListener listener;
	/**
	 * True from second-finger down until the edge check clears once the move limit is reached.
	 * onRotateBegin is called only after it clears.
	 */
	private boolean pendingRotation;

	public RotateGestureDetector(Context context,
			OnRotateGestureListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void reset() {
		super.reset();
		pendingRotation = false;
	}

	@Override
	protected void onPointerAction(int actionCode, MotionEvent event) {
		switch (actionCode) {
		case MotionEvent.ACTION_POINTER_DOWN:
			reset();
			downEvent = MotionEvent.obtain(event);
			timeDelta = 0;
			saveEvent(event);
			pendingRotation = true;
			isEdgeGesture(event);
			break;

		case MotionEvent.ACTION_MOVE:
			// Nothing starts before the fifth move after pointer down. If onRotateBegin then
			// returns false, pendingRotation is already false, so it is not asked again until the
			// next pointer down.
			if (countAndCheckLimit(event)) {
				if (pendingRotation) {
					pendingRotation = isEdgeGesture(event);
					if (!pendingRotation) {
						started = listener.onRotateBegin(this);
					}
				}
			} else {
				isEdgeGesture(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (!pendingRotation) {
			}
			break;
		}

	}

	@Override
	protected void onPointerGesture(int actionCode, MotionEvent event) {
		switch (actionCode) {
		case MotionEvent.ACTION_MOVE:
			saveEvent(event);

			if ((currentPressure / downPressure) > 0) {
				if (listener.onRotate(this)) {
					downEvent.recycle();
					downEvent = MotionEvent.obtain(event);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:

			if (!pendingRotation) {
				listener.onRotateEnd(this);
			}
			reset();
			break;
		// Lifting either finger ends the rotation; a new second finger starts over.
		case MotionEvent.ACTION_POINTER_UP:
			saveEvent(event);
			// only notify onRotateEnd if it's a real gesture
			if (!pendingRotation) {
				listener.onRotateEnd(this);
			}
			reset();
			break;

		}

	}

	/**
	 * Returns the rotation angle in radians: the angle of the previous span
	 * (vector from first pointer to second pointer) minus the angle of the
	 * current span.
	 */
	public float getRotationAngle() {
		// Example: an old span along +x (angle 0) and a new span along +y (π/2) give -π/2.
		double angleNew = Math.atan2(oldSpanY, oldSpanX);
		double angleChange = angleNew - Math.atan2(newSpanY, newSpanX);
		return (float) angleChange;
	}

}
