/*
 * Keeps one shared instance that drives BLE beacon scanning through BleService. startService
 * registers mBleReceiver and binds the service, and mBle is available only once onServiceConnected
 * has run. After that, startRanging starts the scan and a background thread that wakes every
 * SCAN_TIME ms to expire old beacons and report the rest. The receiver, on the main thread, and
 * that thread share beaconsFoundInScanCycle, keyed by MAC address. A system Bluetooth receiver
 * stops scanning when the adapter turns off and restarts it when it turns on, unless stopRanging
 * has set isStop.
 */
package com.dorrotec.suzhou.indoorlocation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BRTRegion;
import com.zalvania.sdk.BRTThrowable;
import com.zalvania.sdk.BleService;
import com.zalvania.sdk.IBle;
import com.zalvania.sdk.Utils;
import com.zalvania.sdk.callback.ZalvaNiaManagerListener;
import com.zalvania.sdk.net.BRTHttpRequest;
import com.zalvania.sdk.net.UploadBeacon;
import com.zalvania.sdk.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyZalvaNiaManager {
    /**
     * startRanging scans only while BLE_SUPPORTED_STATUS still equals BLE_STATUS_ABNORMAL. The two
     * negative codes are set by the service's error broadcasts and block any later scan.
     */
    public static final int BLE_NOT_SUPPORTED = -1;
    public static final int BLE_NO_BT_ADAPTER = -2;
    public static final int BLE_STATUS_ABNORMAL = 1;

	/**
	 * A beacon last seen at t=10000 ms is still kept at t=18000, because the difference is 8000
	 * and not more than the limit. At t=18500 it is removed and reported as gone.
	 */
	public static final long EXPIRATION_MILLIS = 8000;

	public static final String tag = "MyZalvaNiaManager";

	private BleService mService;
	private IBle mBle;
	private Handler mHandler;
	private final ServiceConnection mServiceConnection;

	public ZalvaNiaManagerListener mBeaconManagerListener = null;

	private boolean enableBBeacon = false;

	public static final String NAME_SHAREDPREFERENCES = "MyZalvaNiaManager";
	public static final String KEY_APPKEY = "APPKEY";

	private BroadcastReceiver bluetoothBroadcastReceiver;
	/**
	 * This is the sleep between processing passes. It is static and read on every loop, so
	 * setRangingTime takes effect from the next pass.
	 */
	private static long SCAN_TIME = 1000;

	/**
	 * Written by mBleReceiver and read and pruned by the processing thread. The concurrent map
	 * lets the iterator remove entries while new sightings are being put.
	 */
	private final ConcurrentHashMap<String, ZalvaNia> beaconsFoundInScanCycle;
	private boolean mScanning;
	/**
	 * Static, so an error status reached once blocks scanning for every caller. No code in this
	 * class sets it back.
	 */
	public static int BLE_SUPPORTED_STATUS = BLE_STATUS_ABNORMAL;

	private UploadBeacon uploadBeacon;

	private BRTRegion brtRegion;

	private Context mContext;

	/**
	 * Only the context given to the first getInstance call is kept; later calls ignore their
	 * argument.
	 */
	private static MyZalvaNiaManager beaconManager;

	private MyZalvaNiaManager(Context context) {
        mContext = context;
        mServiceConnection = new BRTServiceConnection();
        beaconsFoundInScanCycle = new ConcurrentHashMap<String, ZalvaNia>();
        mHandler = new Handler();
        uploadBeacon = new UploadBeacon(context);
        bluetoothBroadcastReceiver = createBluetoothBroadcastReceiver();
        // This receiver is registered as soon as the singleton is created and stays registered.
        mContext.registerReceiver(bluetoothBroadcastReceiver, new IntentFilter(
                BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Synchronized so two threads calling at the same time cannot each build an instance.
     */
    public static synchronized MyZalvaNiaManager getInstance(Context context) {
        if (beaconManager == null)
            beaconManager = new MyZalvaNiaManager(context);
        return beaconManager;
    }

	private BroadcastReceiver createBluetoothBroadcastReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// With the extra missing, state is -1, which matches neither branch, so nothing
				// happens.
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				if (state == BluetoothAdapter.STATE_OFF) {
					// Both branches post to mHandler, so scanning starts and stops on the thread
					// that created the manager, not in the receiver callback.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							L.i("Bluetooth is OFF: stopping scanning");
                            scanLeDevice(false);
                            beaconsFoundInScanCycle.clear();
                            mScanning = false;

						}
					});
				} else if (state == BluetoothAdapter.STATE_ON) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
                            // isStop is set by stopRanging and is not cleared in this class, so
                            // after a stop a Bluetooth restart does not resume scanning.
                            if (!isStop) {
                                L.i("Bluetooth is ON: start scanning");
                                startRanging();
                            }
						}
					});
				}
			}
		};
	}

	private Thread mProcessThread;

	private void startProcessThread() {
		// A thread still alive keeps running; only when there is none is a new one started.
		if (mProcessThread == null || !mProcessThread.isAlive()) {
			mProcessThread = new Thread(mProcessRunnable);
			mProcessThread.start();
		}
	}

	private void clearProcessThread() {
		// Interrupting the thread makes its sleep throw InterruptedException, which ends the loop.
		// A thread that has already ended is left alone.
		if (mProcessThread != null && mProcessThread.isAlive()) {
			mProcessThread.interrupt();
			mProcessThread = null;
			mScanning = false;
		}
	}

	private Runnable mProcessRunnable = new Runnable() {

		@Override
		public void run() {
			Log.d(tag, "processBeacon thread start");
			try {
				// The flag is checked only between sleeps. After mScanning becomes false, an
				// uninterrupted thread still finishes its current sleep and then exits.
				while (mScanning) {
					Thread.sleep(SCAN_TIME);
					processBeacon();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.d(tag, "processBeacon thread exception");
			}
			Log.d(tag, "processBeacon thread stop");
		}
	};

	// Drops beacons not seen within EXPIRATION_MILLIS and reports the rest sorted by RSSI
	protected void processBeacon() {
		// Checked again because scanning may have stopped while the thread was asleep.
		if (mScanning) {
			Set<Map.Entry<String, ZalvaNia>> beacons = beaconsFoundInScanCycle.entrySet();
			ArrayList<ZalvaNia> beaconsUpdate = new ArrayList<ZalvaNia>();
			Iterator<Map.Entry<String, ZalvaNia>> iterator = beacons.iterator();
			Long currentTimeMillis = System.currentTimeMillis();
			while (iterator.hasNext()) {
				Map.Entry<String, ZalvaNia> entry = iterator.next();
				ZalvaNia tempBeacon = entry.getValue();
				Long millsTime = tempBeacon.getMillsTime();
				if (currentTimeMillis - millsTime > EXPIRATION_MILLIS) {
					iterator.remove();
					if (mBeaconManagerListener != null) {
						mBeaconManagerListener.onGoneBeacon(tempBeacon);
					}
				} else {
					// Beacons that are still valid go into a new list, so the listener gets its
					// own list each pass. When every beacon has expired, that list is empty but
					// onUpdateBeacon is still called.
					beaconsUpdate.add(tempBeacon);
				}
			}
			
			Collections.sort(beaconsUpdate, Utils.BEACON_RSSI_COMPARATOR);
			
			if (mBeaconManagerListener != null) {
				mBeaconManagerListener.onUpdateBeacon(beaconsUpdate);
			}
		}
	}

	/**
	 * Receives BleService broadcasts for the actions in BleService.getIntentFilter; it is
	 * registered in startService and unregistered in stopService.
	 */
	private final BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			switch (action) {
			case "com.brtbeaconsdk.sdk.ble.device_found":
				Bundle bundle = intent.getExtras();
				BluetoothDevice btDevice = bundle.getParcelable("DEVICE");
				int rssi = bundle.getInt("RSSI");
				byte[] scanRecord = bundle.getByteArray("SCAN_RECORD");
				// Scan records that Utils cannot read as a beacon give null and are ignored.
				ZalvaNia beacon = Utils.beaconFromLeScan(btDevice, rssi, scanRecord);
				if (beacon != null) {
                    // When a region is set, beacons outside it are skipped before they are stored
                    // or timestamped, so they never raise onNewBeacon.
                    if (brtRegion != null
                            && !Utils.isBeaconInRegion(beacon, brtRegion)) {
                        Log.i("zx", Utils.isBeaconInRegion(beacon,
                                brtRegion) + "");
                        break;
                    }
					long now = System.currentTimeMillis();
					// This timestamp is what processBeacon compares against EXPIRATION_MILLIS.
					beacon.setMillsTime(now);
					// onNewBeacon fires only for a MAC address not already in the map. An expired
					// beacon has been removed, so when it shows up again it is reported as new.
					if (!beaconsFoundInScanCycle.containsKey(beacon.getMacAddress())) {
						if (mBeaconManagerListener != null) {
							mBeaconManagerListener.onNewBeacon(beacon);
						}
					}
					beaconsFoundInScanCycle.put(beacon.getMacAddress(), beacon);
				}
				break;
			case "com.brtbeaconsdk.sdk.ble.not_supported":
                // From here on, startRanging refuses to scan and reports error -4.
                BLE_SUPPORTED_STATUS = BLE_NOT_SUPPORTED;
				Log.e(MyZalvaNiaManager.tag, "Ble not support");
				if (mBeaconManagerListener != null) {
					mBeaconManagerListener.onError(new BRTThrowable("该设备不支持BLE", BLE_NOT_SUPPORTED));
                }
				break;
			case "com.brtbeaconsdk.sdk.ble.no_bt_adapter":
                BLE_SUPPORTED_STATUS = BLE_NO_BT_ADAPTER;
				Log.e(MyZalvaNiaManager.tag, "No bluetooth adapter");
				if (mBeaconManagerListener != null) {
					mBeaconManagerListener.onError(new BRTThrowable("蓝牙未打开", BLE_NO_BT_ADAPTER));
				}
				break;
			default:
				break;
			}
		}
	};

    boolean isStop = false;

	private void scanLeDevice(final boolean enable) {
		// Without a bound service this only reports error -3, and that applies to stop requests as
		// well.
		if (getIBle() == null) {
			Log.e(tag, "scanLeDevice:ZalvaNiaService服务未开启，请先调用startService方法");
			if (mBeaconManagerListener != null) {
				mBeaconManagerListener.onError(new BRTThrowable("ZalvaNiaService服务未开启，请先调用startService方法", -3));
			}
		} else {
			if (enable) {
				// The flag is set before the thread starts because its loop tests mScanning at
				// once. Set it later and the thread could exit right away.
				mScanning = true;
				if (mBle != null) {
					startProcessThread();
					mBle.startScan();
				}
			} else {
				mScanning = false;
				if (mBle != null) {
					clearProcessThread();
					mBle.stopScan();
					// Clearing on stop means every beacon is reported through onNewBeacon again on
					// the next start.
					beaconsFoundInScanCycle.clear();
				}
			}
		}
	}

	public IBle getIBle() {
		return mBle;
	}

	public boolean hasBluetoothle() {
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

	public boolean isBluetoothEnabled() {
		// Returns false until the service connection has supplied mBle.
		return mBle != null ? mBle.adapterEnabled() : false;
	}

	/**
	 * Binding is asynchronous, so mBle is still null right after this returns. startRanging allows
	 * for that with its delayed retry.
	 */
	public void startService() {
		mContext.registerReceiver(mBleReceiver, BleService.getIntentFilter());
		Intent bindIntent = new Intent(mContext, BleService.class);
		mContext.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

	/**
	 * This unregisters the BLE receiver, so calling it twice, or calling it before startService,
	 * throws IllegalArgumentException.
	 */
	public void stopService() {
		mContext.unregisterReceiver(mBleReceiver);
		stopRanging();
		// stopRanging runs before unbinding, while mBle is still set, so the scan and the
		// processing thread are actually stopped.
		mContext.unbindService(mServiceConnection);
		Intent bindIntent = new Intent(mContext, BleService.class);
		mContext.stopService(bindIntent);
    }

	public void setRegion(BRTRegion region) {
		brtRegion = region;
    }

	public void setRangingTime(long time) {
		// Static, so the new interval applies to scanning on the shared instance.
		SCAN_TIME = time;
    }

	public void setEnableBBeacon(boolean enable) {
		enableBBeacon = enable;
	}

	public void startRanging() {
		if (getIBle() == null) {
			// The service may still be binding; retry once after a short delay
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getIBle() == null) {
						Log.e(tag, "startRanging:ZalvaNiaService服务未开启，请先调用startService方法");
						if (mBeaconManagerListener != null) {
							mBeaconManagerListener.onError(new BRTThrowable("ZalvaNiaService服务未开启，请先调用startService方法", -3));
						}
					} else {
                        // Same status check as the immediate branch below, run after the 500 ms
                        // wait.
                        if (BLE_SUPPORTED_STATUS != BLE_STATUS_ABNORMAL) {
							Log.e(tag, "扫描失败，Error：BLE_SUPPORTED_STATUS=" + BLE_SUPPORTED_STATUS);
							if (mBeaconManagerListener != null) {
								mBeaconManagerListener.onError(new BRTThrowable("扫描异常", -4));
							}
						} else {
							scanLeDevice(true);
						}
					}
				}
			}, 500);
		} else {
            if (BLE_SUPPORTED_STATUS != BLE_STATUS_ABNORMAL) {
				Log.e(tag, "扫描失败，Error：BLE_SUPPORTED_STATUS=" + BLE_SUPPORTED_STATUS);
				if (mBeaconManagerListener != null) {
					mBeaconManagerListener.onError(new BRTThrowable("扫描异常", -4));
				}
			} else {
				scanLeDevice(true);
			}
		}
	}

	public void stopRanging() {
		if (getIBle() == null) {
			Log.e(tag, "ZalvaNiaService服务未开启，请先调用startService方法");
			if (mBeaconManagerListener != null) {
				mBeaconManagerListener.onError(new BRTThrowable("ZalvaNiaService服务未开启，请先调用startService方法", -3));
			}
		} else {
            // Set before stopping so a later Bluetooth-on broadcast will not restart scanning.
            isStop = true;
            scanLeDevice(false);
        }
	}

	public void setZalvaNiaManagerListener(ZalvaNiaManagerListener l) {
		this.mBeaconManagerListener = l;
	}

	private class BRTServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			Log.d(tag, "onServiceConnected");
			try {
				// If the binder is not a BleService.LocalBinder, the cast throws and is caught,
				// and mService keeps its previous value.
				mService = ((BleService.LocalBinder) rawBinder).getService();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mService != null) {
				mBle = mService.getBle();
			}
			// A disabled adapter is only reported; mBle stays set, so ranging can still be
			// attempted later.
			if (mBle != null && !mBle.adapterEnabled()) {
				if (mBeaconManagerListener != null) {
					mBeaconManagerListener.onError(new BRTThrowable("蓝牙未打开，请检查设备蓝牙是否开启", -1));
				}
				L.e("蓝牙未开启");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.e(tag, "onServiceDisconnected");
			// Only mService is cleared. mBle keeps its last reference, so getIBle still returns
			// non-null after a disconnect.
			mService = null;
		}
	}

	/**
	 * checkKey runs on another thread, and the key is saved right away whatever that check later
	 * returns.
	 */
	public void registerApp(String appkey) {
		checkKey(appkey);
		setAppKey(appkey);
	}

	public String getAppKey() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(NAME_SHAREDPREFERENCES, Context.MODE_PRIVATE);
		// Returns null if registerApp has never been called.
		String appkey = sharedPreferences.getString(KEY_APPKEY, null);
		return appkey;
	}

	private void setAppKey(String string) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(NAME_SHAREDPREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(KEY_APPKEY, string);
		// commit writes synchronously, so getAppKey sees the new value as soon as this returns.
		edit.commit();
	}

	private void checkKey(final String appkey) {
		// Each call creates its own single-thread executor to run the request off the calling
		// thread.
		ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
		singleThreadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				BRTHttpRequest brtHttpRequest = new BRTHttpRequest(mContext.getApplicationContext());
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// The base URL can be overridden with the system property "suzhou.beacon.url".
				String requestHttpPost = brtHttpRequest.requestHttpPost(System.getProperty("suzhou.beacon.url", "https://sdk.zalvania.com") + "/rest/analyse/checkKey", params);
				try {
					if (requestHttpPost != null) {
						JSONObject jsonObject = new JSONObject(requestHttpPost);
						int code = 0;
						// A missing or null "code" counts as 0, which takes the failure branch. If
						// "title" is also missing, getString throws JSONException, which is caught
						// below.
						if (!jsonObject.isNull("code")) {
							code = jsonObject.getInt("code");
						}
						L.i("checkKey:Code " + code);
						// The outcome is sent to mHandler: what=1 for code 200 or a failed
						// request, and what=2 with the server's title for any other code.
						if (200 == code) {
							mHandler.sendMessage(mHandler.obtainMessage(1, "checkKey:Code 200"));
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(2, jsonObject.getString("title")));
						}
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(1, "checkKey:The request failed"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
	}
}
