/*
 * Contract for touch-gesture detectors that report scaling and pass gestures on to a listener.
 */
package com.dorrotec.suzhou.picture;

import android.view.MotionEvent;

public interface Detector_Gesture {

	boolean onTouchEvent(MotionEvent event);
	
	boolean isScaling();
	
	void setOnGestureListener(Listener_OnGesture listener);
}
