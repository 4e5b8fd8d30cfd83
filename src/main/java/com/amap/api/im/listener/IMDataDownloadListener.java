package com.amap.api.im.listener;

/**
 * 建筑物数据下载回调监听器
 * */
public interface IMDataDownloadListener {
	/**
	 * 数据下载成功的回调
	 * <p>当建筑物id对应的数据全部下载完成时触发
	 * <p>如果建筑物数据已经下载过，则不会触发
	 * <p>在UI线程调用
	 * @param buildingId 建筑物ID
	 * */
	void onDownloadSuccess(String buildingId);
	/**
	 * 数据下载进度的回调
	 * <p>在UI线程调用
	 * @param buildingId 建筑物ID
	 * @param progress 进度
	 * */
	void onDownloadProgress(String buildingId, float progress);
	/**
	 * 数据下载失败的回调
	 * <p>在UI线程调用
	 * @param buildingId 建筑物ID
	 * @param statusCode 参考 {@link com.amap.api.im.listener.DownloadStatusCode}
	 * */
	void onDownloadFailure(String buildingId, DownloadStatusCode statusCode);
}
