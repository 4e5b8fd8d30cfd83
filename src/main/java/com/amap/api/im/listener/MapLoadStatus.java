package com.amap.api.im.listener;

/**
 * 建筑物加载状态码
 * */
public enum MapLoadStatus {
	/**
	 * Passed to IMMapLoadListener.onMapLoadFailure; shares most names with DownloadStatusCode.
	 */
	MAP_LOAD_SUCCESS, // 地图加载成功
	MAP_LOAD_ERROR, // 地图加载失败
	NETWORK_ERROR, // 网络错误
	REQUEST_ERROR, // 请求参数错误
	SERVICE_NO_RESPONSE, // 服务器没有响应
	BUILDING_ID_ERROR, // 室内地图ID错误
	LBS_KEY_ERROR, // LBS key错误
	STORAGE_NO_SPACE, // 本地存储空间不足
	CACHE_PATH_ERROR // 本地存储路径错误
}
