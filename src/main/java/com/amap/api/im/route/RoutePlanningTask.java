/*
 * Runs one route request as an AsyncTask. On the worker thread, doInBackground turns the tag-led
 * string array into a URL through IndoorRouteUrlBuilder and has the DataFetcher perform the
 * request. The fetcher keeps the status and response bytes. On the UI thread, onPostExecute reads
 * them and calls either the listener's success method or its failure method, never both. Each
 * framework callback simply delegates to a protected handler.
 */
package com.amap.api.im.route;

import android.content.Context;
import android.os.AsyncTask;

import com.amap.api.im.listener.IMRoutePlanningListener;
import com.amap.api.im.listener.RoutePLanningStatus;
import com.amap.api.im.util.IMLog;

import java.io.UnsupportedEncodingException;

public class RoutePlanningTask extends AsyncTask<String, Float, String> {

	private Context context = null;
	private IMRoutePlanningListener listener = null;
	private DataFetcher request = null;
	private IndoorRouteUrlBuilder urlBuilder = null;

	protected void reportProgress(Float... params) {

	}

	protected void handleCancel(String s) {
		super.onCancelled(s);
		IMLog.logd("#######id:" + Thread.currentThread().getId());
	}

	protected String fetchRoute(String... params) {
		String url = buildRouteUrl(params);
		IMLog.logd("#######id:" + Thread.currentThread().getId() + ", url:"
				+ url);
		// The outcome stays inside the fetcher rather than being returned; handleResult reads it
		// afterwards on the UI thread.
		request.fetch(url);
		return "";
	}

	@Override
	protected String doInBackground(String... params) {
		return fetchRoute(params);
	}

	protected void handleResult(String str) {

		super.onPostExecute(str);
		RoutePLanningStatus status = request.getRouteStatus();
		byte[] data = request.getData();
		// Success is reported only when the status is success and response bytes exist.
		if (status == RoutePLanningStatus.PLANNING_SUCCESS && data != null) {
			String charset = "UTF-8";
			String content = "";
			try {
				// UTF-8 is always supported, so content stays "" only in the unreachable catch
				// branch.
				content = new String(data, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			IMLog.logd("#######onPostExecute id:"
					+ Thread.currentThread().getId() + " content:" + content);
			// With no listener, the result is dropped silently.
			if (listener != null) {
				listener.onPlanningSuccess(content);
			}
		} else {
			// A success status with no data is reported as UNKNOW_ERROR, so the failure callback
			// never receives a success status.
			if (status == RoutePLanningStatus.PLANNING_SUCCESS) {
				status = RoutePLanningStatus.UNKNOW_ERROR;
			}
			if (listener != null) {
				listener.onPlanningFailure(status);
			}
		}

	}

	@Override
	protected void onPostExecute(String str) {
		handleResult(str);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		IMLog.logd("#######id:" + Thread.currentThread().getId());
	}

	@Override
	protected void onProgressUpdate(Float... values) {
		reportProgress(values);
	}

	@Override
	protected void onCancelled(String s) {
		handleCancel(s);
	}

	public RoutePlanningTask(Context context, IMRoutePlanningListener l) {
		this.context = context;
		// Each task gets its own fetcher tagged as route planning, so no state is shared between
		// concurrent tasks.
		this.request = new DataFetcher(this, TaskType.ROUTE_PLANNING);
		this.listener = l;
		this.urlBuilder = new IndoorRouteUrlBuilder(this.context);
	}

	private String buildPoiToPoiUrl(String buildingId, String startId,
			String targetId) {
		urlBuilder.setBuildingId(buildingId);
		return urlBuilder.getPoiToPoiUrl(startId, targetId);
	}

	private String buildPointToPoiUrl(String buildingId, String floor,
			String startX, String startY, String targetId) {
		urlBuilder.setBuildingId(buildingId);
		return urlBuilder.getPointToPoiUrl(floor, startX, startY, targetId);
	}

	private String buildPointToPointUrl(String buildingId, String startFloor,
			String startX, String startY, String targetFloor,
			String targetX, String targetY) {
		urlBuilder.setBuildingId(buildingId);
		return urlBuilder.getPointToPointUrl(startFloor, startX, startY,
				targetFloor, targetX, targetY);
	}

	private String buildPoiToPointUrl(String buildingId, String startId,
			String targetFloor, String targetX, String targetY) {
		urlBuilder.setBuildingId(buildingId);
		return urlBuilder.getPoiToPointUrl(startId, targetFloor, targetX,
				targetY);
	}

	/**
	 * params[0] selects the layout: POI_TO_POI reads 4 elements, the mixed types read 6 and
	 * POINT_TO_POINT reads 8. An unknown tag leaves the URL as "".
	 */
	private String buildRouteUrl(String[] params) {
		String url = "";
		String type = params[0];

		if (type.equals("POI_TO_POI")) {
			url = buildPoiToPoiUrl(params[1], params[2], params[3]);
		} else if (type.equals("POINT_TO_POI")) {
			url = buildPointToPoiUrl(params[1], params[2], params[3],
					params[4], params[5]);
		} else if (type.equals("POI_TO_POINT")) {
			url = buildPoiToPointUrl(params[1], params[2], params[3],
					params[4], params[5]);
		} else if (type.equals("POINT_TO_POINT")) {
			url = buildPointToPointUrl(params[1], params[2], params[3],
					params[4], params[5], params[6], params[7]);
		}
		return url;
	}

}
