/*
 * Recognizes a two-finger tilt gesture and drives an OnInclineGestureListener through begin,
 * update and end callbacks. Events passed to trackPointers make the previously tracked event the
 * baseline in downEvent and add to the span-change and per-finger sums. saveEvent then derives the
 * center of both pointers for baseline and current event. Before start, onPointerAction tracks
 * each POINTER_DOWN and MOVE and asks determineState to classify. Once accepted and onInclineBegin
 * returns true, onPointerGesture reports moves and ends on pointer up or cancel. The sums persist
 * until reset, which runs on each POINTER_DOWN and at gesture end.
 */
package com.amap.api.im.gesture;

import android.content.Context;
import android.view.MotionEvent;

import com.amap.api.im.util.IMLog;

/**
 * Detects incline(pitch) gestures. Measuring the angle and distance between
 * fingers.
 * 
 */
public class InclineGestureDetector extends
		TwoPointerGesture {
	private final OnInclineGestureListener listener;

	private float currCenterX;
	private float currCenterY;

	/**
	 * Results of determineState; a rejected state is not final, because onPointerAction re-tracks
	 * and re-classifies on every move while the state is not accepted.
	 */
	private final int stateAccepted = 0;
	private final int stateRejected = 1;
	private final int statePending = 2;

	/**
	 * Total displacement of pointer index 0 over all tracked event pairs since reset;
	 * determineState needs both axes nonzero and tests its direction.
	 */
	private float sumFirstDeltaX;
	private float sumFirstDeltaY;

	/**
	 * Same total for pointer index 1.
	 */
	private float sumSecondDeltaX;
	private float sumSecondDeltaY;

	private float lastDeltaX = 0;
	private float lastDeltaY = 0;

	/**
	 * Accumulated change of the span vector from pointer 0 to pointer 1.
	 */
	private float sumDeltaX;
	private float sumDeltaY;

	/**
	 * Number of event pairs in which both baseline and current event had at least two pointers;
	 * determineState waits until it exceeds 4.
	 */
	private int totalCount = 0;
	private int gestureState;

	private float prevCenterX;
	private float prevCenterY;

	/**
	 * Constructor
	 * 
	 * @param context
	 * The context information
	 * 
	 * @param listener
	 * {@link OnInclineGestureListener InclineGestureListener} attached to this
	 */
	public InclineGestureDetector(Context context, OnInclineGestureListener listener) {
		super(context);
		this.listener = listener;
	}

	/**
	 * Recycles the old baseline and promotes the previous lastEvent to downEvent, or, on the first
	 * call after reset, a fresh copy of the same event, so that pair adds zero deltas but still
	 * counts once. Sums and centers update only when both events carry two pointers, which keeps
	 * saveEvent's index 1 lookups in range.
	 */
	private void trackPointers(MotionEvent event) {
		MotionEvent eventPrev = MotionEvent.obtain(event);
		if (downEvent != null) {
			downEvent.recycle();
		}
		if (lastEvent == null) {
			downEvent = MotionEvent.obtain(event);
		} else {
			downEvent = lastEvent;
		}
		lastEvent = eventPrev;

		MotionEvent event0 = downEvent;
		MotionEvent event1 = eventPrev;
		if (downEvent.getPointerCount() >= 2) {
			float mOldX1 = event0.getX(0);
			float mOldY1 = event0.getY(0);
			float mOldX2 = event0.getX(1);
			float mOldY2 = event0.getY(1);

			oldSpanX = mOldX2 - mOldX1;
			oldSpanY = mOldY2 - mOldY1;
		}

		if (event1.getPointerCount() >= 2) {
			float mNewX1 = event1.getX(0);
			float mNewY1 = event1.getY(0);
			float mNewX2 = event1.getX(1);
			float mNewY2 = event1.getY(1);

			newSpanX = mNewX2 - mNewX1;
			newSpanY = mNewY2 - mNewY1;
		}
		if ((event1.getPointerCount() >= 2) && (event0.getPointerCount() >= 2)) {
			sumDeltaX += (newSpanX - oldSpanX);
			sumDeltaY += (newSpanY - oldSpanY);
			totalCount++;

			float mOldX1 = event0.getX(0);
			float mOldY1 = event0.getY(0);
			float mOldX2 = event0.getX(1);
			float mOldY2 = event0.getY(1);
			float mNewX1 = event1.getX(0);
			float mNewY1 = event1.getY(0);
			float mNewX2 = event1.getX(1);
			float mNewY2 = event1.getY(1);

			sumFirstDeltaX += (mNewX1 - mOldX1);
			sumFirstDeltaY += (mNewY1 - mOldY1);

			sumSecondDeltaX += (mNewX2 - mOldX2);
			sumSecondDeltaY += (mNewY2 - mOldY2);

			// The base saveEvent recycles eventPrev, stores another copy of event as lastEvent,
			// and measures time and pressure against the baseline.
			saveEvent(event);
		}
	}

	/**
	 * Vertical offset from pointer 0 to pointer 1 in the latest tracked event, or 0 with fewer
	 * than two pointers.
	 */
	private double computeDeltaY() {
		double dy = 0;
		MotionEvent event = lastEvent;
		if (event.getPointerCount() >= 2) {
			float firstY = event.getY(0);
			float secondY = event.getY(1);

			dy = secondY - firstY;
		}
		return dy;
	}

	private double computeDeltaX() {
		double dx = 0;
		MotionEvent event = lastEvent;
		if (event.getPointerCount() >= 2) {
			float firstX = event.getX(0);
			float secondX = event.getX(1);

			dx = secondX - firstX;
		}
		return dx;
	}

	@Override
	protected void reset() {
		// The base reset clears the events and the started flag; clearing every sum here keeps a
		// new gesture from inheriting the previous one's motion.
		super.reset();

		prevCenterX = 0;
		currCenterX = 0;
		prevCenterY = 0;
		currCenterY = 0;
		gestureState = statePending;
		totalCount = 0;
		sumFirstDeltaX = 0;
		sumFirstDeltaY = 0;
		sumSecondDeltaX = 0;
		sumSecondDeltaY = 0;
		sumDeltaX = 0;
		sumDeltaY = 0;
		lastDeltaX = 0;
		lastDeltaY = 0;
	}

	@Override
	protected void onPointerAction(int actionCode, MotionEvent event) {
		switch (actionCode) {
		case MotionEvent.ACTION_POINTER_DOWN:
			reset();
			// trackPointers recycles this copy at once and rebuilds the baseline from the same
			// event.
			downEvent = MotionEvent.obtain(event);
			trackPointers(event);
			timeDelta = 0;
			gestureState = determineState(event);
			if (gestureState == stateAccepted) {
				started = listener.onInclineBegin(this);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// If the state was accepted but onInclineBegin returned false, later moves are ignored
			// until the next POINTER_DOWN resets.
			if (gestureState != stateAccepted) {
				trackPointers(event);
				gestureState = determineState(event);
				if (gestureState == stateAccepted) {
					started = listener.onInclineBegin(this);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (gestureState == stateAccepted) {
			}
			break;
		}
	}

	@Override
	protected void onPointerGesture(int actionCode, MotionEvent event) {
		IMLog.logd("######## -------- ======= actionCode:" + actionCode);
		switch (actionCode) {
		case MotionEvent.ACTION_MOVE:
			trackPointers(event);
			// Only accept the event while the pressure ratio to the first down
			// pressure is positive and the center moved far enough.
			boolean t = (currentPressure / downPressure) > 0 && (Math.abs(getCenterDeltaY()) > 0.5f)
					&& listener.onIncline(this);

			if (t) {
				downEvent.recycle();
				downEvent = MotionEvent.obtain(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			IMLog.logd("######## -------- ACTION_POINTER_UP");
			// onInclineEnd goes only to gestures that reached the accepted state; reset runs
			// either way.
			if (gestureState == stateAccepted) {
				listener.onInclineEnd(this);
			}
			reset();
			break;
		case MotionEvent.ACTION_CANCEL:
			IMLog.logd("######## -------- ACTION_CANCEL");
			if (gestureState == stateAccepted) {
				listener.onInclineEnd(this);
			}
			reset();
			break;
		}
	}

	@Override
	protected void saveEvent(MotionEvent event) {
		super.saveEvent(event);
		final MotionEvent prev = downEvent;

		// Midpoints of pointers 0 and 1: baseline y values 100 and 200 give 150.
		prevCenterY = (prev.getY(0) + prev.getY(1)) / 2.0f;
		currCenterY = (event.getY(0) + event.getY(1)) / 2.0f;

		prevCenterX = (prev.getX(0) + prev.getX(1)) / 2.0f;
		currCenterX = (event.getX(0) + event.getX(1)) / 2.0f;

	}

	@Override
	protected boolean isEdgeGesture(MotionEvent event) {
		return super.isEdgeGesture(event);
	}

	/**
	 * Get relative change in the center point between the last event and
	 * previously recognized event
	 * 
	 * @return The y axis's relative offset
	 */
	public float getCenterDeltaY() {
		// Baseline center y 150 and current 160 give 10; because trackPointers advances the
		// baseline on each call, this is the move between consecutive tracked events.
		return currCenterY - prevCenterY;
	}

	/**
	 * Decides from the tracked pointer motion whether this is an incline gesture.
	 * 
	 * @return stateAccepted, stateRejected or statePending
	 */
	protected int determineState(MotionEvent event) {

		// 1.5707964 is π/2 in float; with ±1.2 the accepted band for each finger's absolute
		// direction is about 0.371 to 2.771 radians.
		float angle = 1.5707964f;
		float deltaAngle = 1.2f;

		float adswdxy = Math.abs(sumFirstDeltaY);
		float adswdy = Math.abs(sumFirstDeltaX);
		double adswdr = Math.abs(Math.atan2(sumDeltaY, sumDeltaX));
		IMLog.logd("######## -------- mTotalCount:" + totalCount);
		// Pending unless pointer 0 moved on both axes and at least five pairs were tracked; the
		// base class's edge check rejects outright.
		if (adswdxy != 0 && adswdy != 0) {
			if (totalCount > 4) {
				if (super.isEdgeGesture(event)) {
					return stateRejected;
				}

				double dx = computeDeltaX();
				double dy = computeDeltaY();
				double angleA = Math.atan2(sumFirstDeltaY, sumFirstDeltaX);
				double angle2 = Math.atan2(sumSecondDeltaY, sumSecondDeltaX);
				// the distance between the fingers barely changed
				boolean failSnap = false;
				if ((Math.abs(sumDeltaY) < 27.0f) && (Math.abs(sumDeltaX) < 27.0f)) {
					failSnap = true;
				}

				boolean fixedAngle = false;
				double angleAbsA = Math.abs(angleA);
				double angleAbs2 = Math.abs(angle2);

				float leftAngle = angle - deltaAngle;
				float rightAngle = angle + deltaAngle;

				// Example: sumFirstDelta (5, 40) gives |atan2| about 1.45, inside the band.
				if (failSnap && (leftAngle < angleAbsA && angleAbsA < rightAngle && leftAngle < angleAbs2 && angleAbs2 < rightAngle)) {
					fixedAngle = true;
				}

				boolean boundsAccept = false;
				if ((!fixedAngle) && (lastEvent.getPointerCount() >= 2)) {
					float ldx = lastEvent.getX(1) - lastEvent.getX(0);
					float ldy = lastEvent.getY(1) - lastEvent.getY(0);
					float deltaD = Math.abs(ldx - lastDeltaX) + Math.abs(ldy - lastDeltaY);
					if ((deltaD < 10.0f) && (lastDeltaY * ldy > 0) && (Math.abs(lastDeltaY) > 0.1) && (Math
							.abs(lastDeltaX / lastDeltaY) < 2.0)) {
						boundsAccept = true;
					}
				}

				if (fixedAngle || boundsAccept) {
					return stateAccepted;
				}
				return stateRejected;
			}
		}

		return statePending;

	}

}
