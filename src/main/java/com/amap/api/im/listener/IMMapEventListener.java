package com.amap.api.im.listener;

/**
 * 地图事件回调监听器
 * */
public interface IMMapEventListener {
	/**
	 * 地图平移时的回调
	 * @param xShift 地图的屏幕坐标的x方向平移距离(像素)
	 * @param yShift 地图的屏幕坐标的y方向平移距离(像素)
	 * */
	void onTranslate(float xShift, float yShift);
	/**
	 * 地图平移停止时的回调(单指双指平移)
	 * */
	void onTranslateEnd();
	/**
	 * 地图平移开始时的回调(单指双指平移)
	 * */
	void onTranslateBegin();
	/**
	 * 地图旋转时的回调
	 * @param angle 旋转的角度
	 * @param xCenter 地图旋转中心的屏幕像素坐标x
	 * @param yCenter 地图旋转中心的屏幕像素坐标y
	 * */
	void onRotate(float angle, float xCenter, float yCenter);
	/**
	 * 地图旋转结束时的回调(两指旋转)
	 * */
	void onRotateEnd();
	/**
	 * 地图旋转开始时的回调(两指旋转)
	 * */
	void onRotateBegin();
	/**
	 * 地图倾斜时的回调
	 * @param angle 倾斜的角度
	 * @param xCenter 地图倾斜中心的屏幕像素坐标x
	 * @param yCenter 地图倾斜中心的屏幕像素坐标y
	 * */
	void onIncline(float angle, float xCenter, float yCenter);
	/**
	 * 地图倾斜停止时的回调
	 * */
	void onInclineEnd();
	/**
	 * 地图倾斜开始时的回调
	 * */
	void onInclineBegin();
	/**
	 * 地图缩放时的回调
	 * @param scale 地图的缩放比例
	 * @param xCenter 缩放中心点的屏幕像素坐标x
	 * @param yCenter 缩放中心点的屏幕像素坐标y
	 * */
	void onScale(float scale, float xCenter, float yCenter);
	/**
	 * 地图缩放停止时的回调
	 * */
	void onScaleEnd();
	/**
	 * 地图缩放开始时的回调
	 * */
	void onScaleBegin();
	/**
	 * 地图双击事件的回调
	 * */
	void onDoubleTap();
	/**
	 * 地图长按事件的回调
	 * */
	void onLongPress();
	/**
	 * 地图渲染每帧结束时的回调方法
	 * */
	void onFrameDrawOver();
	/**
	 * 楼层切换时的回调
	 * */
	void onFloorChange(int floorNum);
	/**
	 * 地图点击时的回调
	 * @param x screen coordinate
	 * @param y screen coordinate
	 *
	 */
	void onSingleTap(double x, double y);
	/**
	 * 点击marker时的回调
	 * @param markerId 点击的marker id
	 */
	void onMarkerClick(String markerId);

	/**
	 * 选中poi时的回调
	 * @param poiId 选中的poi id
	 */
	void onSelectedPoi(String poiId);
}
