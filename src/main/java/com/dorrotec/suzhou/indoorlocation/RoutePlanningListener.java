/*
 * Receives route planning results from the AMap indoor SDK and updates the map held by the given
 * fragment. On success it clears the previous start and stop marks, selection, feature colors and
 * old route, marks the fragment's selected POI as the stop, loads the new route data and refreshes
 * the map. On failure it clears the old route and shows a toast chosen by the status.
 */
package com.dorrotec.suzhou.indoorlocation;

import android.widget.Toast;

import com.amap.api.im.listener.IMRoutePlanningListener;
import com.amap.api.im.listener.RoutePLanningStatus;
import com.amap.api.im.util.IMLog;

/**
 * 路径规划结果监听
 */
public class RoutePlanningListener implements IMRoutePlanningListener {
    /**
     * Every callback reaches the map through this fragment's mIndoorMapFragment and selectedPoi,
     * so both must be set before results arrive.
     */
    private IndoorLocationFragment indoorLocationFragment;

    public RoutePlanningListener(IndoorLocationFragment indoorLocationFragment) {
        this.indoorLocationFragment = indoorLocationFragment;

    }

    @Override
    public void onPlanningSuccess(String data) {
        IMLog.logd("#######-------- planning success id:" + Thread.currentThread().getId());
        // The clearing runs before drawing, so marks and colors from an earlier route do not stay
        // on the new one.
        indoorLocationFragment.mIndoorMapFragment.clearRouteStart();
        indoorLocationFragment.mIndoorMapFragment.clearRouteStop();
        indoorLocationFragment.mIndoorMapFragment.clearSelected();
        indoorLocationFragment.mIndoorMapFragment.clearFeatureColor("");
        indoorLocationFragment.mIndoorMapFragment.clearRouteResult();
        drawRouteStartAndStop(data);
        // The refresh comes last so that the stop mark and route data set above are drawn.
        indoorLocationFragment.mIndoorMapFragment.refreshMap();
    }


    @Override
    public void onPlanningFailure(RoutePLanningStatus routePlanningStatus) {
        IMLog.logd("#######-------- planning failure errorCode:" + routePlanningStatus + ", id:" +
                Thread.currentThread().getId());
        indoorLocationFragment.mIndoorMapFragment.clearRouteResult();


        // A network error and an unreachable stop get their own messages; any other status is
        // appended to a generic failure message.
        if (routePlanningStatus == RoutePLanningStatus.NETWORK_ERROR) {
            Toast.makeText(indoorLocationFragment.getActivity(), "网络错误,路径规划失败", Toast.LENGTH_SHORT).show();

        } else if (routePlanningStatus == RoutePLanningStatus.STOP_ERROR) {
            Toast.makeText(indoorLocationFragment.getActivity(), "目标点无法到达", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(indoorLocationFragment.getActivity(), "路径规划失败，错误码" + routePlanningStatus, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 标记所选POI为路径终点，并设置路径数据
     */
    public void drawRouteStartAndStop(String data) {
        // The stop is marked only when selectedPoi is non-null and non-empty, but the route data
        // is set in either case.
        String toPoiId = indoorLocationFragment.selectedPoi;
        if (toPoiId != null && !toPoiId.equals("")) {
            indoorLocationFragment.mIndoorMapFragment.setRouteStop(toPoiId);
        }

        indoorLocationFragment.mIndoorMapFragment.setRouteData(data);
    }

}
