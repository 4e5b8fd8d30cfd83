package com.dorrotec.suzhou;

import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

/**
 * The host's phone: the app's own application (robolectric.properties names this one), on a phone
 * that reports an IMEI from the start, as a real one does; Robolectric's reports none.
 */
public class HostPhone extends com.dorrotec.suzhou.common.SuZhouMuseumApplication {
    @Override
    public void onCreate() {
        // The id is set before super.onCreate() so the application's own start already reads it.
        shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setDeviceId(AppHost.DEVICE_ID);
        super.onCreate();
    }
}
