/*
 * Sends HTTP POST and GET requests with Apache HttpClient and returns the response body decoded as
 * UTF-8. Both methods first check connectivity through the stored Context and return null when
 * offline. Each then builds a fresh client with 15-second connect and read timeouts, and shuts its
 * connection manager down after the call. POST turns the name/value pairs into one JSON object,
 * while GET appends them URL-encoded to the URL. Null marks offline or a non-200 status; POST may
 * instead return an exception's message when execution or decoding fails.
 */
package com.zalvania.sdk.net;

import android.content.Context;

import com.zalvania.sdk.utils.L;
import com.zalvania.sdk.utils.UtilNet;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BRTHttpRequest {

/**
 * Used only for the connectivity check that starts each request.
 */
private Context context;
	
	
	public BRTHttpRequest(Context context) {		
		this.context  = context;
	}
	
	/**
	 * @Description: 获取简单的HttpClient对象
	 */
	private HttpClient getHttpClient() {

		HttpClient httpClient = null;

		// 默认设置的超时连接时间
		int CONNECTION_TIMEOUT = 15 * 1000;
		// 默认数据传输最长时间
		int SO_TIMEOUT = 15 * 1000;

		// Timeouts are in milliseconds, so each limit is 15,000 ms; every request gets its own
		// client, shut down in the caller's finally block.
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT); // 请求超时
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT); // 读取超时

		httpClient = new DefaultHttpClient(httpParams);

		return httpClient;
	}

	/**
	 * @Description: 发送HTTP POST请求
	 */
	public String requestHttpPost(String url,
			List<NameValuePair> formParams) {

		// 判断网络连接是否存在
		if (!UtilNet.isNetworkConnected(context)) {
			L.w("check the network or permission (android.permission.ACCESS_NETWORK_STATE and android.permission.ACCESS_WIFI_STATE and android.permission.INTERNET)");
			return null;
		}

		StringEntity se = null;

		// With null formParams the entity stays null and the POST carries no body.
		if (formParams != null) {

			JSONObject jsonObject = new JSONObject();

			try {

				// 循环构造JSON
				for (NameValuePair nameValuePair : formParams) {
					
					String name = nameValuePair.getName();
					
					String value = nameValuePair.getValue();
					
					// The value named "list" must be JSON array text; it is embedded as a real
					// array rather than a quoted string, so the server receives nested objects.
					if("list".equals(name)){
						
						JSONArray array = new JSONArray(value);
						
						jsonObject.put(name, array);						
						
					}else{
						
						jsonObject.put(name, value);	
						
					}
					
					
				}

				String s = jsonObject.toString();

				se = new StringEntity(s, "utf-8");

			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
		}

		// 获得HttpClient对象
		HttpClient httpClient = getHttpClient();

		if (httpClient == null) {
			return null;
		}

		// 创建HttpPost对象
		HttpPost httpPost = new HttpPost(url);
		
		// Declares JSON to match the entity built from the pairs above.
		httpPost.addHeader("Content-Type", "application/json");

		httpPost.setEntity(se);

		try {

			// 获取HTTP响应
			HttpResponse httpResponse = httpClient.execute(httpPost);

			// 判断是否请求成功
			if (httpResponse != null) {
				// Only status 200 yields a body; any other status falls through to the final
				// return null.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					byte[] result = null;
					try {
						result = EntityUtils.toByteArray(httpResponse
								.getEntity());
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						// If the read above failed, result is null and this constructor throws, so
						// the catch below returns that exception's message instead of a body.
						String responseStr = new String(result, "UTF-8");
						
						L.d(responseStr);
						
						return responseStr;
	
					} catch (Exception e) {
						
						return e.getMessage();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			
			// Runs on every path, including the returns inside the try, releasing this request's
			// connections.
			httpClient.getConnectionManager().shutdown();
			
		}
		
		return null;
	}

	/**
	 * @Description: 发送HTTP GET请求
	 */
	public String requestGet(String actionUrl,
			List<NameValuePair> formParams) {

		// 判断网络连接是否存在
		if (!UtilNet.isNetworkConnected(context)) {
			L.w("check the network or permission (android.permission.ACCESS_NETWORK_STATE and android.permission.ACCESS_WIFI_STATE and android.permission.INTERNET)");
			return null;
		}

		if (formParams != null) {
			actionUrl = actionUrl + URLEncodedUtils.format(formParams, "UTF-8");
		}

		// 获得HttpClient对象
		HttpClient httpClient = getHttpClient();

		// 创建HttpGet对象
		HttpGet httpget = new HttpGet(actionUrl);

		try {

			// 获取HTTP响应
			HttpResponse httpResponse = httpClient.execute(httpget);

			// 判断是否请求成功
			if (httpResponse != null) {
				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					byte[] result = null;
					try {
						result = EntityUtils.toByteArray(httpResponse
								.getEntity());
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						String responseStr = new String(result, "UTF-8");
						return responseStr;
					} catch (Exception e) {
					}
				}
			}

		} catch (Exception e) {
			// Unlike POST, GET swallows the exception and returns null, so callers cannot tell a
			// network error from a non-200 status.
			e.printStackTrace();
		} finally {
			
			httpClient.getConnectionManager().shutdown();
			
		}

		return null;
	}
}
