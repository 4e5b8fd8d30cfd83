package com.amap.api.im.listener;

/**
 * 路线规划状态码
 * */
public enum RoutePLanningStatus {
	/**
	 * Passed to IMRoutePlanningListener.onPlanningFailure; its first five failure names match
	 * DownloadStatusCode's.
	 */
	PLANNING_SUCCESS, // 路线规划成功
	NETWORK_ERROR, // 网络错误
	REQUEST_ERROR, // 请求参数错误
	SERVICE_NO_RESPONSE, // 服务器没有响应
	BUILDING_ID_ERROR, // 室内地图ID错误
	LBS_KEY_ERROR, // LBS key错误
	START_ERROR, // 起点错误
	STOP_ERROR, // 终点错误
	NOT_CURRENT_BUILDING, // 不在当前楼宇
	START_EQUALS_STOP, // 起终点相同
	PARAM_ERROR, // 路线参数错误
	SPATIAL_ERROR, // 空间数据错误
	LINK_FILE_ERROR, // 路线link文件错误
	LINK_TRANSLATE_ERROR, // 路线转化错误
	UNKNOW_ERROR // 未知错误
}
