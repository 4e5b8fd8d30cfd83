/*
 * Shows an indoor SVG map in a WebView and marks the visitor's position on it by calling
 * JavaScript functions in the page. Once the page has loaded, a background thread posts message
 * 0x400 to the handler every second. While no beacon is near, each message asks the server for a
 * position keyed by the Wi-Fi MAC address. At the same time, beacon ranging results are handled on
 * the UI thread. When the first beacon reported is within 5 metres, its coordinates come from a
 * cache list or from the server, and nearbyBluetooth is set so the Wi-Fi requests stop. The page
 * can call back into openExhibitDetail through the "java" interface.
 */
package com.dorrotec.suzhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.ZalvaNiaManager;
import com.zalvania.sdk.BRTRegion;
import com.zalvania.sdk.RangingListener;
import com.zalvania.sdk.ServiceReadyCallback;
import com.zalvania.sdk.Utils;
import com.zalvania.sdk.service.RangingResult;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.basicshow.CollectiopnDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/*
 * 室内定位：显示SVG地图，并通过Wifi和蓝牙设备定位当前位置
 */

@SuppressLint("JavascriptInterface")
@SuppressWarnings("deprecation")
public class MapActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared queue taken from the Application; each request added to it is tagged with the name of
	 * the method that built it.
	 */
	private RequestQueue requestQueue = null ;
	private WebView webView = null ;  //用于显示SVG地图
	private ProgressBar progressBar = null ;
	private String macAddress = "" ;
	/**
	 * Loop condition for the polling thread; onDestroy clears it so the loop ends after its
	 * current sleep.
	 */
	private Boolean run = true ;
	/**
	 * Built once in getPositionByWifi and reused by every handler tick.
	 */
	private String url = null ;
	private ZalvaNiaManager beaconManager;
	private static final BRTRegion ALL_BRIGHT_BEACONS_REGION =  //蓝牙设备
			new BRTRegion("rid",
			"fda50693-a4e2-4fb1-afcf-c6eb07647825",
					null, null, null);
	/**
	 * Distances are compared in metres against the value from Utils.computeAccuracy.
	 */
	private static final int DISTANCE1 = 3 ;  //3米
	private static final int DISTANCE2 = 5 ;  //5米
	/**
	 * Number of consecutive empty or too-distant scans before nearbyBluetooth is cleared.
	 */
	private static final int MAX_TIMES = 3 ;  
	/**
	 * Cache of server positions, found by a linear search on minor; entries are only ever added.
	 */
	private ArrayList<BluetoothPosition> bluetoothInfoList = new ArrayList<BluetoothPosition>() ; 
	/**
	 * Most recent beacon position, either from the cache or from a server reply; openExhibitDetail
	 * also reads it.
	 */
	private BluetoothPosition bluetoothInfo = null ;  //当前蓝牙设备的定位信息
	/**
	 * While true, the handler skips the Wi-Fi position request.
	 */
	private boolean nearbyBluetooth = false ;  //是否接近某个蓝牙设备
	/**
	 * Reset to 0 whenever a beacon is within 5 m; with MAX_TIMES 3, three misses in a row clear
	 * nearbyBluetooth.
	 */
	private int times = 0 ;  //离开一个蓝牙设备的次数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initWebView looks up its views.
		setContentView(R.layout.indoor_location);
		requestQueue = ((SuZhouMuseumApplication)getApplication()).getRequestQueue() ;
		initWebView();
		initBluetooth() ;
	}

	/**
	 * @方法名称: initWebView
	 * @功能描述: 加载室内地图
	 * @输入参数: 
	 * @返回类型: void
	 */
	private void initWebView() {
		// 使用自定义的标题
		TextView title = (TextView) findViewById(R.id.indoor_location_actionbar).findViewById(R.id.actionbar_left_arrow_title_textview);
		title.setText(getString(R.string.menu_indoorlocation));
		findViewById(R.id.indoor_location_actionbar).findViewById(R.id.actionbar_left_arrow_back_imageview).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView1);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		
		findViewById(R.id.indoor_location_tohere).setOnClickListener(this);
		findViewById(R.id.indoor_location_clear).setOnClickListener(this);
		// WebView设置，允许执行Javascript脚本
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setPluginState(WebSettings.PluginState.ON);  //插件支持
		webSettings.setSupportZoom(true); //支持缩放  
		webSettings.setBuiltInZoomControls(true); //启用内置缩放装置  
		webSettings.setDisplayZoomControls(false); //禁用放大缩小按钮  
		webSettings.setJavaScriptEnabled(true);
		
		
		// Wi-Fi polling starts only from onPageFinished, so the page's JavaScript functions exist
		// before any marker call.
		webView.loadUrl("file:///android_asset/indoorlocation/test.svg");
		
		webView.setWebChromeClient(new WebChromeClient() {
			
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				
				//定位当前位置
				getPositionByWifi() ;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(MapActivity.this, "加载出错", Toast.LENGTH_SHORT).show() ;
			}
		});
		
		//向WEB界面添加JS调用接口
		webView.addJavascriptInterface(this, "java");
	}
	
	
	
	
	private void initBluetooth() {
		beaconManager = new ZalvaNiaManager(this);

		beaconManager.setRangingListener(new RangingListener() {
			@Override
			public void onBeaconsDiscovered(final RangingResult rangingResult) {
				// Results are moved to the UI thread because they touch webView and the fields
				// shared with the handler.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("zx", rangingResult.beacons.size() + "");
						if (rangingResult.beacons.size() == 0) {  //没有找到蓝牙设备
							if (++times >= MAX_TIMES) {
								nearbyBluetooth = false ; 
							}
						} else {
							// Only the first beacon in the result is used.
							ZalvaNia beacon = rangingResult.beacons
									.get(0);
							double d = Utils.computeAccuracy(beacon);

							float distance = (float) d;
							if (distance <= DISTANCE1) { // 离蓝牙设备小于3米
								nearbyBluetooth = true ;  //接近设备
								times = 0 ;
								int index = 0 ;
								for (; index < bluetoothInfoList.size(); index++) {
									if (bluetoothInfoList.get(index).minor == beacon.minor) {  //之前已经获取过
										bluetoothInfo = bluetoothInfoList.get(index) ;
										break ;
									}
								}
								// After the search, index equals the list size when nothing
								// matched; the server is then queried and the marker is drawn in
								// its callback.
								if (index <= bluetoothInfoList.size()) {  //查询过的和没查询过的都在这里处理
									if (index == bluetoothInfoList.size()) {  //没有查询过
										getPositionByBluetooth(beacon.minor,true) ;
										return ;
									}
									// With no McrName, the plain marker gets "x,y"; otherwise the
									// note marker gets "x,y,McrName", for example x "12", y "30",
									// McrName "Hall" gives "12,30,Hall".
									if (bluetoothInfo.McrName == null || bluetoothInfo.McrName.equals("")) {  //没有备注
										String cord = bluetoothInfo.x + "," + bluetoothInfo.y  ;
										webView.loadUrl("javascript:CreateImage2('" + escapeJs(cord) + "')");
									} else {  //有备注
										String cord = bluetoothInfo.x + "," + bluetoothInfo.y +","+ bluetoothInfo.McrName ;
										webView.loadUrl("javascript:CreateImageForBluetooth('" + escapeJs(cord) + "')") ;
									}
								}
							} else if (distance > DISTANCE1 && distance <= DISTANCE2) {  //离蓝牙设备3米-5米
								nearbyBluetooth = true ;
								times = 0 ;
								int index = 0 ; 
								for (; index < bluetoothInfoList.size(); index++) {
									if (bluetoothInfoList.get(index).minor == beacon.minor) { //已经查询过
										bluetoothInfo = bluetoothInfoList.get(index) ;
										break ;
									}
								}
								if (index <= bluetoothInfoList.size()) { //查询过的和没查询过的都在这里处理
									//没有查询过
									if (index == bluetoothInfoList.size()) {
										getPositionByBluetooth(beacon.minor,false) ;
										return ;
									}
									
									//查询过的
									String cord = bluetoothInfo.x + "," + bluetoothInfo.y  ;
									webView.loadUrl("javascript:CreateImage2('" + escapeJs(cord) + "')");
								}
							} else {  
								
								//离蓝牙设备太远
								if (++times >= MAX_TIMES) {
									nearbyBluetooth = false ; 
								}
							}
						}

					}
				});
			}
		});
	}
	

	@Override
	protected void onStart() {
		super.onStart();

		if (beaconManager == null) {
			return ;
		}
		if (!beaconManager.hasBluetoothle()) {
			Log.e("swkj", "该设备没有BLE,不支持本软件.");
			// Nulling the manager makes later onStart calls return early and makes onDestroy skip
			// stopRanging.
			beaconManager = null;
			Toast.makeText(MapActivity.this, "该设备没有BLE,不支持蓝牙定位.", Toast.LENGTH_SHORT).show();
		} else if (!beaconManager.isBluetoothEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The answer arrives in onActivityResult under request code 1234.
			startActivityForResult(enableBtIntent, 1234);
		} else {
			connectToService();
		}

	}

	private void connectToService() {
		// Ranging can only start once the service reports that it is ready.
		beaconManager.connect(new ServiceReadyCallback() {
			@Override
			public void onServiceReady() {

				try {

					beaconManager.startRanging(ALL_BRIGHT_BEACONS_REGION);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == 1234) {  //等于自定义的请求码吗
	        if (resultCode == Activity.RESULT_OK) {
	            connectToService();
	        } else {
	        	Toast.makeText(MapActivity.this, "设备蓝牙未打开", Toast.LENGTH_LONG).show();
	        }
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * webView.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x400) {
				if (!nearbyBluetooth) {  //当前没有处在蓝牙设备附近
					StringRequest request = new StringRequest(url, new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							// A reply that fails to parse, or a null result, drops this tick; the
							// next tick retries with the same url.
							String msg = Tools_WebConnection.stringToJson(arg0);
							Type type = new TypeToken<Point>() {}.getType();
							Point point = null ;
							try {
								point = new Gson().fromJson(msg, type);
							} catch (JsonParseException e) {
								Log.i("zx", "获取到的wifi数据解析失败") ;
								return ; 
							}
							if (point == null) {
								return ;
							}
							
							// The integer coordinates are joined as "x,y", for example 40 and 75
							// give "40,75".
							String cord = point.point_x + "," + point.point_y ;
							webView.loadUrl("javascript:CreateImage2('" + cord + "')") ;
							
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
						}
					});
					request.setTag("getPositionByWifi") ;
					requestQueue.add(request) ;
				}
				
			}
		}
	} ;
	
	/**
	 * @方法名称: getPositionByWifi
	 * @功能描述: 根据Wifi定位获取当前位置
	 * @输入参数: 
	 * @返回类型: void
	 */
	private void getPositionByWifi() {
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		macAddress = wi.getMacAddress();
		Log.i("zx", "macAddress = " + macAddress);
		// The MAC address is the only query parameter.
		url = Tools_Information.servicesURL + "GetAppCurrentPosition?mac=" + macAddress;
		
		// Shared application-wide queue; also used by getPositionByBluetooth, and first set in
		// onCreate.
		requestQueue = ((SuZhouMuseumApplication)getApplication()).getRequestQueue() ;
		// Sends one message per second for as long as run is true.
		Thread thread = new Thread(){
			public void run() {
				while (run) {
					try {
						handler.sendEmptyMessage(0x400) ;
						sleep(1000) ;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} ;
		thread.start() ;
	}
	
	/**
	 * 获取蓝牙设备的位置信息
	 * @param minor 蓝牙设备的minor
	 * @param removeTip 是否离蓝牙设备小于3米
	 */
	 private void getPositionByBluetooth(final int minor, final boolean removeTip) {
		// The beacon's minor is sent as the guid parameter.
		String requestString = Tools_Information.servicesURL + "GetBluetoothPosition?guid="
				+ minor  ;
		StringRequest request = new StringRequest(requestString, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				String msg = Tools_WebConnection.stringToJson(arg0) ;
				Log.i("zx", msg) ;
				Type type = new TypeToken<BluetoothPosition>() {}.getType();
				try {
					// The result is written straight into the shared field, then cached with the
					// minor taken from the argument.
					bluetoothInfo = new Gson().fromJson(msg, type);
				} catch (JsonParseException e) {
					return ; 
				}
				if (bluetoothInfo == null) {
					return ;
				}
				bluetoothInfo.minor = minor ;
				bluetoothInfoList.add(bluetoothInfo) ;
				// removeTip is true within 3 m; in that case a note also triggers a one-second
				// vibration.
				if (removeTip) {
					if (bluetoothInfo.McrName == null || bluetoothInfo.McrName.equals("")) {
						String cord = bluetoothInfo.x + "," + bluetoothInfo.y  ;
						webView.loadUrl("javascript:CreateImage2('" + escapeJs(cord) + "')");
					} else {
						Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
						vibrator.vibrate(1000) ;
						
						String cord = bluetoothInfo.x + "," + bluetoothInfo.y +","+ bluetoothInfo.McrName ;
						webView.loadUrl("javascript:CreateImageForBluetooth('" + escapeJs(cord) + "')") ;
					}
					
				} else {
					String cord = bluetoothInfo.x + "," + bluetoothInfo.y ;
					webView.loadUrl("javascript:CreateImage2('" + escapeJs(cord) + "')");
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				
			}
		}) ;
		request.setTag("getPositionByBluetooth") ;
		requestQueue.add(request) ;
	}
	
	
	@Override
	public void onClick(View v) {
		// The two map buttons call page functions that draw and clear the route.
		switch (v.getId()) {
		case R.id.actionbar_left_arrow_back_imageview:
			finish();
			break;
		case R.id.indoor_location_tohere:
			webView.loadUrl("javascript:DrawDH2()");
			break ; 
		case R.id.indoor_location_clear:
			webView.loadUrl("javascript:RemoveEndImageAndLine()");
			break ; 
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the polling loop, then stops ranging and disconnects if a manager was kept.
		run = false ;
		if (beaconManager != null) {
			try {
				beaconManager.stopRanging(ALL_BRIGHT_BEACONS_REGION);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			beaconManager.disconnect();
		}
		
	}
	
	
	
	@JavascriptInterface  //接口
	public void openExhibitDetail() {
		Intent intent = new Intent(MapActivity.this, CollectiopnDetailActivity.class) ;
		intent.putExtra("guid", bluetoothInfo.ExhibitGuid) ;
		startActivity(intent) ;
	}
	
	private static String escapeJs(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
					|| c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 蓝牙设备的定位信息
	 */
	class BluetoothPosition {
		int minor ;  //蓝牙设备信息
		String x ; 
		String y ;
		String ExhibitGuid ;  //对应的展品信息
		String McrName ;
	}
	
	/**
	 * Target type for the Wi-Fi position reply.
	 */
	class Point {
		int point_x ; 
		int point_y ;
	}
	
}
