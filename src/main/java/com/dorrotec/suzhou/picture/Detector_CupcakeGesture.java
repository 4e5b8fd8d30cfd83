/*
 * Turns raw touch events into drag and fling calls on a Listener_OnGesture, following the point
 * that getActiveX and getActiveY return, which subclasses override to follow a chosen pointer.
 * ACTION_DOWN starts a VelocityTracker and records the start point. Each ACTION_MOVE reports the
 * step since the last reported point once the slop is passed, and ACTION_UP turns the tracked
 * speed into a fling. A listener must be set before a drag starts.
 */
package com.dorrotec.suzhou.picture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * One-finger gestures: a drag past the touch slop, and a fling when the finger leaves fast
 * enough. No pinch before Android 2.2.
 */
public class Detector_CupcakeGesture implements Detector_Gesture {

	protected Listener_OnGesture mListener;
	private final float mTouchSlop;
	private final float mMinimumVelocity;
	private VelocityTracker mVelocityTracker;
	private float mLastTouchX;
	private float mLastTouchY;
	private boolean mIsDragging;

	public Detector_CupcakeGesture(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	float getActiveX(MotionEvent ev) {
		return ev.getX();
	}

	float getActiveY(MotionEvent ev) {
		return ev.getY();
	}

	@Override
	public void setOnGestureListener(Listener_OnGesture listener) {
		mListener = listener;
	}

	@Override
	public boolean isScaling() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			mLastTouchX = getActiveX(ev);
			mLastTouchY = getActiveY(ev);
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float x = getActiveX(ev);
			float y = getActiveY(ev);
			float dx = x - mLastTouchX;
			float dy = y - mLastTouchY;
			if (!mIsDragging) {
				// Until the drag starts, the distance is measured from the down point, because the
				// last point only moves while dragging. With a slop of 8 px, a move of (3, 4)
				// gives 5 and is ignored, while (6, 8) gives 10, starts the drag and is reported
				// whole in the first onDrag.
				mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
			}
			if (mIsDragging) {
				mListener.onDrag(dx, dy);
				mLastTouchX = x;
				mLastTouchY = y;
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsDragging && mVelocityTracker != null) {
				mLastTouchX = getActiveX(ev);
				mLastTouchY = getActiveY(ev);
				mVelocityTracker.addMovement(ev);
				mVelocityTracker.computeCurrentVelocity(1000);
				float vX = mVelocityTracker.getXVelocity();
				float vY = mVelocityTracker.getYVelocity();
				if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
					// The velocity is negated and handed on with the lift point. A release slower
					// than the system fling minimum ends the drag without a fling.
					mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
				}
			}
			// fall through: the tracker is released either way
		case MotionEvent.ACTION_CANCEL:
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		}
		return true;
	}
}
