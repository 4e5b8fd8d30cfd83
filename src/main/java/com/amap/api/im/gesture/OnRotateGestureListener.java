package com.amap.api.im.gesture;

/**
 * A callback used for rotate gesture detecting. Called by
 * {@link RotateGestureDetector RotateGestureDetector}.
 * 
 */
public interface OnRotateGestureListener {
	/**
	 * The return value becomes the detector's started flag.
	 */
	public boolean onRotateBegin(RotateGestureDetector detector);

	/**
	 * Returning true advances the reference event.
	 */
	public boolean onRotate(RotateGestureDetector detector);

	public void onRotateEnd(RotateGestureDetector detector);
}
