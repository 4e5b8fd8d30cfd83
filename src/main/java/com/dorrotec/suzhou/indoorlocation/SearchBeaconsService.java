package com.dorrotec.suzhou.indoorlocation;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.zalvania.sdk.BRTRegion;
import com.zalvania.sdk.BRTThrowable;
import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.callback.ZalvaNiaManagerListener;

import java.util.List;

/**
 * Ranges the museum's beacons while it runs and, when the nearest one belongs to another hall than
 * the last push, opens PushByBeaconActivity with that hall's exhibits. The hall code is the
 * beacon's minor.
 */
public class SearchBeaconsService extends Service implements ZalvaNiaManagerListener {
    private static final BRTRegion MUSEUM_REGION = new BRTRegion(
            "rid", "fda50693-a4e2-4fb1-afcf-c6eb07647825", null, null, null);
    /** The vendor's app key of this app (placeholder until release). */
    private static final String APP_KEY = "00000000000000000000000000000000";

    private MyZalvaNiaManager beaconManager;
    private Handler handler;
    /** Minor of the hall last pushed, -1 when none; ranging results arrive on a worker thread. */
    private volatile int pushedMinor = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        StaticFieldsAndMethods.searchBeaconsService = this;
        handler = new Handler(Looper.getMainLooper());
        beaconManager = MyZalvaNiaManager.getInstance(getApplicationContext());
        beaconManager.registerApp(APP_KEY);
        beaconManager.setRegion(MUSEUM_REGION);
        beaconManager.setZalvaNiaManagerListener(this);
        beaconManager.startService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        beaconManager.startRanging();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        beaconManager.setZalvaNiaManagerListener(null);
        beaconManager.stopService();
        handler.removeCallbacksAndMessages(null);
        StaticFieldsAndMethods.searchBeaconsService = null;
        super.onDestroy();
    }

    @Override
    public void onNewBeacon(ZalvaNia beacon) {
    }

    @Override
    public void onGoneBeacon(ZalvaNia beacon) {
        // Leaving the pushed hall lets the next visit push it again.
        if (beacon.minor == pushedMinor)
            pushedMinor = -1;
    }

    @Override
    public void onUpdateBeacon(List<ZalvaNia> beacons) {
        // Sorted by RSSI, the strongest (nearest) first.
        if (beacons.isEmpty() || beacons.get(0).minor == pushedMinor)
            return;
        final int minor = beacons.get(0).minor;
        pushedMinor = minor;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SearchBeaconsService.this, PushByBeaconActivity.class);
                intent.putExtra("msg", getString(R.string.beacon_push_welcome, String.valueOf(minor)));
                intent.putExtra("displayHallId", String.valueOf(minor));
                // A push while the list is on top replaces its hall (PushByBeaconActivity.onNewIntent).
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onError(BRTThrowable error) {
        Log.e("zx", "SearchBeaconsService " + error.getMessage());
    }
}
