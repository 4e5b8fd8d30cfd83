package com.amap.api.im.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.amap.api.im.util.IMLog;

/**
 * An abstract class which tracks gesture motion. Used by {@link MoveGestureDetector MoveGestureDetector}, {@link RotateGestureDetector RotateGestureDetector} etc.
 */
public abstract class GestureTracker {

    /**
     * Subclasses read and replace these fields directly; downEvent and lastEvent are copies this
     * tracker obtained, and reset recycles them.
     */
    protected final Context context;
    protected boolean started;
    protected MotionEvent downEvent;
    protected MotionEvent lastEvent;
    protected float downPressure;
    protected float currentPressure;
    protected long timeDelta;
    /** maximum count to track pointer's motion */
    protected final int maxCount = 5;
    protected int count = 0;
    protected VelocityTracker velocityTracker;

    /**
     * Instantiate a GestureTracker
     * @param context The context information.
     */
    public GestureTracker(Context context) {
        this.context = context;
        this.velocityTracker = VelocityTracker.obtain();
    }

    /**
     * Reset tracker.
     */
    protected void reset() {
        // Recycles the owned copies of the reference and last events, so neither may be used after
        // a reset.
        resetCount();
        velocityTracker.clear();
        IMLog.logd("######## ------------------ mVelocityTracker clear  ---------");
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }
        if (lastEvent != null) {
            lastEvent.recycle();
            lastEvent = null;
        }
        started = false;
    }

    /**
     * Respond to touch event.
     * @param event The touch event.
     * @return true if successfully consumes touch event, false otherwise.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
        // their constants whichever finger caused them.
        int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
        // Until a subclass sets started, events only decide whether a gesture begins; after that
        // every event goes to the gesture handler.
        if (!started) {
            onPointerAction(actionCode, event);
        } else {
            onPointerGesture(actionCode, event);
        }
        // The event is added after dispatch, so velocity computed inside a handler does not yet
        // include the current event.
        velocityTracker.addMovement(event);
        return true;
    }

    protected abstract void onPointerAction(int actionCode, MotionEvent event);

    protected abstract void onPointerGesture(int actionCode, MotionEvent event);

    /**
     * Reset counter variable <code>count</code> of pointer's motion, which is used to count poniter's motion.
     */
    protected void resetCount() {
        count = 0;
    }

    /**
     * Respond to an touch event, and save it info and calculate necessary param.
     * @param event The touch event.
     */
    protected void saveEvent(MotionEvent event) {
        // Requires downEvent to be set, because it is the reference. timeDelta is the milliseconds
        // between it and this event.
        final MotionEvent prev = downEvent;
        if (lastEvent != null) {
            lastEvent.recycle();
            lastEvent = null;
        }
        lastEvent = MotionEvent.obtain(event);
        timeDelta = event.getEventTime() - prev.getEventTime();

        currentPressure = event.getPressure(event.getActionIndex());
        downPressure = prev.getPressure(prev.getActionIndex());
    }

    protected int getCount() {
        return count;
    }
    /**
     * Check if the maximum count(<code>maxCount</code>) is violated.<br>
     * The count is increased before the check.
     * @param event The touch event.
     * @return true if the count is violated, false otherwise.
     */
    protected boolean countAndCheckLimit(MotionEvent event) {
        // With maxCount 5, the fifth call after a reset is the first to return true, and every
        // later call also does.
        count++;
        return count >= maxCount;
    }
    public VelocityTracker getVelocityTracker() {
        return velocityTracker;
    }
}
