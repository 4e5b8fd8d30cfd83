// Stands in for the older manager API of the ZalvaNia beacon SDK (connect, ranging per region).
// It binds BleService, reads the service's device_found broadcasts with Utils.beaconFromLeScan and,
// once a second on the main thread, reports each ranged region's beacons, strongest signal first.
package com.zalvania.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.zalvania.sdk.service.RangingResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps one latest sighting per MAC address, written by the receiver and read by the ranging tick,
 * both on the main thread. connect must bind the service first: until then startRanging and
 * stopRanging throw RemoteException. Each tick drops beacons not heard for over eight seconds,
 * then reports one sorted RangingResult for every ranged region, even an empty one. It reschedules
 * itself until the last region is stopped or disconnect runs.
 */
public class ZalvaNiaManager {
    private static final long RANGING_PERIOD_MILLIS = 1000;
    /** A beacon not heard for longer than this leaves the results. */
    private static final long EXPIRATION_MILLIS = 8000;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, ZalvaNia> mBeacons = new HashMap<String, ZalvaNia>();
    private final List<BRTRegion> mRegions = new ArrayList<BRTRegion>();
    private RangingListener mRangingListener;
    private ServiceReadyCallback mServiceReadyCallback;
    private BleService mService;
    private boolean mBound;

    public ZalvaNiaManager(Context context) {
        mContext = context;
    }

    public void setRangingListener(RangingListener listener) {
        mRangingListener = listener;
    }

    public boolean hasBluetoothle() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void connect(ServiceReadyCallback callback) {
        mServiceReadyCallback = callback;
        if (mBound) {
            if (mService != null) {
                callback.onServiceReady();
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, BleService.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, BleService.getIntentFilter());
        }
        mBound = mContext.bindService(new Intent(mContext, BleService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    public void startRanging(BRTRegion region) throws RemoteException {
        if (mService == null) {
            throw new RemoteException("BleService is not connected");
        }
        if (!mRegions.contains(region)) {
            mRegions.add(region);
        }
        mService.getBle().startScan();
        mHandler.removeCallbacks(mRanging);
        mHandler.postDelayed(mRanging, RANGING_PERIOD_MILLIS);
    }

    public void stopRanging(BRTRegion region) throws RemoteException {
        if (mService == null) {
            throw new RemoteException("BleService is not connected");
        }
        mRegions.remove(region);
        if (mRegions.isEmpty()) {
            mService.getBle().stopScan();
            mHandler.removeCallbacks(mRanging);
            mBeacons.clear();
        }
    }

    public void disconnect() {
        if (!mBound) {
            return;
        }
        if (mService != null) {
            mService.getBle().stopScan();
        }
        mHandler.removeCallbacks(mRanging);
        mRegions.clear();
        mBeacons.clear();
        mContext.unregisterReceiver(mReceiver);
        mContext.unbindService(mConnection);
        mService = null;
        mBound = false;
    }

    private final Runnable mRanging = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            for (Iterator<ZalvaNia> it = mBeacons.values().iterator(); it.hasNext(); ) {
                if (now - it.next().getMillsTime() > EXPIRATION_MILLIS) {
                    it.remove();
                }
            }
            for (BRTRegion region : new ArrayList<BRTRegion>(mRegions)) {
                List<ZalvaNia> inRegion = new ArrayList<ZalvaNia>();
                for (ZalvaNia beacon : mBeacons.values()) {
                    if (Utils.isBeaconInRegion(beacon, region)) {
                        inRegion.add(beacon);
                    }
                }
                Collections.sort(inRegion, Utils.BEACON_RSSI_COMPARATOR);
                if (mRangingListener != null) {
                    mRangingListener.onBeaconsDiscovered(new RangingResult(inRegion));
                }
            }
            mHandler.postDelayed(this, RANGING_PERIOD_MILLIS);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!BleService.BLE_DEVICE_FOUND.equals(intent.getAction())) {
                return;
            }
            BluetoothDevice device = intent.getParcelableExtra(BleService.EXTRA_DEVICE);
            ZalvaNia beacon = Utils.beaconFromLeScan(device, intent.getIntExtra(BleService.EXTRA_RSSI, 0),
                    intent.getByteArrayExtra(BleService.EXTRA_SCAN_RECORD));
            if (beacon != null) {
                beacon.setMillsTime(System.currentTimeMillis());
                mBeacons.put(beacon.getMacAddress(), beacon);
            }
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((BleService.LocalBinder) binder).getService();
            if (mServiceReadyCallback != null) {
                mServiceReadyCallback.onServiceReady();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };
}
