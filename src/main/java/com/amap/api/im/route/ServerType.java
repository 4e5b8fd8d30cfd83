/*
 * Selects which host and path set UrlBuilder uses for request URLs.
 */
package com.amap.api.im.route;

public enum  ServerType {
    LBS, LBS_TEST, SDK, SDK_TEST,
}
