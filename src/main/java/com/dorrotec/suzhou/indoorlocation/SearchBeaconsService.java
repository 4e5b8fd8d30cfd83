package com.dorrotec.suzhou.indoorlocation;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.common.SuZhouMuseumApplication;
import com.google.gson.reflect.TypeToken;
import com.zalvania.sdk.BRTRegion;
import com.zalvania.sdk.BRTThrowable;
import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.callback.ZalvaNiaManagerListener;

import java.util.List;

/**
 * Ranges the museum's beacons while it runs. When another beacon becomes the nearest, its hall is
 * looked up (GetBluetoothPosition, as MapActivity does) and, if that hall differs from the last
 * push, PushByBeaconActivity opens with the hall's exhibits.
 */
public class SearchBeaconsService extends Service implements ZalvaNiaManagerListener {
    private static final BRTRegion MUSEUM_REGION = new BRTRegion(
            "rid", "fda50693-a4e2-4fb1-afcf-c6eb07647825", null, null, null);
    /** The vendor's app key of this app (placeholder until release). */
    private static final String APP_KEY = "00000000000000000000000000000000";

    private MyZalvaNiaManager beaconManager;
    private Handler handler;
    /** Minor of the nearest beacon, -1 when none; ranging results arrive on a worker thread. */
    private volatile int nearestMinor = -1;
    /** Hall code of the last push, null when none. */
    private String pushedHall;

    /** The part of GetBluetoothPosition's answer read here. */
    private static class BluetoothPosition {
        String HallCode;
        String McrName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here and cleared in onDestroy, so the static field is non-null only while the
        // service lives.
        StaticFieldsAndMethods.searchBeaconsService = this;
        // Ranging callbacks arrive on a worker thread; pushedHall and the requests are only
        // touched through this main-thread handler.
        handler = new Handler(Looper.getMainLooper());
        beaconManager = MyZalvaNiaManager.getInstance(getApplicationContext());
        beaconManager.registerApp(APP_KEY);
        beaconManager.setRegion(MUSEUM_REGION);
        beaconManager.setZalvaNiaManagerListener(this);
        // Only the service starts here; ranging begins in onStartCommand.
        beaconManager.startService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        beaconManager.startRanging();
        // Sticky: after the system kills the service it is restarted, and onStartCommand starts
        // ranging again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The listener is cleared before stopping, so no ranging callback arrives during teardown.
        beaconManager.setZalvaNiaManagerListener(null);
        beaconManager.stopService();
        // Queued posts are dropped and the lookups tagged with this service are cancelled, so no
        // push follows destruction.
        handler.removeCallbacksAndMessages(null);
        ((SuZhouMuseumApplication) getApplication()).getRequestQueue().cancelAll(this);
        StaticFieldsAndMethods.searchBeaconsService = null;
        super.onDestroy();
    }

    @Override
    public void onNewBeacon(ZalvaNia beacon) {
    }

    @Override
    public void onGoneBeacon(ZalvaNia beacon) {
        // Leaving the pushed hall lets the next visit push it again.
        if (beacon.minor == nearestMinor) {
            // Resetting the minor makes the same beacon count as new when it returns.
            nearestMinor = -1;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pushedHall = null;
                }
            });
        }
    }

    @Override
    public void onUpdateBeacon(List<ZalvaNia> beacons) {
        // Sorted by RSSI, the strongest (nearest) first.
        if (beacons.isEmpty() || beacons.get(0).minor == nearestMinor)
            return;
        // Lookups happen only when the nearest beacon changes, not on every ranging update.
        final int minor = beacons.get(0).minor;
        // Written on the worker thread; volatile makes it visible to the next callback.
        nearestMinor = minor;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The beacon's minor is sent as the guid.
                StringRequest request = new StringRequest(Tools_Information.servicesURL + "GetBluetoothPosition?guid=" + minor,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // A reply that fails to parse gives null, which push ignores.
                                push(StaticFieldsAndMethods.parseJson(Tools_WebConnection.stringToJson(response), new TypeToken<BluetoothPosition>() {
                                }));
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("zx", "GetBluetoothPosition " + error);
                    }
                });
                // The tag lets onDestroy cancel every lookup this service started.
                request.setTag(SearchBeaconsService.this);
                ((SuZhouMuseumApplication) getApplication()).getRequestQueue().add(request);
            }
        });
    }

    private void push(BluetoothPosition position) {
        // A hall the same as the last push is skipped, so moving among one hall's beacons pushes
        // only once.
        if (position == null || position.HallCode == null || position.HallCode.equals(pushedHall))
            return;
        pushedHall = position.HallCode;
        Intent intent = new Intent(this, PushByBeaconActivity.class);
        // An empty or missing name shows the welcome text instead.
        intent.putExtra("msg", position.McrName == null || position.McrName.equals("")
                ? getString(R.string.beacon_push_welcome) : position.McrName);
        intent.putExtra("displayHallId", position.HallCode);
        // A push while the list is on top replaces its hall (PushByBeaconActivity.onNewIntent).
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK.
        startActivity(intent);
    }

    @Override
    public void onError(BRTThrowable error) {
        Log.e("zx", "SearchBeaconsService " + error.getMessage());
    }
}
