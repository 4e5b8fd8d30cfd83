package com.amap.api.im.gesture;

/**
 * A callback used for move gesture detecting. Called by
 * {@link MoveGestureDetector MoveGestureDetector}.
 * 
 */
public interface OnMoveGestureListener {
	/**
	 * Responds to the beginning of a move gesture. Clients may return true to
	 * indicate that GestureDetector should continue to accumulate data about
	 * the current move gesture. If false is returned, the GestureDetector will
	 * discard the move gesture for the current touch event and all subsequently
	 * reported motion events.
	 * 
	 * @param detector
	 *            The detector reporting the event - use this to retrieve
	 *            general information about the event being reported.
	 * @return true, or false to discard the current move gesture.
	 */
	public boolean onMoveBegin(MoveGestureDetector detector);

	/**
	 * Responds to a change in the state of an move gesture. Clients can use the
	 * {@link MoveGestureDetector MoveGestureDetector} to scroll an image view
	 * containing this image.
	 * 
	 * @param detector
	 *            The detector reporting the event - use this to retrieve
	 *            general information about the event being reported.
	 * @return true if this event is considered handled.
	 */
	public boolean onMove(MoveGestureDetector detector);

	/**
	 * Notification that a move gesture has finished. Clients can use this to
	 * determine how to fling a view.
	 * 
	 * @param detector
	 *            The detector reporting the event - use this to retrieve
	 *            general information about the event being reported.
	 */
	public void onMoveEnd(MoveGestureDetector detector);
}
