/*
 * Tracks a two-finger gesture on top of GestureTracker. saveEvent records the vector from pointer
 * 0 to pointer 1 twice: once in the superclass's stored downEvent as the old span, and once in the
 * current event as the new span, so the two can be compared. Static helpers convert a pointer's
 * view coordinates into screen coordinates. isEdgeGesture uses them to test both pointers against
 * a margin the size of the system edge slop. Subclasses supply the pointer action and gesture
 * handlers.
 */
package com.amap.api.im.gesture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class TwoPointerGesture extends GestureTracker {
    /**
     * Touch margin in pixels from ViewConfiguration.getScaledEdgeSlop, scaled for screen density;
     * isEdgeGesture treats points closer than this to any screen side as lying on the edge.
     */
    private final float edgeSlop;
    private float screenRight;
    private float screenBottom;
    private float lastScaleX;
    private float lastScaleY;
    /**
     * Vector from pointer 0 to pointer 1 in the stored down event, in view coordinates; it is
     * signed, so it keeps direction as well as length.
     */
    protected float oldSpanX;
    protected float oldSpanY;
    /**
     * Same vector for the event most recently passed to saveEvent, paired with oldSpanX/Y so the
     * change between the two can be measured.
     */
    protected float newSpanX;
    protected float newSpanY;

    public TwoPointerGesture(Context context) {
        super(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        edgeSlop = configuration.getScaledEdgeSlop();
    }

    /**
     * Adds the offset between the event's raw and view-local X to the pointer's local X; e.g. raw
     * 150, local 100 and pointer X 220 give 270. Returns 0 when the index is out of range.
     */
    protected static float getPointerX(MotionEvent event, int pointerIndex) {
        float distance = event.getRawX() - event.getX();
        return (pointerIndex < event.getPointerCount()) ? (distance + event
                .getX(pointerIndex)) : 0.0f;
    }

    protected static float getPointerY(final MotionEvent event, final int pointerIndex) {
        final float distance = event.getRawY() - event.getY();
        return (pointerIndex < event.getPointerCount()) ? (distance + event
                .getY(pointerIndex)) : 0.0f;
    }

    @Override
    protected void saveEvent(final MotionEvent event) {
        super.saveEvent(event);
        final MotionEvent downEvent = this.downEvent;
        this.lastScaleX = -1.0f;
        this.lastScaleY = -1.0f;
        // Both the stored down event and the current event must carry at least two pointers, since
        // getX(1)/getY(1) are read without a check.
        final float oldFocusX = downEvent.getX(0);
        final float oldFocusY = downEvent.getY(0);
        final float oldFingerDistanceX = downEvent.getX(1) - oldFocusX;
        final float oldFingerDistanceY = downEvent.getY(1) - oldFocusY;
        this.oldSpanX = oldFingerDistanceX;
        this.oldSpanY = oldFingerDistanceY;
        final float currentFocusX = event.getX(0);
        final float currentFocusY = event.getY(0);
        final float currentFingerDistanceX = event.getX(1) - currentFocusX;
        final float currentFingerDistanceY = event.getY(1) - currentFocusY;
        this.newSpanX = currentFingerDistanceX;
        this.newSpanY = currentFingerDistanceY;
    }

    @Override
    protected abstract void onPointerAction(final int actionCode, final MotionEvent event);

    @Override
    protected abstract void onPointerGesture(final int actionCode, final MotionEvent event);

    /**
     * Pointer 0 is taken from the raw coordinates and pointer 1 through getPointerX/Y, and the
     * result is true when either point lies in the edgeSlop-wide frame. With width 1080 and slop
     * 24, an x below 24 or above 1056 counts as edge. With only one pointer, getPointerX returns
     * 0, which is below the slop, so the result is true.
     */
    protected boolean isEdgeGesture(final MotionEvent event) {
        final DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        this.screenRight = dm.widthPixels - this.edgeSlop;
        this.screenBottom = dm.heightPixels - this.edgeSlop;
        final float edge = this.edgeSlop;
        final float right = this.screenRight;
        final float bottom = this.screenBottom;
        final float x = event.getRawX();
        final float y = event.getRawY();
        final float pointerX = getPointerX(event, 1);
        final float pointerY = getPointerY(event, 1);
        final boolean startOnEdge = x < edge || y < edge || x > right || y > bottom;
        final boolean stopOnEdge = pointerX < edge || pointerY < edge || pointerX >right || pointerY > bottom;
        return false || (startOnEdge && stopOnEdge) || startOnEdge || stopOnEdge;
    }

    /**
     * Midpoint of the two pointers in the stored down event, not the current one; e.g. X values
     * 100 and 300 give 200.
     */
    public float getCenterX() {
        return (this.downEvent.getX(1) + this.downEvent.getX(0)) / 2.0f;
    }

    public float getCenterY() {
        return (this.downEvent.getY(1) + this.downEvent.getY(0)) / 2.0f;
    }
}
