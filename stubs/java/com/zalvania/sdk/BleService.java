// Stands in for the BLE scan service of the ZalvaNia beacon SDK. There is no radio here: a host
// hands each advertisement to onLeScan(mac, rssi, scanRecord), and while a scan is on the service
// broadcasts it as the SDK's device_found action; the managers read it with Utils.beaconFromLeScan.
package com.zalvania.sdk;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

public class BleService extends Service {
    public static final String BLE_DEVICE_FOUND = "com.brtbeaconsdk.sdk.ble.device_found";
    public static final String BLE_NOT_SUPPORTED = "com.brtbeaconsdk.sdk.ble.not_supported";
    public static final String BLE_NO_BT_ADAPTER = "com.brtbeaconsdk.sdk.ble.no_bt_adapter";
    public static final String EXTRA_DEVICE = "DEVICE";
    public static final String EXTRA_RSSI = "RSSI";
    public static final String EXTRA_SCAN_RECORD = "SCAN_RECORD";

    private final IBinder mBinder = new LocalBinder();
    private boolean mScanning;

    private final IBle mBle = new IBle() {
        @Override
        public void startScan() {
            mScanning = true;
        }

        @Override
        public void stopScan() {
            mScanning = false;
        }

        @Override
        public boolean adapterEnabled() {
            BluetoothAdapter adapter = adapter();
            return adapter != null && adapter.isEnabled();
        }
    };

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(BLE_DEVICE_FOUND);
        filter.addAction(BLE_NOT_SUPPORTED);
        filter.addAction(BLE_NO_BT_ADAPTER);
        return filter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            sendBroadcast(new Intent(BLE_NOT_SUPPORTED).setPackage(getPackageName()));
        } else if (adapter() == null) {
            sendBroadcast(new Intent(BLE_NO_BT_ADAPTER).setPackage(getPackageName()));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public IBle getBle() {
        return mBle;
    }

    /**
     * The radio's scan callback: one advertisement heard from the device with this MAC address.
     * Heard only while a scan is on and the Bluetooth adapter is enabled.
     */
    public void onLeScan(String mac, int rssi, byte[] scanRecord) {
        if (!mScanning || !mBle.adapterEnabled()) {
            return;
        }
        sendBroadcast(new Intent(BLE_DEVICE_FOUND).setPackage(getPackageName())
                .putExtra(EXTRA_DEVICE, adapter().getRemoteDevice(mac))
                .putExtra(EXTRA_RSSI, rssi)
                .putExtra(EXTRA_SCAN_RECORD, scanRecord));
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
    }
}
