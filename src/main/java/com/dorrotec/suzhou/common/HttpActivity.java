package com.dorrotec.suzhou.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.dorrotec.suzhou.common.http.HttpRequest;
import com.dorrotec.suzhou.common.http.ResponseListener;

/**
 * Base of the current screens that call the web service: {@link #httpRequest} is ready after
 * {@code super.onCreate} and answers this screen's {@link #onResponse}/{@link #onErrorResponse}.
 */
public class HttpActivity extends Activity implements ResponseListener {

	protected HttpRequest httpRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each screen gets its own request object, so replies reach only the screen that sent
		// them.
		httpRequest = new HttpRequest(((SuZhouMuseumApplication) getApplication()).getRequestQueue());
		// Subclasses must call super.onCreate before using httpRequest.
		httpRequest.setResponseListener(this);
	}

	@Override
	public void onResponse(String method, String dataSource, String message) {
		Log.i("zx", getClass().getSimpleName() + " 收到 " + method + " " + message);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("zx", getClass().getSimpleName() + " 请求失败 " + error);
	}
}
