package com.amap.api.im.listener;

/**
 * 该类用来设置地图刷新完成之后的回调
 *
 */
public interface IMMapViewChangedCallBack {
	/**
	 * mapView地图刷新完成之后的回调; mapView当前地图视图
	 */
	void onMapViewChangedCallBack(Object mapView);
}
