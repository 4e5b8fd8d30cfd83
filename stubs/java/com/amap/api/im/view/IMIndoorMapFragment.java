// Stand-in for the AMap indoor SDK's map fragment, which shows the building through the native
// map renderer (libIndoorMapSDK). It draws nothing: it keeps the selection, the feature colours,
// the route start/stop and the route data it is given so that they can be read back.
package com.amap.api.im.view;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class IMIndoorMapFragment extends Fragment {
	private String selectedFeature;
	private final Map<String, String> featureColors = new HashMap<String, String>();
	private String routeStart;
	private String routeStop;
	private String routeData;

	/** Map units per pixel; without a renderer the map is not scaled. */
	public double getScaleUnit() {
		return 1;
	}

	/** Without a renderer the map is never rotated. */
	public float getMapRotation() {
		return 0;
	}

	public void selectFeature(String featureId) {
		selectedFeature = featureId;
	}

	public String getSelectedFeature() {
		return selectedFeature;
	}

	public void clearSelected() {
		selectedFeature = null;
	}

	public void setFeatureColor(String featureId, String color) {
		featureColors.put(featureId, color);
	}

	public String getFeatureColor(String featureId) {
		return featureColors.get(featureId);
	}

	/** An empty id clears the colours of all features. */
	public void clearFeatureColor(String featureId) {
		if ("".equals(featureId)) {
			featureColors.clear();
		} else {
			featureColors.remove(featureId);
		}
	}

	public void setRouteStart(String poiId) {
		routeStart = poiId;
	}

	public String getRouteStart() {
		return routeStart;
	}

	public void clearRouteStart() {
		routeStart = null;
	}

	public void setRouteStop(String poiId) {
		routeStop = poiId;
	}

	public String getRouteStop() {
		return routeStop;
	}

	public void clearRouteStop() {
		routeStop = null;
	}

	public void setRouteData(String data) {
		routeData = data;
	}

	public String getRouteData() {
		return routeData;
	}

	public void clearRouteResult() {
		routeData = null;
	}

	/** Nothing is drawn, so there is nothing to redraw. */
	public void refreshMap() {
	}
}
