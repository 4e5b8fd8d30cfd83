package com.amap.api.im.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Detects move gestures. <ul> <li>The move begins after at least 3 move
 * events with a single pointer, or 10 with several pointers, and calls
 * onMoveBegin. <li> Each further move reports the change of the pointers'
 * center since the previously accepted event. <li> When the last finger is
 * lifted or the gesture is cancelled, move ends. </ul>
 * 
 */
public class MoveGestureDetector extends
		GestureTracker {
	/**
	 * Shared by every detector and returned by getDelta when pointer counts differ, so callers
	 * must not modify it.
	 */
	private static final PointF zeroPoint = new PointF();

	private final OnMoveGestureListener listener;

	/** PointF class used to represent delta */
	private PointF delta;
	/** PointF class used to represent last general point */
	private PointF previousCenter;
	/** PointF class used to represent general point */
	private PointF currentCenter;
	private PointF tempPoint = new PointF();

	/** Maximum counts used to determine move state */
	protected final int maxCountThreshold = 10;
	/** Mimimum counts used to determine move state */
	protected final int minCountThreshold = 3;

	/**
	 * Constructor
	 * 
	 * @param context
	 * 
	 * @param listener
	 * OnMoveGestureListener listener attached to this
	 * 
	 */
	public MoveGestureDetector(Context context,
			OnMoveGestureListener listener) {
		super(context);
		delta = new PointF();
		this.listener = listener;
	}

	private PointF computeCenter(MotionEvent event) {
		float x = 0;
		float y = 0;
		// A MotionEvent always has at least one pointer, so count is never zero.
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		return new PointF(x / count, y / count);
	}

	@Override
	protected void reset() {
		super.reset();
	}

	@Override
	protected void onPointerAction(int actionCode, MotionEvent event) {
		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
			reset();
			// Must be set before saveEvent, which reads it as the reference.
			downEvent = MotionEvent.obtain(event);
			timeDelta = 0;
			saveEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			countAndCheckLimit(event);
			// A single pointer begins the move on the third move event and several pointers on the
			// tenth. If onMoveBegin returns false, it is asked again on each later move.
			if (getCount() >= minCountThreshold
					&& (event.getPointerCount() == 1 || getCount() >= maxCountThreshold)) {
				started = listener.onMoveBegin(this);
			}
			break;
		}
	}

	@Override
	protected void onPointerGesture(int actionCode, MotionEvent event) {
		switch (actionCode) {
		case MotionEvent.ACTION_MOVE:
			saveEvent(event);
			// Only accept the event while the pressure ratio to the first
			// down pressure is positive.
			if ((currentPressure / downPressure) > 0) {
				// The reference advances only when onMove returns true, so unhandled deltas keep
				// growing from the older event.
				if (listener.onMove(this)) {
					downEvent.recycle();
					downEvent = MotionEvent.obtain(event);

				}
			}
			break;
		// Lifting one of several fingers does not end the move. The next move has a different
		// pointer count than the reference and reports a zero delta.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			listener.onMoveEnd(this);
			reset();
			break;
		}

	}

	@Override
	protected void saveEvent(MotionEvent event) {
		super.saveEvent(event);
		final MotionEvent prev = downEvent;

		// Current
		currentCenter = computeCenter(event);
		// Previous
		previousCenter = computeCenter(prev);

		// Check if previous and current has the same number of pointers
		boolean samePointerCounts = false;
		// Adding or lifting a finger shifts the center, and the zero delta keeps that shift from
		// showing up as a jump.
		if (prev.getPointerCount() == event.getPointerCount()) {
			samePointerCounts = true;
		}

		if (samePointerCounts) {
			delta = new PointF(currentCenter.x - previousCenter.x,
					currentCenter.y - previousCenter.y);
		} else {
			delta = zeroPoint;
		}
	}

	/**
	 * Return the distance moved in both X and Y from the previous event to the
	 * current location.
	 */
	public PointF getDelta() {
		return delta;
	}

}
