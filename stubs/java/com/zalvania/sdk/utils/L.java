// Stands in for the log helper of the ZalvaNia beacon SDK: android.util.Log under one tag.
package com.zalvania.sdk.utils;

import android.util.Log;

public class L {
    private static final String TAG = "ZalvaNiaSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
