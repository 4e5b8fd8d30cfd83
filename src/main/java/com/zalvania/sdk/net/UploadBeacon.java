/*
 * Records beacon sightings per MAC in the local SQLite table and uploads the accumulated rows as
 * one JSON batch. insert updates each beacon's row with start, end and elapsed times, a run-length
 * encoded distance history, temperature and capped battery. On Wi-Fi it then decides whether to
 * call submit. submit posts every row with the device ID and clears the table only when the server
 * answers code 200. isSubmitSuccess, isSubmiting and sumFailTime carry the last upload's outcome
 * into the next insert, and both public methods are synchronized on the instance.
 */
package com.zalvania.sdk.net;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.Utils;
import com.zalvania.sdk.db.BRTScanRecode;
import com.zalvania.sdk.db.DBHelper;
import com.zalvania.sdk.utils.L;
import com.zalvania.sdk.utils.Util;
import com.zalvania.sdk.utils.UtilNet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class UploadBeacon {

	/** Submission time 30*60*1000 **/
	private final long SUBMIT_TIME = 30*60*1000;

	/** Cache length 512*1024*2; a submit starts at half of it **/
	private final long SUBMIT_LENGTH = 512*1024*2;

	/**
	 * Starts true so the first upload takes the normal path; any failed submit sets it false,
	 * switching insert to the retry path.
	 */
	private boolean isSubmitSuccess = true;

	private String deviceID = null;

	/**
	 * Wall-clock millis of the last failed submit, 0 until a failure; retries wait SUBMIT_TIME
	 * past it.
	 */
	private long sumFailTime = 0;

	/**
	 * True only while submit runs; cleared in its finally block.
	 */
	private boolean isSubmiting = false;

	private Context mContext;

	private DBHelper helper;

	private String deviceInfo;

	public UploadBeacon(Context context) {

		mContext = context;

		// The version argument is ignored; DBHelper always opens at its own VERSION.
		helper = new DBHelper(context, "DB_ZALVANIA", null, 2);

		// An empty ID makes every submit return without uploading, so rows keep accumulating.
		deviceID = Util.getDeviceId(context);

		deviceInfo = getTelInfo();
	}

	public String getDeviceID() {

		return deviceID;
	}

	public String getDeviceInfo() {

		return deviceInfo;
	}

	/**
	 * 获得系统、设备型号和应用版本信息
	 */
	private String getTelInfo() {

		// 系统信息
		StringBuffer sb = new StringBuffer();

		// 系统信息
		String sdk = Build.VERSION.SDK; // SDK号
		String release = Build.VERSION.RELEASE; // android系统版本号
		String mtyb = Build.BRAND; // 手机厂商
		String mtype = Build.MODEL; // 手机型号

		// Builds a comma-separated line: Android, SDK level, release, brand, model, then app
		// label, version code and version name.
		sb.append("Android,");
		sb.append(sdk + ",");
		sb.append(release + ",");
		sb.append(mtyb + ",");
		sb.append(mtype + ",");

		ApplicationInfo pi = null;
		PackageInfo packageInfo = null;

		PackageManager pm = mContext.getPackageManager();
		try {
			pi = pm.getApplicationInfo(mContext.getPackageName(), 0);

			packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();

		}

		// If the package lookup failed, pi stays null and the app fields are omitted, leaving a
		// trailing comma after the model.
		if (pi != null) {

			String name = (String) pm.getApplicationLabel(pi);

			int currentVersionCode = packageInfo.versionCode;

			String currentVersionName = packageInfo.versionName;

			sb.append(name + ",");
			sb.append(currentVersionCode + ",");
			sb.append(currentVersionName);

		}

		L.d(sb.toString());

		return sb.toString();

	}

	/**
	 * 批量存储到本地
	 *
	 * @param beaconList
	 */
	public synchronized void insert(List<ZalvaNia> beaconList) {

		L.d("insert:" + Thread.currentThread().getName());

		int sumLength = 0;

		long sumTime = 0;

		for (ZalvaNia beacon : beaconList) {

			String _etime = Util.getTimeNow(); // 更新的最新时间

			String _distances = helper.queryDistances(beacon.getMacAddress()); // 读取原始Distance

			String _stime = helper.queryStime(beacon.getMacAddress());

			// A MAC with no stored row gets "" from queryStime, so its start time becomes now and
			// its elapsed time 0.
			if (TextUtils.isEmpty(_stime) || "".equals(_stime)) {
				_stime = _etime;
			}

			// 计算使用时长
			long _utime = Util.timeStrToMillionSeconds(_etime)
					- Util.timeStrToMillionSeconds(_stime);

			// 计算新的距离
			String c = String.format(Locale.US, "%.2f", Utils.computeAccuracy(beacon));

			// A NaN estimate formats as "NaN"; such readings are dropped, and the row is neither
			// written nor counted.
			if (!"NaN".equals(c)) {

				/** 旧距离 **/
				String tempdis;

				// Distances are a comma-terminated list whose entries are "d" or "d*n" for n
				// consecutive equal readings; e.g. stored "1.20,3.40," and c "3.40" give temp
				// "3.40", fortemp "1.20," and result "1.20,3.40*2,".
				if (_distances.endsWith(",")) {
					tempdis = _distances.substring(0, _distances.length() - 1);
				} else {
					tempdis = _distances;
				}
				/** 同一距离个数 **/
				String temp = tempdis.substring(
						tempdis.lastIndexOf(",") + 1, tempdis.length());
				/** 初始距离 **/
				String fortemp = tempdis.substring(0,
								tempdis.lastIndexOf(",") + 1);

				// Repeat of an already counted value: "1.20,3.40*2," plus "3.40" parses num "2"
				// and yields "1.20,3.40*3,".
				if (temp != null && temp.length() > c.length() && temp.startsWith(c)) {

					String num = temp.substring(temp.indexOf("*") + 1, temp.length());
					String fornum = temp.substring(0, temp.lastIndexOf("*") + 1);
					int value = Integer.parseInt(num);
					value++;
					_distances = fortemp + fornum + value + ",";

				} else {
					if (c.equals(temp)) {
						_distances = fortemp + temp + "*2" + ",";
					} else {
						// A different value is appended, e.g. "2.10" turns "1.20,3.40*3," into
						// "1.20,3.40*3,2.10,"; an empty history gives "2.10,".
						_distances += c + ",";
					}
				}

				ContentValues values = new ContentValues();

				values.put(DBHelper.MACADDR, beacon.getMacAddress());
				values.put(DBHelper.DISTANCES, _distances);
				values.put(DBHelper.ETIME, _etime);
				values.put(DBHelper.STIME, _stime);
				values.put(DBHelper.UTIME, String.valueOf(_utime));
				values.put(DBHelper.TEMPERATURE, String.valueOf(beacon.getTemperature()));
				values.put(DBHelper.ELECTRICITY, String.valueOf(beacon.getBattery() > 100 ? 100: beacon.getBattery()));
				values.put(DBHelper.HARDWARETYPE, beacon.getHardwareType());

				helper.insert(values);

				// Counts only this call's distance strings, in default-charset bytes, not the
				// whole table.
				sumLength += _distances.getBytes().length;

				// Keeps the elapsed time of the last beacon in this batch that reached
				// SUBMIT_TIME, so one long-tracked beacon is enough to trigger an upload.
				if (_utime >= SUBMIT_TIME) {
					sumTime = _utime;
				}
			}
		}

		// Uploads are attempted only on Wi-Fi; otherwise rows just accumulate.
		if (UtilNet.getNetworkStatusWIFI(mContext)) {

			if (!isSubmitSuccess) {

				// Retry path: a resubmit needs SUBMIT_TIME since sumFailTime plus the usual
				// trigger, so a failure at t followed by a qualifying insert at t+20 min sends
				// nothing.
				long now = System.currentTimeMillis();

				// 重传策略
				if (!isSubmiting && now - sumFailTime > SUBMIT_TIME && (sumTime >= SUBMIT_TIME || sumLength >= SUBMIT_LENGTH / 2)) {

					L.i("batchInsert resubmit");

					List<BRTScanRecode> list = helper.queryAll();

					submit(list);

				}

			} else {

				// 正常发送策略
				if (isSubmitSuccess && !isSubmiting && (sumTime >= SUBMIT_TIME || sumLength >= SUBMIT_LENGTH / 2)) {

					// Trigger: some beacon tracked at least SUBMIT_TIME, or at least 524,288 bytes
					// (SUBMIT_LENGTH / 2) of distance text written in this call.
					L.i("batchInsert submit");

					List<BRTScanRecode> list = helper.queryAll();

					submit(list);

				}
			}
		}

	}

	/**
	 * HTTP提交数据
	 *
	 * @param recodeList
	 */

	public synchronized void submit(List<BRTScanRecode> recodeList) {

		if (TextUtils.isEmpty(deviceID)) return;

		/** 如果表里为null或者大小为0,直接不执行方法 **/

		if (recodeList == null || recodeList.size() <= 0) return;

		// Cleared in the finally block below, whatever the request's outcome.
		isSubmiting = true;

		BRTHttpRequest request = new BRTHttpRequest(mContext);

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		NameValuePair nvp = new BasicNameValuePair("deviceID", deviceID);
		list.add(nvp);

		JSONArray array = new JSONArray();

		for (BRTScanRecode c : recodeList) {

			/** 为了去除多余的“ , ” **/
			String d = c.getDistances();

			// Drops the trailing comma left by insert, e.g. "1.20,3.40*3," becomes "1.20,3.40*3".
			if (!TextUtils.isEmpty(d)) {
				d = d.substring(0, d.length() - 1);
			}

			JSONObject object = new JSONObject();

			try {
				// The MAC is sent without colons and lowercased, e.g. "AA:BB:CC:DD:EE:FF" becomes
				// "aabbccddeeff".
				object.put("macAddr", c.getMacAddr().replaceAll(":", "").toLowerCase());
				object.put("startTime", c.getStartTime());
				object.put("endTime", c.getEndTime());
				object.put("useTime", c.getUseTime());
				object.put("distances", d);
				object.put("temperature", c.getTemperature());
				object.put("electricity", c.getElectricity());
				object.put("hardwareType", c.getHardwareType());
				// Platform, SDK version and location fields are the same constants for every
				// record.
				object.put("sdkPlatform", "2");
				object.put("sdkVersion", "v4.0.1");

				object.put("lng", "0");
				object.put("lat", "0");
				object.put("addr", "");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			array.put(object);
		}

		// Serialized to text here; requestHttpPost parses it back into a JSON array because the
		// pair is named "list".
		NameValuePair nvp3 = new BasicNameValuePair("list", array.toString());
		list.add(nvp3);

		// 发送HTTP-POST请求
		String result = request.requestHttpPost(
				System.getProperty("suzhou.beacon.url", "https://sdk.vendor.example") + "/rest/analyse/batchInsert", list);

		// The base URL can be overridden with the system property read above; the path is appended
		// to it.
		try {

			if (result != null) {

				if (!TextUtils.isEmpty(result)) {

					// A non-JSON body, such as an exception message from requestHttpPost, or a
					// missing "code" throws JSONException and is handled as a failure.
					JSONObject json = new JSONObject(result);

					/** parser Code **/
					int code = json.getInt("code");

					if (code == 200) {

						// Only code 200 clears the table; every failure keeps the rows so the next
						// qualifying insert resends them with new data.
						boolean len = helper.delete();
						L.i("batchInsert successful,"+ "batchInsert delete data:" + len);

						isSubmitSuccess = true;

					} else {

						isSubmitSuccess = false;
						sumFailTime = System.currentTimeMillis();
						L.w("batchInsert failed:" + result);

					}

				} else {
					// 服务器响应为空
					isSubmitSuccess = false;
					sumFailTime = System.currentTimeMillis();
					L.w("batchInsert failed:" + result);
				}

			} else {
				isSubmitSuccess = false;
				sumFailTime = System.currentTimeMillis();
				L.w("batchInsert result is null.");
			}

		} catch (JSONException e) {
			isSubmitSuccess = false;
			sumFailTime = System.currentTimeMillis();
			L.w("batchInsert exception." + e.getMessage());
			e.printStackTrace();

		} finally {

			// Cleared on every path, including JSON failures, so a later insert can trigger
			// another upload.
			isSubmiting = false;

		}

	}

}
