/*
 * Feeds every event first to a ScaleGestureDetector, which reports pinch steps to the listener's
 * onScale, and then to the Eclair drag and fling handling. isScaling reports whether a pinch is
 * under way.
 */
package com.dorrotec.suzhou.picture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Adds pinch zoom to the drag and fling (Android 2.2 and later).
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class Detector_FroyoGesture extends Detector_EclairGesture {

	private final ScaleGestureDetector mDetector;

	public Detector_FroyoGesture(Context context) {
		super(context);
		mDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scaleFactor = detector.getScaleFactor();
						// A NaN or infinite factor is dropped before it reaches the listener.
						if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
							return false;
						}
						mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	@Override
	public boolean isScaling() {
		return mDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
