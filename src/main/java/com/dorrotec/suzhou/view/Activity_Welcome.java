/*
 * Launch screen that decides when to move on to the main screen. onCreate goes fullscreen and
 * checks the Wi-Fi state, then getVersion asks the server for its version record and compares it
 * with the installed versionCode. Every branch ends in init, which posts a delayed go_home
 * message; the handler then calls goHome, which opens Activity_Main and finishes this activity.
 * When the server reports a newer version, the user is asked first and may start DownLoadService
 * before the same delayed jump. The request queue comes from the application object and is shared
 * with other screens.
 */
package com.dorrotec.suzhou.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrotec.common.DownLoadService;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 启动页面，逻辑：启动APP->判断WIFI->获取服务器版本号->如果有新版本，则弹出对话框。如果没有，则等待2秒后正常启动。
 */
public class Activity_Welcome extends Activity {

	boolean isFirstIn = false;
	private RequestQueue requestQueue;
	private static final int go_guide = 256;
	private static final int go_home = 257;

	/**
	 * Created with the activity on the UI thread, so goHome and goGuide start activities there;
	 * onDestroy nulls this field so init stops posting once the activity is gone.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 跳到新手向导
			case go_guide:
				goGuide();
				break;
			// 跳到主界面
			case go_home:
				goHome();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome);
		// 去除状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Application-wide Volley queue; it must be set before checkWifiState runs, because
		// getVersion adds its request to it.
		requestQueue = ((SuZhouMuseumApplication) getApplication()).getRequestQueue();
		checkWifiState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(getApplicationContext()); // 统计时长
		Log.i("zx", "设备ID=" + Tools_Information.deviceID);
		Log.i("zx", "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, init finds no handler and posts nothing, so a version response that arrives
		// late schedules no jump.
		mHandler = null;
	}

	/**
	 * 延迟跳转到主页
	 * 
	 * @param millisecond
	 *            毫秒数
	 */
	private void init(int millisecond) {
		// The delay is in milliseconds; callers use 2000 when no update dialog was shown, and 1000
		// after the dialog or after a failure.
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(go_home, millisecond);
		}
	}

	/**
	 * 跳转到主页
	 */
	private void goHome() {
		Intent intent = new Intent(Activity_Welcome.this, Activity_Main.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.hide_out);
		// finish removes the launch screen, so Back from the main screen does not come back here.
		finish();
	}

	/**
	 * 跳转到新手向导
	 */
	private void goGuide() {
		Intent intent = new Intent(Activity_Welcome.this, GuideActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.hide_out);
		finish();
	}

	/**
	 * 判断wifi是否开启
	 */
	private void checkWifiState() {
		WifiManager wifimanage = (WifiManager) getSystemService(WIFI_SERVICE);// 获取WifiManager
		// 检查wifi是否开启
		int wifiState = wifimanage.getWifiState();

		// Any state other than enabled (disabled, enabling, disabling, unknown) shows a
		// non-cancelable mobile-data notice, and the version check starts only when its button is
		// pressed.
		if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
			getVersion();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					Activity_Welcome.this);
			builder.setTitle("流量消耗提醒")
					.setMessage(
							"访问本应用会产生较多的数据流量，您当前使用的是2G/3G/4G，建议您在Wi-Fi环境下使用");
			builder.setCancelable(false);
			builder.setPositiveButton("我知道了",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getVersion();
						}
					}).show();
		}
	}

	/**
	 * 获取服务器版本号 ，并与本机进行比较
	 */
	private void getVersion() {
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				Tools_Information.servicesURL + "getVersion?&type=1",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The response text is normalized by stringToJson and mapped onto
						// VersionInfo; a null result skips the comparison and falls to the
						// two-second jump.
						String json = Tools_WebConnection.stringToJson(response);
						Type type = new TypeToken<VersionInfo>() {
						}.getType();
						final VersionInfo versionInfo = new Gson().fromJson(
								json, type);
						// 获取本机当前版本号
						PackageManager manager;
						try {
							if (versionInfo != null) {
								manager = Activity_Welcome.this
										.getPackageManager();
								PackageInfo info = manager.getPackageInfo(
										Activity_Welcome.this.getPackageName(),
										0);
								int currentVersion = info.versionCode;
								// Example: server version 5 against installed versionCode 4 opens
								// the non-cancelable update dialog; 4 against 4 goes straight to
								// init(2000).
								if (versionInfo.version > currentVersion) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											Activity_Welcome.this);
									builder.setCancelable(false);
									builder.setTitle("发现新版本").setMessage(
											"有新版本，是否进行升级?");
									builder.setPositiveButton("是",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent updateServiceIntent = new Intent(
															Activity_Welcome.this,
															DownLoadService.class);
													// The server's update URL is handed to the download
													// service under the extra key downloadURL, and the
													// jump to the main screen still follows one second
													// later.
													updateServiceIntent.putExtra(
															"downloadURL",
															versionInfo.updateUrl);
													Activity_Welcome.this
															.startService(updateServiceIntent);
													Toast.makeText(
															Activity_Welcome.this,
															"正在后台更新",
															Toast.LENGTH_LONG)
															.show();
													init(1000);
												}
											})
											.setNegativeButton(
													"否",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															init(1000);
														}
													}).show();
									// Cancels any request still in the shared queue under the tag
									// stringRequest, which Fragment_About's version check also
									// uses.
									requestQueue.cancelAll("stringRequest");
								} else {
									init(2000);
								}
							} else {
								init(2000);
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							init(1000);
							Log.e("zx", "获取本机版本号失败！");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("zx", "获取服务器版本号失败！");
						init(1000);
					}
				});
		requestQueue.add(stringRequest);
		stringRequest.setTag("stringRequest");
	}

	/**
	 * Target of the Gson mapping: version is compared with the installed versionCode and updateUrl
	 * is passed to DownLoadService; Fragment_About parses into this same class.
	 */
	class VersionInfo {
		int version;
		String updateUrl;
	}
}
