// Stands in for the utility class of the ZalvaNia beacon SDK: the device id and the time stamps
// that UploadBeacon stores and uploads.
package com.zalvania.sdk.utils;

import android.content.Context;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getTimeNow() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
    }

    /** Milliseconds of a getTimeNow() stamp; 0 for text in another form. */
    public static long timeStrToMillionSeconds(String time) {
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
