/*
 * Applies move detector callbacks to the map as translations. Updates are skipped while a tilt is
 * active and for 200 ms after a rotate or scale step marked the controller's gesture time. The
 * moving flag it sets is checked by the incline listener before a tilt may begin.
 */
package com.amap.api.im.gesture;

import android.graphics.PointF;

import com.amap.api.im.mapcore.IMJniWrapper;
import com.amap.api.im.util.IMLog;

/**
 * 
 * {@link OnMoveGestureListener} for move gesture at map.
 */
class MapMoveGestureListener extends SimpleMoveGestureListener {
	final MapGestureController controller;

	/**
	 * @param controller
	 */
	MapMoveGestureListener(MapGestureController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onMove(MoveGestureDetector detector) {
		if (controller.isActive()) {
			IMLog.logd("######## -------- onMove");
			if (controller.moveEnabled && (!controller.inclining)) {
				if (controller.isDebounceElapsed()) {
					PointF delta = detector.getDelta();
					float deltaX = delta.x;
					// Only the y component is negated before the engine and listener see it.
					float deltaY = -1 * delta.y;
					IMJniWrapper.jniMapTranslate(deltaX, deltaY);
					if (controller.eventListener != null) {
						controller.eventListener.onTranslate(deltaX, deltaY);
					}
					if (controller.viewChangedCallBack != null) {
						controller.viewChangedCallBack.onMapViewChangedCallBack(null);
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean onMoveBegin(MoveGestureDetector detector) {
		if (controller.isActive()) {
			IMLog.logd("######## -------- onMove begin");
			if (controller.moveEnabled && !controller.inclining && !controller.rotating) {
				controller.moving = true;
				if (controller.eventListener != null) {
					controller.eventListener.onTranslateBegin();
				}
			}
		}
		return true;
	}

	@Override
	public void onMoveEnd(MoveGestureDetector detector) {

		if ((controller.isActive()) && (controller.moveEnabled) && (!controller.inclining) &&
				(controller.moving)) {
			if (controller.isDebounceElapsed()) {
				// A unit of 100 gives velocities in pixels per 100 ms, applied as one last
				// translation: a 1500 px/s fling passes 150 to jniMapTranslate.
				detector.getVelocityTracker().computeCurrentVelocity(100); 
				float deltaX = detector.getVelocityTracker().getXVelocity();
				float deltaY = detector.getVelocityTracker().getYVelocity();
				IMLog.logd("######## -------- Move end X:" + deltaX + ", deltaY:" + deltaY);
				IMJniWrapper.jniMapTranslate(deltaX, -1 * deltaY);
				
				if (controller.viewChangedCallBack != null) {
					controller.viewChangedCallBack.onMapViewChangedCallBack(null);
				}
			}
			// moving is cleared even when the debounce window has not elapsed, so only the final
			// translation is skipped.
			controller.moving = false;
			if (controller.eventListener != null) {
				controller.eventListener.onTranslateEnd();
			}
		}
	}
}
