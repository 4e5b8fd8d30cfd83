/*
 * Handles single tap, double tap and long press on the map through GestureDetector's simple
 * listener, each gated by the controller's overall enabled flag and its own per-gesture flag.
 */
package com.amap.api.im.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.amap.api.im.mapcore.IMJniWrapper;
import com.amap.api.im.util.IMPoint;

/**
 * 
 * {@link GestureDetector GestureDetector} for default tap gesture at map.
 */
class MapTapGestureListener extends GestureDetector.SimpleOnGestureListener {
	final MapGestureController controller;
	
	/**
	 * @param controller
	 */
	MapTapGestureListener(MapGestureController controller) {
		this.controller = controller;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent motionEvent) {
		if ((controller.isActive()) && (controller.doubleTapEnabled)) {
			float x = motionEvent.getX();
			float y = motionEvent.getY();
			// Double tap always zooms by a fixed factor of 2 about the tap point, and the listener
			// sees a full begin, scale and end sequence as for a pinch.
			float factor = (float) (2);
			IMJniWrapper.jniMapScale(x, y, factor);
			if (controller.viewChangedCallBack != null) {
				controller.viewChangedCallBack.onMapViewChangedCallBack(null);
			}
			if (controller.eventListener != null) {
				controller.eventListener.onScaleBegin();
				controller.eventListener.onScale(x, y, factor);
				controller.eventListener.onScaleEnd();
			}
		}
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent event) {
		if (controller.isActive() && (controller.longPressEnabled)) {

			if (controller.viewChangedCallBack != null) {
				controller.viewChangedCallBack.onMapViewChangedCallBack(null);
			}
			if (controller.eventListener != null) {
				controller.eventListener.onLongPress();
			}
			super.onLongPress(event);

		}

	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		if ((controller.isActive()) && (controller.singleTapEnabled)) {
			float x = event.getX();
			float y = event.getY();
			String selectPoiString=IMJniWrapper.jniSelectXY(x, y);
			// A result containing ';' is treated as a marker hit: every ';' is removed, the id
			// goes to onMarkerClick, and the method returns before the view callback fires or
			// selectedPoiId changes.
			if(selectPoiString.contains(";")) {
				selectPoiString=selectPoiString.replace(";", "");
				if (controller.eventListener != null) {
					controller.eventListener.onMarkerClick(selectPoiString);
				}
				return true;
			}
			IMPoint markerConfig=IMJniWrapper.jniConvertScreenToCoordinate(x, y);

			if (controller.viewChangedCallBack != null) {
				controller.viewChangedCallBack.onMapViewChangedCallBack(null);
			}

			if (controller.eventListener != null) {
				// selectedPoiId is only updated when an event listener is set; onSingleTap
				// receives the engine's converted coordinates and is skipped when conversion
				// returns null.
				controller.selectedPoiId=selectPoiString;
				controller.eventListener.onSelectedPoi(selectPoiString);
				if(markerConfig!=null) {
					controller.eventListener.onSingleTap(markerConfig.getX(), markerConfig.getY());
				}
			}
		}
		return true;
	}
}
