package com.amap.api.im.route;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Common part of the indoor REST requests: the request fields, the API key from the manifest, the
 * app's signing fingerprint and the joining of the parameters.
 */
public class BaseRequest {
	/** Manifest meta-data of the application that holds the AMap API key. */
	static final String KEY_META_DATA = "com.amap.api.v2.apikey";

	protected Context context;
	protected String key;
	protected String from = "android";
	protected String charset = "utf-8";
	protected String buildingId = "";
	protected String version = "";
	protected String algorithmType = "0";

	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The key of the manifest meta-data, or null when the app declares none; every server type
	 * uses the same key.
	 */
	protected String getApiKey(Context context, ServerType serverType) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(KEY_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Same result as getApiKey, so it is null when the manifest has no key or the package cannot
	 * be found.
	 */
	protected String getKey(Context context, ServerType serverType) {
		return getApiKey(context, serverType);
	}

	/**
	 * SHA-1 of the app's first signing certificate as upper-case hex pairs joined by ':', or ""
	 * when the package carries no signature.
	 */
	protected String getSignature(Context context) {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			// Only the first signing certificate is hashed, so a package with several signers gets
			// the fingerprint of the first one.
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				if (sb.length() > 0) {
					sb.append(':');
				}
				// b & 0xFF turns the signed byte into 0..255, so -1 prints as FF. The 20-byte
				// SHA-1 gives 20 pairs and 19 colons, 59 characters.
				sb.append(String.format("%02X", b & 0xFF));
			}
			return sb.toString();
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
			return "";
		}
	}

	/**
	 * index must be within 0..length-1, and the length is kept, e.g. ("ab", 1, 'x') gives "ax".
	 */
	protected String replaceCharAt(String s, int index, char c) {
		return s.substring(0, index) + c + s.substring(index + 1);
	}

	/** "k1=v1&k2=v2" in the map's order with the values as they are: the text that is signed. */
	protected String joinParams(Map<String, String> params) {
		return join(params, false);
	}

	/** The same pairs with the values URL-encoded (UTF-8, as charset says): the query that is sent. */
	protected String buildQuery(Map<String, String> params) {
		return join(params, true);
	}

	/**
	 * A TreeMap iterates in ascending key order, so the signed text is always sorted by key, e.g.
	 * a=1&b=2 whatever order the pairs were put in.
	 */
	protected String getSignParams(TreeMap<String, String> params) {
		return joinParams(params);
	}

	protected String getQueryParams(TreeMap<String, String> params) {
		return buildQuery(params);
	}

	/**
	 * An empty map gives "", and '&' goes only between pairs. Keys are appended unencoded in both
	 * forms.
	 */
	private String join(Map<String, String> params, boolean encode) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(encode ? Uri.encode(e.getValue()) : e.getValue());
		}
		return sb.toString();
	}
}
