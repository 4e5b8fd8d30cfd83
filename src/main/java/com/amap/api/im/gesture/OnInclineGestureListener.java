package com.amap.api.im.gesture;

/**
 * A callback used for incline(pitch) gesture detecting  Called by
 * {@link InclineGestureDetector InclineGestureDetector}.
 * 
 */
public interface OnInclineGestureListener {
	/**
	 * The return value becomes the detector's started flag.
	 */
	public boolean onInclineBegin(InclineGestureDetector detector);

	/**
	 * Returning true advances the reference event.
	 */
	public boolean onIncline(InclineGestureDetector detector);

	public void onInclineEnd(InclineGestureDetector detector);
}
