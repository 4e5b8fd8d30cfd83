/*
 * Tells DataFetcher whether a fetch is a map download or route request.
 */
package com.amap.api.im.route;

public enum TaskType {
    RENDER, ROUTE_PLANNING;
}
