/*
 * Sends a POST that reuses GetRequest's parsing and delivery and differs only in its body. The
 * form-field constructor leaves json null, so the content type and body fall back to Volley's form
 * encoding of params. The JSON constructor leaves params null, and the body becomes the object's
 * text in UTF-8.
 */
package com.dorrotec.suzhou.common.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.dorrotec.suzhou.ResponseListenerWithMethod;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/** A POST whose reply is one JSON object; the body is either form fields or a JSON text. */
public class PostRequest extends GetRequest {

	private Map<String, String> params;
	private JSONObject json;

	public PostRequest(String url, Map<String, String> params, ResponseListenerWithMethod<JSONObject> listener, Response.ErrorListener errorListener, boolean isApi) {
		super(Method.POST, url, listener, errorListener, isApi);
		this.params = params;
	}

	public PostRequest(String url, JSONObject json, ResponseListenerWithMethod<JSONObject> listener, Response.ErrorListener errorListener, boolean isApi) {
		super(Method.POST, url, listener, errorListener, isApi);
		this.json = json;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	public String getBodyContentType() {
		// The choice rests only on json being null, so a request built with params never sends
		// JSON.
		return json == null ? super.getBodyContentType() : "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// In the JSON case getParams is never consulted, because Volley's own getBody, the only
		// reader of params here, is skipped.
		return json == null ? super.getBody() : json.toString().getBytes(StandardCharsets.UTF_8);
	}
}
