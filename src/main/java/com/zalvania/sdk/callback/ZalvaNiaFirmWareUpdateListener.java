/*
 * Callback for firmware update, receiving progress as a progress and count pair, and errors.
 */
package com.zalvania.sdk.callback;

import com.zalvania.sdk.BRTThrowable;

/**
 * 此类用于ibeacon固件升级的callback函数
 */
public interface ZalvaNiaFirmWareUpdateListener {

    void onProgress(int progress, int count);

    void onError(BRTThrowable error);

}
