package com.amap.api.im.listener;

/**
 * 路线规划回调监听器
 * */
public interface IMRoutePlanningListener {
	/**
	 * 路线规划成功的回调
     * <p>不在UI线程中调用
	 * @param routeData 路线规划数据，格式为
	 *        {["id":poi id,"levelNo":楼层编号,"x":,"y":],...}
	 * */
	public void onPlanningSuccess(String routeData);
	/**
	 * 路线规划失败的回调
	 * <p>不在UI线程中调用
	 * @param planningStatus 参考 {@link com.amap.api.im.listener.RoutePLanningStatus}
	 * */
	public void onPlanningFailure(RoutePLanningStatus planningStatus);
}
