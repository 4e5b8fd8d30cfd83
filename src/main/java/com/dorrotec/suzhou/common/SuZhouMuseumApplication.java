package com.dorrotec.suzhou.common;

import com.dorrotec.common.Tools_Information;

/**
 * The application of both generations: it keeps the older one's queue and push set-up and adds
 * the current one's request object and the WeChat share result.
 */
public class SuZhouMuseumApplication extends com.dorrotec.suzhou.SuZhouMuseumApplication {

	/** 1 after a successful WeChat share, 0 after a failed one, -1 when none is pending. */
	public static int WXResultCode = -1;

	private HttpRequest httpRequest;

	@Override
	public void onCreate() {
		super.onCreate();
		// Copied once at start; requests read it from StaticFieldsAndMethods.
		StaticFieldsAndMethods.deviceID = Tools_Information.deviceID;
		// One object for the whole app, unlike the one that each HttpActivity makes for itself.
		httpRequest = new HttpRequest(getRequestQueue());
	}

	/** The one request object of the main screen's fragments (they take turns as its listener). */
	public HttpRequest getHttpRequeset() {
		return httpRequest;
	}
}
