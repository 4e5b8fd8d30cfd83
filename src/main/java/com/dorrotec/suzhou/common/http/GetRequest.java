package com.dorrotec.suzhou.common.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dorrotec.suzhou.ResponseListenerWithMethod;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose reply is one JSON object. For an API request (isApi) the reply carries no method
 * name, so it is delivered with the web method taken from the URL (its last path segment).
 */
public class GetRequest extends Request<JSONObject> {

	private ResponseListenerWithMethod<JSONObject> listener;
	private boolean isApi;

	public GetRequest(String url, ResponseListenerWithMethod<JSONObject> listener, Response.ErrorListener errorListener, boolean isApi) {
		this(Method.GET, url, listener, errorListener, isApi);
	}

	/**
	 * Protected so PostRequest can pick the HTTP method while keeping this parsing and delivery.
	 */
	protected GetRequest(int method, String url, ResponseListenerWithMethod<JSONObject> listener, Response.ErrorListener errorListener, boolean isApi) {
		super(method, url, errorListener);
		this.listener = listener;
		this.isApi = isApi;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, with Volley's default when it names
			// none.
			String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Any reply that is not one JSON object becomes a ParseError, which goes to the error
			// listener.
			return Response.success(new JSONObject(str), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (isApi) {
			// The query is dropped first, so "…/getRouteList?id=3" is delivered as "getRouteList".
			String path = getUrl().split("\\?")[0];
			listener.onResponse(response, path.substring(path.lastIndexOf('/') + 1));
		} else {
			listener.onResponse(response);
		}
	}
}
