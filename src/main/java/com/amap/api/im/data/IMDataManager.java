/*
 * Gives the app one shared entry point to the native indoor-map layer. Cache clearing, building
 * and floor queries, POI searches and extension settings go straight to IMJniWrapper, and building
 * downloads go through a single DownloadManager. The instance is created lazily with
 * double-checked locking. Creating it first points the native layer at a default directory on
 * external storage and only then builds the download manager. The request timeout is held
 * statically by DataFetcher, not by this instance.
 */
package com.amap.api.im.data;

import android.content.Context;
import android.os.Environment;

import com.amap.api.im.listener.IMDataDownloadListener;
import com.amap.api.im.mapcore.IMJniWrapper;
import com.amap.api.im.route.DataFetcher;
import com.amap.api.im.route.DownloadManager;
import com.amap.api.im.util.IMBuildingInfo;
import com.amap.api.im.util.IMLog;
import com.amap.api.im.util.IMSearchResult;

import java.io.File;
import java.util.List;

public class IMDataManager {
	/**
	 * Volatile so that a thread passing the unsynchronized null check in getInstance never sees a
	 * partly constructed instance.
	 */
	private static volatile IMDataManager mInstance = null;
	/**
	 * Evaluated when the singleton is built, under the external storage root.
	 */
	private final String DEFAULT_PATH = Environment
			.getExternalStorageDirectory() + "/autonavi/indoor/render";
	private String mDataPath = null;
	private DownloadManager mDownloadTaskManager = null;

	private IMDataManager() {
		// mDataPath is always null at this point, so the native layer always starts with
		// DEFAULT_PATH until setDataPath is called again.
		initDataPath();
		mDownloadTaskManager = new DownloadManager();
	}

	public static IMDataManager getInstance() {
		if (mInstance == null) {
			synchronized (IMDataManager.class) {
				if (mInstance == null) {
					mInstance = new IMDataManager();
				}
			}
		}
		return mInstance;
	}

	public static int getRequestTimeOut() {
		return DataFetcher.getTimeout();
	}

	/**
	 * Synchronized so the null check and the assignment happen as one step.
	 */
	private synchronized void initDataPath() {
		if (mDataPath == null) {
			setDataPath(DEFAULT_PATH);
		}
	}

	private void setLoadMapAfterDownload(boolean flag) {
		mDownloadTaskManager.setEnabled(flag);
	}

	public static void setRequestTimeOut(int timeout) {
		DataFetcher.setTimeout(timeout);
	}

	public void clearAllData() {
		IMJniWrapper.jniClearAllCache();
	}

	public void clearData(String buildingID) {
		IMJniWrapper.jniClearCache(buildingID);
	}

	public void downloadBuildingData(Context context, String buildingID,
			IMDataDownloadListener listener) {
		mDownloadTaskManager
				.startDownload(context, buildingID, listener);
		IMLog.logd("#######" + buildingID);
	}

	/**
	 * Starts one download per id in list order, all reporting to the same listener; an empty list
	 * starts nothing.
	 */
	public void downloadMultiBuildingData(Context context,
			List<String> buildingIDs, IMDataDownloadListener listener) {
		for (String id : buildingIDs) {
			mDownloadTaskManager.startDownload(context, id,
					listener);
			IMLog.logd("#######" + id);
		}
	}

	public List<String> getAllSearchType() {
		return IMJniWrapper.getAllSearchTypeList();
	}

	public IMBuildingInfo getBuildingInfo(String bID) {
		return IMJniWrapper.getCurrentBuildingInfo(bID);
	}

	public String getCurrentBuildingId() {
		return IMJniWrapper.jniGetCurrentBuildingId();
	}

	public int getCurrentFloorNo() {
		return IMJniWrapper.jniGetCurrentFloorNo();
	}

	public String getDataPath() {
		return mDataPath;
	}

	public List<String> getDownloadedDataBuildingIdList() {
		return IMJniWrapper.jniGetAllCachedBuildingIdList();
	}

	public String getExtensionDetail(String poiid) {
		return IMJniWrapper.jniGetExtensionDetail(poiid);
	}
	
	public List getFloorInfoList(String bID) {
		return IMJniWrapper.getCurrentFloorInfoList(bID);
	}

	public String getRouteData() {
		return IMJniWrapper.jniGetRouteData();
	}

	public boolean isLoadMapAfterDownload() {
		return mDownloadTaskManager.isEnabled();
	}

	/**
	 * Quotes each id and joins them with semicolons, so ["a","b"] becomes "'a';'b'" and a single
	 * id becomes "'a'"; an empty list sends "".
	 */
	public List<IMSearchResult> searchByCategories(
			List<String> searchIDList, int customSearchType) {
		String ids = "";
		for (int i = 0; i < searchIDList.size(); i++) {
			ids += "'" + searchIDList.get(i) + "'";
			if (i != searchIDList.size() - 1) {
				ids += ";";
			}
		}
		return IMJniWrapper.jniSearchByCategories(ids,
				customSearchType);
	}

	public List<IMSearchResult> searchByDistance(double lat, double lon,
			int floorID, double distance, int customSearchType) {
		return IMJniWrapper.jniSearchByDistance(
				lat, lon, floorID, distance, customSearchType);
	}

	/**
	 * The id is quoted the same way searchByType quotes its type; only the first native result is
	 * returned, and an empty result list gives null.
	 */
	public IMSearchResult searchByID(String searchID) {
		IMLog.logd(searchID + "searchByID(String id)");
		searchID = "'" + searchID + "'";
		List<IMSearchResult> results = IMJniWrapper
				.jniSearchByID(searchID);
		IMLog.logd(searchID + "searchByIDover(String id)");
		if (results.size() > 0) {
			return results.get(0);
		} else {
			return null;
		}
	}

	public List<IMSearchResult> searchByName(String name,
			int customSearchType) {
		return IMJniWrapper.jniSearchByName(name,
				customSearchType);
	}

	public List<IMSearchResult> searchByType(String type,
			int customSearchType) {
		String searchType = "'" + type + "'";
		return IMJniWrapper.jniSearchByType(searchType,
				customSearchType);
	}

	/**
	 * Removes at most one trailing separator, so "/x/render/" becomes "/x/render" but "/x//"
	 * becomes "/x/". The directory is created if missing; the mkdirs result is not checked before
	 * the path is stored and passed to the native layer.
	 */
	public void setDataPath(String path) {
		int lastIndex = path.lastIndexOf(File.separatorChar);
		if (lastIndex == path.length() - 1) {
			path = path.substring(0, path.length() - 1);
		}
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		this.mDataPath = path;
		IMJniWrapper.jniSetAppDataPath(mDataPath);
	}

	public void setDrawExtensionEnable(boolean enabled) {
		IMJniWrapper.jniSetDrawExtensionEnable(enabled);
	}

	public void setExtensionData(byte[] data) {
		IMJniWrapper.jniSetExtensionData(data);
	}
}
