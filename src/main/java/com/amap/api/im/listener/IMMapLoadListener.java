package com.amap.api.im.listener;

/**
 * 地图加载完成的接口回调
 * */
public interface IMMapLoadListener {
	/**
	 * 地图正常加载完成的回调
	 * <p>不在UI线程中调用
	 * */
	void onMapLoadSuccess();
	/**
	 * 地图加载失败的回调
	 * <p>不在UI线程中调用
	 * @param mapLoadStatus 参考 {@link com.amap.api.im.listener.MapLoadStatus}
	 * */
	void onMapLoadFailure(MapLoadStatus mapLoadStatus);
}
