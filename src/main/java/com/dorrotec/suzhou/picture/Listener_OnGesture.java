/*
 * Callbacks for drag, fling and scale gestures, each given float offsets, velocities or scale
 * values.
 */
package com.dorrotec.suzhou.picture;

public interface Listener_OnGesture {

	void onDrag(float dx, float dy);
	
	void onFling(float startX, float startY, float velocityX, float velocityY);
	
	void onScale(float scaleFactor, float fx, float fy);
	
}
