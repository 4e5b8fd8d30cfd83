/*
 * Starts indoor route planning requests. Each public method packs its arguments into a string
 * array that begins with a route-type tag and the building id, then runs that array on a new
 * RoutePlanningTask. The task builds the request and reports to the listener given to this
 * constructor.
 */
package com.amap.api.im.data;

import android.content.Context;

import com.amap.api.im.listener.IMRoutePlanningListener;
import com.amap.api.im.mapcore.IMJniWrapper;
import com.amap.api.im.route.RoutePlanningTask;

public class IMRoutePlanning {
	private Context mContext = null;
	private IMRoutePlanningListener mRoutePlanningListener = null;
	private String mBuildingId = "";

	public IMRoutePlanning(Context context, IMRoutePlanningListener listener) {
		mContext = context;
		mRoutePlanningListener = listener;
	}

	private String getJniCurrentBuildingId() {
		return IMJniWrapper.jniGetCurrentBuildingId();
	}

	public void excutePlanningPoiToPoi(String buildingId, String startPoiId,
			String targetPoiId) {
		String routeType = "POI_TO_POI";
		// A fresh task is made for every call because an AsyncTask can execute only once;
		// overlapping calls run independently and report to the same listener.
		new RoutePlanningTask(mContext, mRoutePlanningListener).execute(routeType, buildingId, startPoiId,
				targetPoiId);
	}

	public void excutePlanningPoiToPoint(String buildingId, String startPoiId,
			int targetFloor, double targetX, double targetY) {
		String routeType = "POI_TO_POINT";
		// The order start POI, target floor, x, y must match what buildRouteUrl reads for the
		// POI_TO_POINT tag.
		new RoutePlanningTask(mContext, mRoutePlanningListener).execute(routeType, buildingId,
				String.valueOf(startPoiId), String.valueOf(targetFloor),
				String.valueOf(targetX), String.valueOf(targetY));
	}

	public void excutePlanningPointToPoi(String buildingId, int startFloor,
			double startX, double startY, String targetPoiId) {
		String routeType = "POINT_TO_POI";
		// The floor comes before the coordinates, matching the parameter order of
		// buildPointToPoiUrl.
		new RoutePlanningTask(mContext, mRoutePlanningListener).execute(routeType, buildingId,
				String.valueOf(startFloor), String.valueOf(startX),
				String.valueOf(startY), String.valueOf(targetPoiId));
	}

	public void excutePlanningPointToPoint(String buildingId, int startFloor,
			double startX, double startY, int targetFloor, double targetX,
			double targetY) {
		String routeType = "POINT_TO_POINT";
		// Eight values in all: the tag, the building, the start floor/x/y and the target
		// floor/x/y. Numbers are passed through String.valueOf, so 12.5 arrives as "12.5".
		new RoutePlanningTask(mContext, mRoutePlanningListener).execute(routeType, buildingId,
				String.valueOf(startFloor), String.valueOf(startX),
				String.valueOf(startY), String.valueOf(targetFloor),
				String.valueOf(targetX), String.valueOf(targetY));
	}
}
