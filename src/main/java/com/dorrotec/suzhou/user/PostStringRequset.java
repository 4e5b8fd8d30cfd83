package com.dorrotec.suzhou.user;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A StringRequest sent as POST with the given form parameters; the raw reply text goes to the
 * listener.
 */
public class PostStringRequset extends StringRequest {

	private Map<String, String> params;

	public PostStringRequset(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, listener, errorListener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		// Volley form-encodes these into the POST body. A null or empty map sends no body.
		return params;
	}
}
