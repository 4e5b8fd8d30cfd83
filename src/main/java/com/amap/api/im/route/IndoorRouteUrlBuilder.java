/*
 * Builds signed request URLs for the indoor route web service. Each getter fills a key-sorted
 * TreeMap. In that map, start and stop are given either as a POI id (idtype "1") or as an
 * "x,y,floor" point (idtype "3"). buildSignedUrl then adds a digest and a timestamp and prefixes
 * the host chosen by serverType. context, key, from, buildingId, algorithmType and charset are
 * inherited from BaseRequest, and the building id must be set before any getter is called.
 */
package com.amap.api.im.route;

import android.content.Context;

import com.amap.api.im.util.IMUtils;

import java.util.Map;
import java.util.TreeMap;

public class IndoorRouteUrlBuilder extends BaseRequest {

	/**
	 * A JVM system property can override the host; the route path is appended to it.
	 */
	private final String onlineHost = System.getProperty("suzhou.amap.url", "http://restapi.amap.com");
	private final String onlineRoutePath = "/v3/indoor/indoorroute";

	private final String testHost = "http://203.0.113.97:8099";
	private final String testRoutePath = "/v3/indoor/indoorroute";

	/**
	 * Static, so every builder uses the same server choice; LBS selects the online host.
	 */
	private static ServerType serverType = ServerType.LBS;

	public IndoorRouteUrlBuilder(Context context) {
		this.context = context;
		// The key is looked up once; if it is null, every getter returns "" instead of a URL.
		this.key = this.getApiKey(this.context, serverType);
		this.algorithmType = "0";
	}

	/**
	 * A server type other than the two handled here gives an empty base, so the result would begin
	 * with "?".
	 */
	private String getBaseUrl(ServerType serverType) {
		String baseUrl = "";
		if (serverType == ServerType.LBS) {
			baseUrl = onlineHost + onlineRoutePath;
		} else if (serverType == ServerType.LBS_TEST) {
			baseUrl = testHost + testRoutePath;
		}
		return baseUrl;
	}

	// scode is the MD5 of the app fingerprint, the truncated timestamp and the joined parameters
	private String buildSignedUrl(Map<String, String> params) {
		String fingerprint = this.getSignature(this.context) + ":" + this.context.getPackageName();
		// The same TreeMap feeds both the signed text and the query string, so the digest covers
		// exactly the parameters that are sent.
		String url = this.joinParams(params);
		System.out.println(url);
		String curTimeStamp = String.valueOf(System.currentTimeMillis());
		// The second-to-last digit of the millisecond timestamp is forced to '1', and the signed
		// text drops the last three characters. For example, "123456789" is sent as ts
		// "123456719", while "123456" is what gets signed.
		String ts = this.replaceCharAt(curTimeStamp, curTimeStamp.length() - 2, '1');
		String sTmp = fingerprint + ":"
				+ ts.substring(0, ts.length() - 3) + ":" + url;
		String scode = IMUtils.getMd5StandardString(sTmp);
		StringBuffer urlBuffer = new StringBuffer(this.buildQuery(params));
		// scode and ts go after the sorted parameters and are not part of the signed text.
		urlBuffer.append("&scode=" + scode).append("&ts=" + ts);

		String baseUrl = getBaseUrl(serverType) + "?";
		String signedUrl = baseUrl + urlBuffer;
		System.out.println(signedUrl);
		return signedUrl;
	}

	public String getPoiToPoiUrl(String startId, String targetId) {
		if (this.key == null) {
			return "";
		}
		Map<String, String> params = new TreeMap<String, String>();
		params.put("from", this.from);
		params.put("restype", "1");
		params.put("buildingid", this.buildingId);
		params.put("key", this.key);
		params.put("startidtype", "1");
		params.put("start", startId);
		params.put("stopidtype", "1");
		params.put("stop", targetId);
		params.put("algorithmtype", this.algorithmType);
		params.put("charset", this.charset);

		return buildSignedUrl(params);
	}

	public String getPointToPoiUrl(String startFloor,
			String startX, String startY, String targetId) {
		if (this.key == null) {
			return "";
		}
		Map<String, String> params = new TreeMap<String, String>();
		params.put("from", this.from);
		params.put("restype", "1");
		params.put("buildingid", this.buildingId);
		params.put("key", this.key);
		params.put("startidtype", "3");
		// A point is encoded as x,y,floor; for example x "10.5", y "3.0", floor "2" gives
		// "10.5,3.0,2".
		params.put("start", startX + "," + startY + "," + startFloor);
		params.put("stopidtype", "1");
		params.put("stop", targetId);
		params.put("algorithmtype", this.algorithmType);
		params.put("charset", this.charset);

		return buildSignedUrl(params);
	}

	public String getPointToPointUrl(String startFloor, String startX,
			String startY, String targetFloor, String targetX,
			String targetY) {
		if (this.key == null) {
			return "";
		}
		Map<String, String> params = new TreeMap<String, String>();
		params.put("from", this.from);
		params.put("restype", "1");
		params.put("buildingid", this.buildingId);
		params.put("key", this.key);
		params.put("startidtype", "3");
		params.put("start", startX + "," + startY + "," + startFloor);
		params.put("stopidtype", "3");
		// Both ends use idtype "3" here, so start and stop are each coordinate triples.
		params.put("stop", targetX + "," + targetY + "," + targetFloor);
		params.put("algorithmtype", this.algorithmType);
		params.put("charset", this.charset);

		return buildSignedUrl(params);
	}

	public String getPoiToPointUrl(String startId,
			String targetFloor, String targetX, String targetY) {
		if (this.key == null) {
			return "";
		}
		Map<String, String> params = new TreeMap<String, String>();
		params.put("from", this.from);
		params.put("restype", "1");
		params.put("buildingid", this.buildingId);
		params.put("key", this.key);
		params.put("startidtype", "1");
		params.put("start", startId);
		params.put("stopidtype", "3");
		params.put("stop", targetX + "," + targetY + "," + targetFloor);
		params.put("algorithmtype", this.algorithmType);
		params.put("charset", this.charset);

		return buildSignedUrl(params);
	}

}
