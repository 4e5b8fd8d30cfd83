/*
 * Shows a notification the first time each nearby beacon comes close, and tapping it opens the
 * detail screen for that beacon. onCreate builds the manager and its ranging listener. onStart
 * checks for BLE and asks the user to turn Bluetooth on if it is off. connectToService starts
 * ranging once the service is ready, and it is reached either directly or through
 * onActivityResult. Discoveries are handled on the UI thread, where the list of minors already
 * seen limits each beacon to one notification per activity instance.
 */
package com.dorrotec.suzhou.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.ZalvaNiaManager;
import com.zalvania.sdk.BRTRegion;
import com.zalvania.sdk.RangingListener;
import com.zalvania.sdk.ServiceReadyCallback;
import com.zalvania.sdk.Utils;
import com.zalvania.sdk.service.RangingResult;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.basicshow.CollectiopnDetailActivity;

import java.util.ArrayList;

public class BluetoothPushActivity extends Activity {
	/**
	 * Region passed to both startRanging and stopRanging; it sets only the UUID and passes null
	 * for the remaining three fields.
	 */
	private static final BRTRegion ALL_BRIGHT_BEACONS_REGION = new BRTRegion(
			"rid", "fda50693-a4e2-4fb1-afcf-c6eb07647825", null, null, null);

	private ZalvaNiaManager beaconManager;
	/**
	 * Minor values already notified; entries are only added, never removed, so a beacon is
	 * announced at most once while this activity lives.
	 */
	private ArrayList<Integer> iBeaconMac = new ArrayList<Integer>();
	private TextView textview = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp);

		textview = (TextView) findViewById(R.id.textView2);

		beaconManager = new ZalvaNiaManager(this);
		// 设置监听Beacon Callback
		beaconManager.setRangingListener(new RangingListener() {
			@Override
			// 发现Beacon
			public void onBeaconsDiscovered(final RangingResult rangingResult) {
				// The SDK callback is posted to the UI thread because it updates the TextView, and
				// this keeps every access to the list on a single thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (rangingResult.beacons.size() == 0)
							return;
						// Only the first beacon of each result is checked; other beacons in the
						// same result are ignored until they come first.
						final ZalvaNia beacon = rangingResult.beacons.get(0);
						// A beacon whose computed accuracy is 2.5 is skipped here, and it may pass
						// on a later result once the value drops to 2 or less.
						if ( (float)Utils.computeAccuracy(beacon) <= 2){
						if(!iBeaconMac.contains(beacon.minor)) {
							iBeaconMac.add(beacon.minor);
							textview.setText(textview.getText() + "\n" + beacon.minor);
							Intent updateIntent = new Intent(BluetoothPushActivity.this, CollectiopnDetailActivity.class);
							// The minor is sent as a string extra, so minor 7 becomes "7" under
							// "guid".
							updateIntent.putExtra("guid",String.valueOf(beacon.minor));
							// The minor is used as the request code so each beacon gets its own
							// PendingIntent; with FLAG_UPDATE_CURRENT a shared code would
							// overwrite the "guid" extra of an earlier notification.
							PendingIntent updatePendingIntent = PendingIntent.getActivity(BluetoothPushActivity.this,
									beacon.minor, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

							NotificationCompat.Builder mBuilder =
									new NotificationCompat.Builder(BluetoothPushActivity.this);
							mBuilder.setContentTitle("附近的展品").setContentText("点击查看详情")
									.setContentIntent(updatePendingIntent).setTicker("文物推送")
									.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
									.setAutoCancel(true).setOngoing(false)
									.setDefaults(Notification.DEFAULT_ALL)
									.setSmallIcon(R.drawable.ic_launcher);
							Notification notification = mBuilder.build();

							NotificationManager mNotificationManager = (NotificationManager) BluetoothPushActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
							// 将信息通过notify方法传递给系统，由它去发送通知栏通知。
							mNotificationManager.notify(beacon.minor, notification);
						}
						}
					}
				});
			}

		});

	}

	@Override
	protected void onStart() {
		super.onStart();

		// 检查设备是否可以使用蓝牙
		if (!beaconManager.hasBluetoothle()) {
			Log.e("swkj","该设备没有BLE,不支持本软件.");
		} else if (!beaconManager.isBluetoothEnabled()) {
			// 请求打开蓝牙
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// 1234 is the request code that onActivityResult checks before it resumes connecting.
			startActivityForResult(enableBtIntent, 1234);
		} else {
			connectToService();
		}
	}

	private void connectToService() {
		beaconManager.connect(new ServiceReadyCallback() {
			@Override
			public void onServiceReady() {
				try {
					// 开始监听附近的Beacons
					beaconManager.startRanging(ALL_BRIGHT_BEACONS_REGION);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with any other request code fall straight through to the superclass.
		if (requestCode == 1234) {
			if (resultCode == RESULT_OK) {
				connectToService();
			} else {
				Toast.makeText(this, "设备蓝牙未打开", Toast.LENGTH_LONG).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// 停止监听beacons.
		try {
			// Ranging is stopped first, while the manager is still connected, and the disconnect
			// follows.
			beaconManager.stopRanging(ALL_BRIGHT_BEACONS_REGION);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		beaconManager.disconnect();
		super.onDestroy();
	}
}
