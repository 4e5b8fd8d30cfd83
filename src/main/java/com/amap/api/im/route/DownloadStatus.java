/*
 * The states a download moves through: waiting, processing, complete.
 */
package com.amap.api.im.route;

public enum DownloadStatus {
    WAITING, 
    PROCESSING, 
    COMPLETE
}
