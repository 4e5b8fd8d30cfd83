/*
 * Applies ScaleGestureDetector callbacks to the map as native zoom steps about the pinch focus and
 * forwards them to the controller's listener and view callbacks, keeping the scaling flag current.
 */
package com.amap.api.im.gesture;

import android.view.ScaleGestureDetector;

import com.amap.api.im.mapcore.IMJniWrapper;
import com.amap.api.im.util.IMLog;

/**
 * 
 * {@link ScaleGestureDetector.OnScaleGestureListener} for scale gesture at map.
 */
class MapScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final MapGestureController controller;

	/**
	 * @param controller
	 */
	MapScaleGestureListener(MapGestureController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Returning false when disabled or inclining tells ScaleGestureDetector the event was not
		// consumed, so it keeps measuring the factor from the last consumed event.
		boolean ret = false;
		if ((controller.isActive()) && (controller.scaleEnabled) && (!controller.inclining)) {

			// scaling is set on each step rather than in onScaleBegin and cleared in onScaleEnd;
			// each step also refreshes the gesture time that holds move updates off for 200 ms.
			controller.scaling = true;
			controller.inclining = false;
			controller.markGestureTime();
			if (controller.scaleCallBack != null) {
				controller.scaleCallBack.onMapViewChangedCallBack(null);
			}

			float scaleValue = detector.getScaleFactor();
			float centerX = detector.getFocusX();
			float centerY = detector.getFocusY();

			IMLog.logd("######## --------  scaleValue:" + scaleValue);
			IMLog.logd("######## --------  pow scaleValue:" + scaleValue);
			// The factor is relative to the last consumed event, e.g. 1.1 when the span grew by
			// 10%.
			IMJniWrapper.jniMapScale(centerX, centerY, scaleValue);
			if (controller.eventListener != null) {
				controller.eventListener.onScale(centerX, centerY, scaleValue);
			}

			if (controller.viewChangedCallBack != null) {
				controller.viewChangedCallBack.onMapViewChangedCallBack(null);
			}
			ret = true;
		}

		return ret;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		boolean ret = super.onScaleBegin(detector);

		if ((controller.isActive()) && (controller.scaleEnabled)) {
			if (controller.eventListener != null) {
				controller.eventListener.onScaleBegin();
			}
		}

		return ret;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		super.onScaleEnd(detector);

		if ((controller.isActive()) && (controller.scaleEnabled)) {
			controller.scaling = false;
			if (controller.eventListener != null) {
				controller.eventListener.onScaleEnd();
			}
		}
	}
}
