package com.dorrotec.common;

import android.telephony.TelephonyManager;

/**
 * Shared state of the older screens: the web-service base they append method names to, and the
 * signed-in user (null when signed out) and device id.
 */
public class Tools_Information {
	/**
	 * The system property suzhou.services.url replaces the default. Method names are appended
	 * directly, so the base must end with '/'.
	 */
	public static String servicesURL = System.getProperty("suzhou.services.url", "http://api.service.example:8082/WebServiceForIPAD.asmx/");
	public static String userID;
	public static String deviceID;

	/** Reads the phone's device id into deviceID; a phone that refuses it leaves deviceID as it was. */
	public static void readDeviceId(TelephonyManager tm) {
		try {
			// getDeviceId needs the phone-state permission. Without it a SecurityException is
			// thrown and caught here.
			deviceID = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
