/*
 * Bridges incline detector callbacks to the native map engine and the controller's event listener,
 * using the controller's shared flags so a tilt takes effect only while no rotate, scale or move
 * is in progress.
 */
package com.amap.api.im.gesture;

import com.amap.api.im.mapcore.IMJniWrapper;

/**
 * 
 * {@link OnInclineGestureListener} for incline(pitch) gesture at map.
 */
class MapInclineGestureListener extends SimpleInclineGestureListener {
	final MapGestureController controller;

	/**
	 * @param controller
	 */
	MapInclineGestureListener(MapGestureController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onIncline(InclineGestureDetector detector) {
		if ((controller.isActive()) && (controller.inclineEnabled)) {
			float dy = detector.getCenterDeltaY();
			float centerX = detector.getCenterX();
			float centerY = detector.getCenterY();

			if (controller.inclining) {
				// dy in pixels is scaled by π/180 and negated for the engine, e.g. dy 10 gives
				// about -0.1745, while the event listener receives -dy unscaled.
				IMJniWrapper.jniMapIncline(centerX, centerY, (float) (dy * Math.PI / 180) * -1);
				if (controller.eventListener != null) {
					controller.eventListener.onIncline(centerX, centerY, dy * -1);
				}
				if (controller.viewChangedCallBack != null) {
					controller.viewChangedCallBack.onMapViewChangedCallBack(null);
				}
			}
		}
		return true;
	}
	
	@Override
	public boolean onInclineBegin(InclineGestureDetector detector) {

		if ((controller.isActive()) && (controller.inclineEnabled)) {
			// The method still returns true when another gesture blocks it, so the detector starts
			// but onIncline does nothing while inclining stays false.
			if ((!controller.rotating) && (!controller.scaling) && (!controller.moving)) {
				controller.inclining = true;
			}
			if (controller.eventListener != null) {
				controller.eventListener.onInclineBegin();
			}
		}

		return true;
	}

	@Override
	public void onInclineEnd(InclineGestureDetector detector) {
		if ((controller.isActive()) && (controller.inclineEnabled)) {
			controller.inclining = false;
			if (controller.eventListener != null) {
				controller.eventListener.onInclineEnd();
			}
		}
	}
	
}
