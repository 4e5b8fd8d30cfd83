/*
 * Builds the GET URL for a building's indoor map data, choosing host and path by the static
 * serverType. The two SDK server types get a fixed query with an MD5 sign over the building ID.
 * The other types get a query built from name-sorted parameters, plus an scode digest over the app
 * signature, package name, a timestamp and those parameters. The key, context, building ID,
 * version and source field come from BaseRequest.
 */
package com.amap.api.im.route;

import android.content.Context;

import com.amap.api.im.util.IMLog;
import com.amap.api.im.util.IMUtils;

import java.util.TreeMap;

public class UrlBuilder extends BaseRequest {

    public UrlBuilder(Context context) {
        this.context = context;
        // The key is chosen once, for the serverType current at construction; changing serverType
        // later does not refresh it.
        key = getKey(context, serverType);
    }

    /**
     * Static, so it applies to every builder.
     */
    protected static ServerType serverType = ServerType.LBS;
    private String serviceType = "sdk";
    /**
     * Can be overridden by the suzhou.amap.url system property.
     */
    private final String lbsHost = System.getProperty("suzhou.amap.url", "http://restapi.amap.com");
    private final String lbsPath = "/v3/indoor/indoormaps";
    private final String lbsTestHost = "http://203.0.113.10:8099";
    private final String lbsTestPath = "/v3/indoor/indoormaps";
    private final String sdkHost = "http://indoor.amap.com";
    private final String sdkPath = "/ws/mapapi/indoor_maps";
    private final String sdkTestHost = "http://203.0.113.20";
    private final String sdkTestPath = "/ws/mapapi/indoor_maps";

    /**
     * Returns an empty string for a null type.
     */
    private String getBaseUrl(ServerType type) {
        String base = "";
        if (type == ServerType.LBS) {
            base = lbsHost + lbsPath;
        } else if (type == ServerType.LBS_TEST) {
            base = lbsTestHost + lbsTestPath;
        } else if (type == ServerType.SDK) {
            base = sdkHost + sdkPath;
        } else if (type == ServerType.SDK_TEST) {
            base = sdkTestHost + sdkTestPath;
        }
        return base;
    }

    /**
     * The SDK query always asks for version 0, all floors and binary output, ignoring the version
     * set on the builder.
     */
    private String buildSdkUrl(ServerType type) {
        String url = getBaseUrl(type) + "?";
        url = url + "from=indoor_service_test";
        url += "&poiid=" + buildingId;
        url += "&servicetype=" + "sdk";
        url += "&output=bin";
        String code = "autonavi" + buildingId + "@SIGN_SECRET_PLACEHOLDER";
        // The sign is the upper-case MD5 of the building ID wrapped in fixed prefix and suffix
        // text.
        url += "&sign=" + IMUtils.getMd5StandardString(code).toUpperCase();
        url += "&version=0";
        url += "&channel=autonavi";
        url += "&allfloors=true";
        return url;
    }

    public String buildUrl() {
        return (serverType != ServerType.SDK && serverType != ServerType.SDK_TEST)
                ? buildWholeUrl(serverType) : buildSdkUrl(serverType);
    }

    /**
     * get url for networking
     * return wholeURLStr
     */
    public String buildWholeUrl(ServerType type) {
        // Without a key no URL is produced, so callers receive null.
        if (key == null) {
            return null;
        }
        String wholeURLStr = "";
        // TreeMap keeps the parameters sorted by name, so any iteration over them runs in the
        // order from, key, poiid, servicetype, version.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("from", from);
        treeMap.put("key", key);
        treeMap.put("poiid", buildingId);
        treeMap.put("servicetype", serviceType);
        treeMap.put("version", version);
        // The package name is appended after a colon, so the digest covers signature, package,
        // time and parameters.
        String signatureStr = getSignature(context)
                + ":" + context.getPackageName();
        String paramsStr = getSignParams(treeMap);
        String ts = String.valueOf(System.currentTimeMillis());
        // ts is passed through replaceCharAt at its second-to-last index. timeStamp below then
        // drops the last three characters, so a 13-digit millisecond value leaves 10 digits for
        // the digest, while the full ts is still sent in the query.
        ts = replaceCharAt(ts, ts.length() - 2, '1');
        // scode = md5(signature + ":" + timestamp + ":" + params)
        String timeStamp = ts.substring(0, ts.length() - 3);
        String scode = IMUtils.getMd5StandardString(signatureStr
                + ":" + timeStamp + ":" + paramsStr).toLowerCase();
        StringBuffer wholeParamsStr = new StringBuffer(getQueryParams(treeMap));
        wholeURLStr = getBaseUrl(type) + "?" + wholeParamsStr.append("&scode="
                + scode).append("&ts=" + ts).toString();
        System.out.println(wholeURLStr);
        IMLog.logd("#######wholeURLStr:" + wholeURLStr);
        return wholeURLStr;
    }
}
