/*
 * Shows a route map page in a WebView and, once the page has loaded, asks a web service for this
 * device's recorded route, keyed by its Wi-Fi MAC address. It then replays that route by calling a
 * JavaScript function inside the page. Control runs from onCreate to initWebView, then
 * onPageFinished, then getRoute, then the Volley response listener, and finally webView.loadUrl
 * with a javascript: URL. The request queue comes from the application object, and the back arrow
 * in the action bar closes the screen.
 */
package com.dorrotec.suzhou.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;

/**
 * 我的路线
 */
public class MyRouteActivity extends Activity implements View.OnClickListener {
	// 请求队列
	private RequestQueue requestQueue = null;
	// 显示路线图
	private WebView webView = null;
	private ProgressBar progressBar = null;
	// 本地的mac地址
	private String macAddress = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_route);

		// The queue is taken from the application object rather than created here, and it must be
		// set before getRoute adds a request to it.
		requestQueue = ((SuZhouMuseumApplication) this.getApplication())
				.getRequestQueue();

		// This only starts the page load; the route is requested later, from onPageFinished.
		initWebView();
	}

	/**
	 * 初始化WebView布局
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {

		// 设置标题栏标题和返回按钮
		((TextView) findViewById(R.id.my_route_actionbar)
				.findViewById(R.id.actionbar_left_arrow_title_textview))
				.setText("我的路线");
		findViewById(R.id.my_route_actionbar)
				.findViewById(R.id.actionbar_left_arrow_back_imageview)
				.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.my_route_webview);
		progressBar = (ProgressBar) findViewById(R.id.my_route_progressBar);
		// 设置web中文字的编码
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		// 让WebView支持插件
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// 设置支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		
		// 加载路线图页面
		webView.loadUrl("file:///android_asset/indoorlocation/test.svg");
		// 设置WebChromeClient
		webView.setWebChromeClient(new WebChromeClient() {
		});

		// 设置WebViewClient，页面加载完成后获取路线
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Every finished page load hides the bar and sends a new route request, including
				// pages opened through the link handler below.
				progressBar.setVisibility(View.GONE);
				
				// 获取路线
				getRoute();
			}

			// 页面内的链接在当前WebView中打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps links inside this WebView instead
				// of handing them to another app.
				view.loadUrl(url);
				return true;
			}

			// 加载网页出错
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(MyRouteActivity.this, "加载出错", Toast.LENGTH_SHORT)
						.show();
			}
		});

	}

	/**
	 * 获取路线
	 */
	private void getRoute() {
		// 获取本机mac地址
		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		// The MAC address is the only key the server query receives, and it is appended to the
		// query string without URL encoding.
		macAddress = wifi.getConnectionInfo().getMacAddress();

		final String url = Tools_Information.servicesURL
				+ "GetAppPositionReplay?mac=" + macAddress;
		// Request a string response from the provided URL.
		StringRequest getPositionByBluetooth = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The raw reply is passed through stringToJson before the no-route marker
						// text is searched for.
						String returnJson = Tools_WebConnection
								.stringToJson(response);

						Log.i("zx", returnJson);
						if (returnJson.contains("无法获取当前位置")) {
							Toast.makeText(MyRouteActivity.this, "没有路线记录",
									Toast.LENGTH_SHORT).show();
						} else {
							// 调用WEB函数回放路线
							webView.loadUrl("javascript:CreateReplay("
									+ toJsStringLiteral(returnJson) + ")");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
			// The tag lets the queue cancel this request by name through cancelAll.
			getPositionByBluetooth.setTag("getPositionByBluetooth");
			// Add the request to the RequestQueue.
			requestQueue.add(getPositionByBluetooth);
		}

	/**
	 * 将字符串转换为JavaScript字符串字面量
	 */
	private static String toJsStringLiteral(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 2);
		sb.append('\'');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				// A char lies between 0 and 0xFFFF, so this gives 1 to 4 lowercase hex digits, and
				// the loop pads them to 4. For example, '-' gives "2d", which is padded to "002d".
				// Surrogate pairs are escaped one half at a time, which JavaScript's UTF-16
				// strings rejoin.
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener; any other id falls through to the
		// default case and does nothing.
		switch (v.getId()) {
		// 返回按钮
		case R.id.actionbar_left_arrow_back_imageview:
			finish();
			break;

		default:
			break;
		}
	}

}
