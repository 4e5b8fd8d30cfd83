/*
 * Turns rotate detector callbacks into native map rotations and listener notifications, keeping
 * the controller's rotating flag in step with the gesture.
 */
package com.amap.api.im.gesture;

import com.amap.api.im.mapcore.IMJniWrapper;

/**
 * 
 * {@link OnRotateGestureListener} for rotate gesture at map.
 */
class MapRotateGestureListener extends SimpleRotateGestureListener {
	final MapGestureController controller;

	/**
	 * @param controller
	 */
	MapRotateGestureListener(MapGestureController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onRotateBegin(RotateGestureDetector detector) {
		boolean ret = super.onRotateBegin(detector);

		if (controller.isActive() && controller.rotateEnabled) {
			if (controller.inclining) {
				// The detector stores this result as its started flag, so returning false while
				// inclining means no onRotate follows for this touch.
				ret = false;
			} else {
				controller.rotating = true;
				// Marks the gesture time so move updates are held off for 200 ms.
				controller.markGestureTime();

				if (controller.eventListener != null) {
					controller.eventListener.onRotateBegin();
				}
			}

		}

		return ret;
	}

	@Override
	public void onRotateEnd(RotateGestureDetector detector) {
		super.onRotateEnd(detector);

		if ((controller.isActive()) && (controller.rotateEnabled)) {
			lastAngle = 0.0f;
			controller.rotating = false;
			if (controller.eventListener != null) {
				controller.eventListener.onRotateEnd();
			}
		}
	}

	private float lastAngle = 0;

	@Override
	public boolean onRotate(RotateGestureDetector detector) {
		// Rotation is refused while inclining, and rotating must have been set by onRotateBegin.
		if ((controller.isActive()) && (controller.rotateEnabled) && (!controller.inclining)) {
			if (controller.rotating) {
				float angle = detector.getRotationAngle();
				float centerX = detector.getCenterX();
				float centerY = detector.getCenterY();
				// The engine receives radians, while the event listener receives degrees after the
				// conversion below, e.g. 0.1 rad becomes about 5.73.
				IMJniWrapper.jniMapRotate(centerX, centerY, angle);
				lastAngle = angle;
				angle = (float) (180 * (angle / Math.PI));
				if (controller.eventListener != null) {
					controller.eventListener.onRotate(centerX, centerY, angle);
				}
				if (controller.rotateCallBack != null) {
					controller.rotateCallBack.onMapViewChangedCallBack(null);
				}
				if (controller.viewChangedCallBack != null) {
					controller.viewChangedCallBack.onMapViewChangedCallBack(null);
				}
			}
		}
		return true;
	}
}
