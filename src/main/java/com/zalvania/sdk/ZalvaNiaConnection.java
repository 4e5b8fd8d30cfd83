/*
 * Runs one Bluetooth LE session with a configurable beacon. It connects through an IBle, works out
 * the firmware generation from the discovered characteristics, and authenticates with a
 * 32-hex-digit app key. It then reads, rewrites or reflashes the beacon's settings. Every request
 * is asynchronous: it goes out through IBle, and the result comes back as a broadcast to
 * mBleReceiver, which filters on the device address and advances whichever queue is active
 * (toFetch, toFetchV3 or toFetchWriteV3). The flags hasReadBeacon, hasWriteBeacon, needReadBeacon
 * and hasCheckAppKey decide where each reply is routed, so only one read pass or write pass should
 * run at a time. Written values are staged in tempConfig and copied into the ZalvaNia model only
 * when the device acknowledges them, while read values are parsed straight into the model.
 */
package com.zalvania.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvania.sdk.callback.ZalvaNiaConnectionListener;
import com.zalvania.sdk.callback.ZalvaNiaFirmWareUpdateListener;
import com.zalvania.sdk.callback.ZalvaNiaUpdateListener;
import com.zalvania.sdk.callback.WriteCallback;
import com.zalvania.sdk.net.BRTHttpRequest;
import com.zalvania.sdk.utils.BRTBeacons;
import com.zalvania.sdk.utils.EddyStone;
import com.zalvania.sdk.utils.L;
import com.zalvania.sdk.utils.StorageUtils;
import com.zalvania.sdk.utils.Util;
import com.zalvania.sdk.utils.UtilFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config field holding -10000 means "leave unchanged". Each writer either skips that field or
 * fills it from the current model and records the filled value in tempConfig, so the
 * acknowledgement handler copies back the value that was actually sent.
 */
@SuppressLint("DefaultLocale")
public class ZalvaNiaConnection {

	/**
	 * May be null; every use of this field checks for null before calling it.
	 */
	private ZalvaNiaConnectionListener mListener;

	private Context mContext;

	/**
	 * Model that initBeacon and updateBeacon update in place; the same instance is handed back
	 * through onBeaconRead and onBeaconWrite.
	 */
	private ZalvaNia mBeacon;
	/**
	 * Starts true when the beacon's device mode is 0, so no key exchange is needed. Otherwise it
	 * becomes true only when the device accepts the key: by a successful GATT write for V1/V2, or
	 * by a message-3 notification for V3.
	 */
	private boolean mAuthentication;
	/**
	 * Set only by connected(), after services have been classified into a known version, not when
	 * the GATT link itself comes up.
	 */
	private boolean mConnected;
	/**
	 * Keeps registerReceiver and unregisterReceiver paired, so the receiver is never registered
	 * twice or unregistered when absent.
	 */
	private boolean mRegisterReceiver;

	/**
	 * Every IBle request is addressed with this, and broadcasts for any other address are dropped
	 * by the receiver.
	 */
	private String mDeviceAddress;

	/**
	 * V1/V2 characteristics still to be read; one entry is consumed per read completion.
	 */
	private LinkedList<BleGattCharacteristic> toFetch;
	/**
	 * V3 message IDs still to be requested; one is consumed per notification received.
	 */
	private LinkedList<Byte> toFetchV3;
	/**
	 * Pending writes for all three firmware generations, despite the name. Each writeValues method
	 * creates a new list, so the list is null until the first write.
	 */
	private LinkedList<BeaconValue> toFetchWriteV3;

	/**
	 * Decided in displayGattServices from the first authentication characteristic found; UNKNOWN
	 * blocks reads, writes and firmware checks.
	 */
	private Version version = Version.UNKNOWN;
	private int wareType = 0; // 0无法识别，1为V1固件，2为V2固件，3为V3固件

	/**
	 * Known beacon-setting characteristics, keyed by upper-case UUID string; they become the V1/V2
	 * read queue.
	 */
	private HashMap<String, BleGattCharacteristic> BeaconCharas = new HashMap<>();
	/**
	 * Every discovered characteristic, keyed by upper-case UUID string; all lookups go through
	 * getBleGattCharacteristic, which upper-cases the key.
	 */
	private HashMap<String, BleGattCharacteristic> AllCharas = new HashMap<>();
	/**
	 * Replaced only by a 32-character value, either from preferences or from setAppKey, and
	 * hex-decoded to 16 bytes before it is sent.
	 */
	private String APPKEY = "00000000000000000000000000000000";
	/**
	 * Counts failed key writes; on the third failure it is reset and the session is ended with
	 * status 19.
	 */
	private int AnthCount = 0;

	/**
	 * Config currently being written. updateBeacon reads from it, so a writeValues method must
	 * assign it before any acknowledgement can arrive.
	 */
	private ZalvaNiaConfig tempConfig;
	/**
	 * Target of the write result, success or error, and of notifications 24 and 25. Raw and
	 * firmware writes replace it, so only the most recent caller is notified.
	 */
	private WriteCallback mWriteCallback;
	/**
	 * Set by setEddyStoneURL and copied into the model when the V2 default characteristic
	 * acknowledges the write.
	 */
	private String EddyStoneURL;

	private IBle iBle;

	/**
	 * Status codes passed to the listener; the second argument of onConnectedState carries the raw
	 * or synthetic GATT status.
	 */
	public static final int CONNECTED = 0x1;
	public static final int DISCONNECTED = 0x2;
	public static final int SUCCESS = 0x3;
	public static final int FAILURE = 0x4;
	public static final int TIMEOUT = 0x5;
	public static final int INVALID_HARDWARE = 0x6;

	/**
	 * Takes the MAC address from the beacon and creates the two read queues; the write queue is
	 * left for the writeValues methods to create.
	 */
	public ZalvaNiaConnection(Context context, IBle iBle, ZalvaNia beacon, ZalvaNiaConnectionListener listener) {
		mContext = context;
		this.iBle = iBle;
		mBeacon = beacon;
		mDeviceAddress = beacon.getMacAddress();
		mListener = listener;

		toFetch = new LinkedList<>();
		toFetchV3 = new LinkedList<>();

		// For example, a beacon reporting device mode 1 gets needCheckAppKey true and
		// mAuthentication false, so readBeacon refuses until the key is accepted.
		needCheckAppKey = beacon.getDeviceMode() == 0 ? false : true;
		mAuthentication = needCheckAppKey ? false : true;
		initAPPKEY();
	}

	/**
	 * A stored key is used only when it is exactly 32 characters long; otherwise the field
	 * initializer stays in place.
	 */
	private void initAPPKEY() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("BRTBEACONMANAGER", Context.MODE_PRIVATE);
		String storeKey = sharedPreferences.getString("APPKEY", null);
		if (!TextUtils.isEmpty(storeKey) && storeKey.length() == 32) {
			APPKEY = storeKey;
		}
	}

	private IBle getIble() {
		return iBle;
	}

	/**
	 * Called when a write is acknowledged. It copies the staged value for the acknowledged
	 * characteristic or V3 message from tempConfig into the model. The received bytes matter only
	 * for V3 notices, where they carry the message ID.
	 */
	protected void updateBeacon(String uuid, byte[] val) {
		// In a V3 notice, val[0] is the acknowledged message ID and val[1] is the frame length
		// including the two header bytes. The odd IDs handled here match the ones writeValuesV3
		// sends: 5 uuid, 7 major/minor, 9 measured power, 11 tx, 13 mode, 15 name, 17 interval, 19
		// battery/temperature intervals, 23 URL.
		if (uuid.equals(BrightMsgID.BRT_CHARACTERISTIC_READ_NOTICE_UUID.toString().toUpperCase())) {
			if (val.length >= 2) {
				byte msgId = val[0];
				byte length = val[1];
				// Example: val {0x07, 0x03, 0x00} gives lenth 1, which passes because val holds at
				// least 3 bytes, and major/minor are copied.
				int lenth = Utils.byte2Int(new byte[]{length}) - 2;
				if (lenth <= 18 && lenth >= 0 && val.length >= lenth + 2) {
					byte[] value = new byte[lenth];
					System.arraycopy(val, 2, value, 0, lenth);
					switch (msgId) {
						case 5:
							mBeacon.setUuid(tempConfig.getUuid());
							break;
						case 7:
							mBeacon.setMinor(tempConfig.getMinor());
							mBeacon.setMajor(tempConfig.getMajor());
							break;
						case 9:
							mBeacon.setMeasuredPower(tempConfig.getMeasuredPower());
							break;
						case 11:
							mBeacon.setTxPower(tempConfig.getTxPower());
							break;
						case 13:
							mBeacon.setAdvMode(tempConfig.getAdvMode());
							mBeacon.setDeviceMode(tempConfig.getdevolMode());
							mBeacon.setModeByteHiegh(tempConfig.getModeByteHiegh());
							mBeacon.setModeByteLow(tempConfig.getModeByteLow());
							break;
						case 15:
							mBeacon.setName(tempConfig.getName());
							break;
						case 17:
							mBeacon.setAdIntervalMillis(tempConfig.getAdIntervalMillis());
							break;
						case 19:
							mBeacon.setBatteryIntervalMillis(tempConfig.getBatteryIntervalMillis());
							mBeacon.setTemperatureIntervalMillis(tempConfig.getTemperatureIntervalMillis());
							break;
						case 23:
							mBeacon.setUrl(tempConfig.getUrl());
							break;
					}
				}
			}
		} else if (uuid.equals(BrightUuidV2.BRT_CHARACTERISTIC_UUID_UUID.toString().toUpperCase())) {
			mBeacon.setUuid(tempConfig.getUuid());
			mBeacon.setMajor(tempConfig.getMajor());
			mBeacon.setMinor(tempConfig.getMinor());
		} else if (uuid.equals(BrightUuidV2.BRT_CHARACTERISTIC_NAME_UUID.toString().toUpperCase())) {
			mBeacon.setName(tempConfig.getName());
		} else if (uuid.equals(BrightUuidV2.BRT_CHARACTERISTIC_POWERANDINTERVAL_UUID.toString().toUpperCase())) {
			mBeacon.setTxPower(tempConfig.getTxPower());
			mBeacon.setMeasuredPower(tempConfig.getMeasuredPower());
			mBeacon.setAdIntervalMillis(tempConfig.getAdIntervalMillis());
			mBeacon.setBatteryIntervalMillis(tempConfig.getBatteryIntervalMillis());
			mBeacon.setTemperatureIntervalMillis(tempConfig.getTemperatureIntervalMillis());
			mBeacon.setLightIntervalMillis(tempConfig.getLightIntervalMillis());
			mBeacon.setAutoSleep(tempConfig.isAutoSleepEnable());
			mBeacon.setAdvMode(tempConfig.getAdvMode());
			mBeacon.setDeviceMode(tempConfig.getdevolMode());
		} else if (uuid.equals(BrightUuidV2.BRT_CHARACTERISTIC_DEFAULT_UUID.toString().toUpperCase())) {
			mBeacon.setUrl(EddyStoneURL);
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_NAME_UUID.toString().toUpperCase())) {
			mBeacon.setName(tempConfig.getName());
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_MAJOR_UUID.toString().toUpperCase())) {
			mBeacon.setMajor(tempConfig.getMajor());
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_MINOR_UUID.toString().toUpperCase())) {
			mBeacon.setMinor(tempConfig.getMinor());
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_UUID_UUID.toString().toUpperCase())) {
			mBeacon.setUuid(tempConfig.getUuid());
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_MEASUREDPOWER_UUID.toString().toUpperCase())) {
			mBeacon.setMeasuredPower(tempConfig.getMeasuredPower());
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_TXPOWER_UUID.toString().toUpperCase())) {
			mBeacon.setTxPower(tempConfig.getTxPower());
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_TXINTERVAL_UUID.toString().toUpperCase())) {
			mBeacon.setAdIntervalMillis(tempConfig.getAdIntervalMillis());
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_BATTERY_UUID.toString().toUpperCase())) {
			mBeacon.setBattery(tempConfig.getAdIntervalMillis());
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_TEMPERATURE_UUID.toString().toUpperCase())) {
			mBeacon.setTemperature(tempConfig.getTemperatureIntervalMillis());
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_BATTERYINTERVAL_UUID.toString().toUpperCase())) {
			mBeacon.setBatteryIntervalMillis(tempConfig.getBatteryIntervalMillis());
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_TEMPERATUREINTERVAL_UUID.toString().toUpperCase())) {
			mBeacon.setTemperatureIntervalMillis(tempConfig.getTemperatureIntervalMillis());
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_LIGHTINTERVAL_UUID.toString().toUpperCase())) {
			mBeacon.setLightIntervalMillis(tempConfig.getLightIntervalMillis());
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_DEVOPUB_UUID.toString().toUpperCase())) {
			mBeacon.setDeviceMode(tempConfig.getdevolMode());
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_AUTO_SLEEP_UUID.toString().toUpperCase())) {
			mBeacon.setAutoSleep(tempConfig.isAutoSleepEnable());
		}
	}

	/**
	 * Parses read results and V3 notifications into the model. For V3 frames, val[0] is the
	 * message ID, val[1] is the length including the header, and the payload starts at index 2.
	 * For V1/V2 the whole characteristic value is the field, selected by UUID.
	 */
	protected void initBeacon(String uuid, byte[] val) {
		if (val == null) {
			return;
		}
		if (uuid.equals(BrightMsgID.BRT_CHARACTERISTIC_READ_NOTICE_UUID.toString().toUpperCase())) {
			if (val.length < 2) {
				return;
			}
			byte msgId = val[0];
			byte length = val[1];
			int lenth = Utils.byte2Int(new byte[]{length});
			// Frames are accepted only when the stated length is between 2 and 18 and the buffer
			// holds at least that many bytes.
			if (lenth <= 18 && length >= 0 && lenth >= 2 && val.length >= lenth) {
				byte[] value = new byte[lenth];
				System.arraycopy(val, 2, value, 0, lenth - 2);
				switch (msgId) {
					// Hardware type and firmware number are big-endian 16-bit values; for example,
					// payload 00 03 01 0A gives type 3 and firmware 266.
					case 1: {
						if (value.length < 4) {
							break;
						}
						int hardwareType = value[0] << 8 & 0xff00 | value[1] & 0xff;
						int firmwareNum = value[2] << 8 & 0xff00 | value[3] & 0xff;
						mBeacon.setHardwareType(hardwareType);
						mBeacon.setFirmwareNum(firmwareNum);
						break;
					}
					case 2: {
						int battery = Utils.byte2Int(new byte[]{value[0]});
						mBeacon.setBattery(battery);
						int temperature = Utils.byte2Int(new byte[]{value[1]});
						mBeacon.setTemperature(temperature);
						break;
					}
					// 16 bytes become 32 lower-case hex characters without dashes, the form
					// setUUIDMajorMinor and writeValuesV3 later strip and decode again.
					case 4: {
						if (value.length < 16) {
							break;
						}
						byte[] uuids = new byte[16];
						System.arraycopy(value, 0, uuids, 0, 16);
						String prouuid = new String(Hex.encodeHex(uuids));
						mBeacon.setUuid(prouuid);
						break;
					}
					// Major is taken from payload bytes 0-1 and minor from bytes 2-3, the layout
					// message 7 writes back.
					case 6: {
						if (value.length < 4) {
							break;
						}
						byte[] majors = new byte[2];
						System.arraycopy(value, 0, majors, 0, 2);
						int major = Utils.byte2Int(majors);
						mBeacon.setMajor(major);
						byte[] minors = new byte[2];
						System.arraycopy(value, 2, minors, 0, 2);
						int minor = Utils.byte2Int(minors);
						mBeacon.setMinor(minor);
						break;
					}
					case 8: {
						// The 256 offset turns the one-byte reading into a negative dBm value; for
						// example, a reading of 191 becomes -65.
						int mpower = Utils.byte2Int(new byte[]{value[0]}) - 256;
						mBeacon.setMeasuredPower(mpower);
						break;
					}
					case 10: {
						int txpower = Utils.byte2Int(new byte[]{value[0]});
						txpower = Util.matchTXValueV3_NEW(txpower);
						mBeacon.setTxPower(txpower);
						break;
					}
					// Bit 0 of the low mode byte is the device mode, and bits 2-4 encode the
					// advertising mode. For example, 0x15 has bit 2 set, bit 3 clear and bit 4
					// set, giving advMode 2 and deviceMode 1. Bit 4 is ignored when bits 2 and 3
					// are both clear (0) or both set (5). This mirrors the encoder in
					// setModePowerInterval and writeValuesV3.
					case 12: {
						int advMode = 0;
						int bit2 = value[1] & (1 << 2);
						int bit3 = value[1] & (1 << 3);
						int bit4 = value[1] & (1 << 4);
						if (bit2 == 0 && bit3 == 0) {
							advMode = 0;
						} else if (bit2 != 0 && bit3 == 0 && bit4 == 0) {
							advMode = 1;
						} else if (bit2 != 0 && bit3 == 0 && bit4 != 0) {
							advMode = 2;
						} else if (bit2 == 0 && bit3 != 0 && bit4 == 0) {
							advMode = 3;
						} else if (bit2 == 0 && bit3 != 0 && bit4 != 0) {
							advMode = 4;
						} else if (bit2 != 0 && bit3 != 0) {
							advMode = 5;
						}
						mBeacon.setAdvMode(advMode);
						int deviceMode = value[1] & 0x1;
						mBeacon.setDeviceMode(deviceMode);
						// Both raw mode bytes are kept so later writes can change individual bits
						// without disturbing the others.
						mBeacon.setModeByteHiegh(value[0]);
						mBeacon.setModeByteLow(value[1]);
						break;
					}
					case 14: {
						String name = new String(value);
						mBeacon.setName(Util.MatchCode(name));
						break;
					}
					// The advertising interval is the first two payload bytes.
					case 16: {
						byte[] advintervals = new byte[2];
						System.arraycopy(value, 0, advintervals, 0, 2);
						int advinterval = Utils.byte2Int(advintervals);
						mBeacon.setAdIntervalMillis(advinterval);
						break;
					}
					// The battery interval is in payload bytes 0-1 and the temperature interval in
					// bytes 2-3, the layout message 19 writes.
					case 18: {
						if (value.length < 4) {
							break;
						}
						int batteryIntervalMillis = Utils.byte2Int(new byte[]{value[0], value[1]});
						mBeacon.setBatteryIntervalMillis(batteryIntervalMillis);
						int temperatureIntervalMillis = Utils.byte2Int(new byte[]{value[2], value[3]});
						mBeacon.setTemperatureIntervalMillis(temperatureIntervalMillis);
						break;
					}
					// This guard checks the whole frame length, not the payload length.
					case 22: {
						if (val.length < 18) {
							break;
						}
						String eddystoneurl = new String(value);
						mBeacon.setUrl(Util.MatchCode(eddystoneurl));
						break;
					}

				}
			}
		} else if (uuid.equals(BrightUuidV2.BRT_CHARACTERISTIC_UUID_UUID.toString().toUpperCase())) {
			// The 20-byte value holds the uuid in bytes 0-15, major in 16-17 and minor in 18-19,
			// the same layout setUUIDMajorMinor writes.
			if (val.length >= 20) {
				byte[] uuids = new byte[16];
				System.arraycopy(val, 0, uuids, 0, 16);
				String prouuid = new String(Hex.encodeHex(uuids));
				mBeacon.setUuid(prouuid);

				byte[] majors = new byte[2];
				System.arraycopy(val, 16, majors, 0, 2);
				int major = Utils.byte2Int(majors);
				mBeacon.setMajor(major);

				byte[] minors = new byte[2];
				System.arraycopy(val, 18, minors, 0, 2);
				int minor = Utils.byte2Int(minors);
				mBeacon.setMinor(minor);
			}
		} else if (uuid.equals(BrightUuidV2.BRT_CHARACTERISTIC_POWERANDINTERVAL_UUID.toString().toUpperCase())) {
			// Layout: [0] high mode byte, [1] low mode byte, [2] tx power, [3] measured power,
			// then 2-byte battery, temperature and light intervals at 4, 6, 8 and 10 (advertising
			// interval first, at 4); setModePowerInterval writes this layout.
			if (val.length < 12) {
				return;
			}
			int tx = Utils.byte2Int(new byte[]{val[2]});
			mBeacon.setTxPower(Util.matchTXValueV3(tx));
			int ms = Utils.byte2Int(new byte[]{val[3]}) - 256;
			mBeacon.setMeasuredPower(ms);
			int advinterval = Utils.byte2Int(new byte[]{val[4], val[5]});
			mBeacon.setAdIntervalMillis(advinterval);
			int batinterval = Utils.byte2Int(new byte[]{val[6], val[7]});
			mBeacon.setBatteryIntervalMillis(batinterval);
			int tepinterval = Utils.byte2Int(new byte[]{val[8], val[9]});
			mBeacon.setTemperatureIntervalMillis(tepinterval);
			int liginterval = Utils.byte2Int(new byte[]{val[10], val[11]});
			mBeacon.setLightIntervalMillis(liginterval);
			int autoSleep = val[1] & (1 << 1);
			mBeacon.setAutoSleep(autoSleep);

			int advMode = 0;
			int bit2 = val[1] & (1 << 2);
			int bit3 = val[1] & (1 << 3);
			int bit4 = val[1] & (1 << 4);
			if (bit2 == 0 && bit3 == 0) {
				advMode = 0;
			} else if (bit2 != 0 && bit3 == 0 && bit4 == 0) {
				advMode = 1;
			} else if (bit2 != 0 && bit3 == 0 && bit4 != 0) {
				advMode = 2;
			} else if (bit2 == 0 && bit3 != 0 && bit4 == 0) {
				advMode = 3;
			} else if (bit2 == 0 && bit3 != 0 && bit4 != 0) {
				advMode = 4;
			} else if (bit2 != 0 && bit3 != 0) {
				advMode = 5;
			}
			mBeacon.setAdvMode(advMode);
			int deviceMode = val[1] & 1;
			mBeacon.setDeviceMode(deviceMode);
			mBeacon.setModeByteHiegh(val[0]);
			mBeacon.setModeByteLow(val[1]);
		} else if (uuid.equals(BrightUuidV2.BRT_CHARACTERISTIC_NAME_UUID.toString().toUpperCase())) {
			String name = new String(val);
			mBeacon.setName(Util.MatchCode(name));
		} else if (uuid.equals(BrightUuidV2.BRT_CHARACTERISTIC_DEFAULT_UUID.toString().toUpperCase())) {
			// Byte 18 gives the URL's byte count, taken from the start of the value; for example,
			// val[18] = 10 uses bytes 0-9. Lengths beyond the buffer are ignored.
			if (val.length < 19) {
				return;
			}
			int len = (val[18] & 0xff);
			if (len > val.length) {
				return;
			}
			byte[] urls = new byte[len];
			System.arraycopy(val, 0, urls, 0, len);
			String eddystoneurl = new String(urls);
			mBeacon.setUrl(Util.MatchCode(eddystoneurl));
		} else if (uuid.equals(BrightUuidV2.BRT_OAD_CHARACTERISTIC_NOTIFY_UUID.toString().toUpperCase())) {
			// The V2 notify characteristic reports hardware type in bytes 0-1 and firmware number
			// in bytes 2-3.
			if (val.length < 4) {
				return;
			}
			int hardwareType = Utils.byte2Int(new byte[]{val[0], val[1]});
			int firmwareNum = Utils.byte2Int(new byte[]{val[2], val[3]});
			mBeacon.setHardwareType(hardwareType);
			mBeacon.setFirmwareNum(firmwareNum);
		} else if (uuid.equals(BrightUuidV2.BRT_CHARACTERISTIC_SENSOR_UUID.toString().toUpperCase())) {
			// Battery is byte 0, temperature byte 1, and light a 2-byte value at 2-3.
			if (val.length < 4) {
				return;
			}
			int battery = Utils.byte2Int(new byte[]{val[0]});
			int temperature = Utils.byte2Int(new byte[]{val[1]});
			int light = Utils.byte2Int(new byte[]{val[2], val[3]});
			mBeacon.setBattery(battery);
			mBeacon.setTemperature(temperature);
			mBeacon.setLight(light);
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_NAME_UUID.toString().toUpperCase())) {
			String name = new String(val);
			mBeacon.setName(Util.MatchCode(name));
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_MAJOR_UUID.toString().toUpperCase())) {
			int major = Utils.byte2Int(val);
			mBeacon.setMajor(major);
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_MINOR_UUID.toString().toUpperCase())) {
			int minor = Utils.byte2Int(val);
			mBeacon.setMinor(minor);
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_UUID_UUID.toString().toUpperCase())) {
			String prouuid = new String(Hex.encodeHex(val));
			mBeacon.setUuid(prouuid);
		} else if (uuid.equals(BrightUuid.BRT_OAD_CHARACTERISTIC_VERSION_UUID.toString().toUpperCase())) {
			if (null == val) {
				mBeacon.setHardwareType(0);
				mBeacon.setFirmwareNum(0);
				return;
			}
			// Hardware type is the signed byte val[0], and firmware is val[1..2] big-endian. For
			// example, {02, 01, 05} gives type 2 and firmware 261. Anything shorter than 3 bytes
			// zeroes both.
			if (val.length <= 2) {
				mBeacon.setHardwareType(0);
				mBeacon.setFirmwareNum(0);
				return;
			}
			int hardwareType = val[0];
			int firmwareNum = val[1] << 8 & 0xff00 | val[2] & 0xff;
			mBeacon.setHardwareType(hardwareType);
			mBeacon.setFirmwareNum(firmwareNum);
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_MEASUREDPOWER_UUID.toString().toUpperCase())) {
			int mpower = Utils.byte2Int(val) - 256;// 一字节 -128 ~ 127
			mBeacon.setMeasuredPower(mpower);
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_TXPOWER_UUID.toString().toUpperCase())) {
			// V1 tx power goes through Util.matchTXValue, while the V2 and V3 paths use their own
			// conversion functions.
			int txpower = Utils.byte2Int(val);
			txpower = Util.matchTXValue(txpower);
			mBeacon.setTxPower(txpower);
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_TXINTERVAL_UUID.toString().toUpperCase())) {
			int advinter = Utils.byte2Int(val);
			mBeacon.setAdIntervalMillis(advinter);
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_BATTERY_UUID.toString().toUpperCase())) {
			int battery = Utils.byte2Int(val);
			mBeacon.setBattery(battery);
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_TEMPERATURE_UUID.toString().toUpperCase())) {
			int temperature = Utils.byte2Int(val);
			mBeacon.setTemperature(temperature);
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_BATTERYINTERVAL_UUID.toString().toUpperCase())) {
			int batteryIntervalMillis = Utils.byte2Int(val);
			mBeacon.setBatteryIntervalMillis(batteryIntervalMillis);
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_TEMPERATUREINTERVAL_UUID.toString().toUpperCase())) {
			int temperatureIntervalMillis = Utils.byte2Int(val);
			mBeacon.setTemperatureIntervalMillis(temperatureIntervalMillis);
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_LIGHTINTERVAL_UUID.toString().toUpperCase())) {
			int lightIntervalMillis = Utils.byte2Int(val);
			mBeacon.setLightIntervalMillis(lightIntervalMillis);
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_DEVOPUB_UUID.toString().toUpperCase())) {
			int mode = Utils.byte2Int(val);
			mBeacon.setDeviceMode(mode);
		} else if (uuid.equals(BrightUuid.BRT_CHARACTERISTIC_AUTO_SLEEP_UUID.toString().toUpperCase())) {
			int autoSleep = Utils.byte2Int(val);
			mBeacon.setAutoSleep(autoSleep);
		}
	}

	/**
	 * Reads one V1/V2 characteristic per call, 50 ms after the call, on the caller's Looper. The
	 * receiver's characteristic_read branch parses each result and calls this again while
	 * hasReadBeacon is set, so reads run strictly one at a time. An empty queue ends the pass and
	 * reports the model through onBeaconRead.
	 */
	private void readCharacteristics() {
		if (!toFetch.isEmpty()) {
			final BleGattCharacteristic characteristic = toFetch.remove();
			if (characteristic != null) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getIble().requestReadCharacteristic(mDeviceAddress, characteristic);
					}
				}, 50);
			}
		} else {
			hasReadBeacon = false;
			if (mListener != null) {
				mListener.onBeaconRead(mBeacon);
			}
		}
	}

	/**
	 * V3 reads are request/reply: each message ID is written as a frame with no payload to the
	 * read/write characteristic. The reply arrives as a notification, which the receiver parses
	 * before calling this again. If the characteristic is missing, the ID is dropped and the chain
	 * stops.
	 */
	private void readCharacteristicsV3() {
		if (!toFetchV3.isEmpty()) {
			final Byte msgId = toFetchV3.remove();
			final BleGattCharacteristic characteristic = getBleGattCharacteristic(BrightMsgID.BRT_CHARACTERISTIC_READ_WRTITE_UUID);
			if (characteristic != null) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						characteristic.setValue(Util.upload(msgId, null));
						getIble().requestWriteCharacteristic(mDeviceAddress, characteristic, Util.byte2String(msgId));
					}
				}, 50);
			}
		} else {
			hasReadBeacon = false;
			if (mListener != null) {
				mListener.onBeaconRead(mBeacon);
			}
		}
	}

	/**
	 * The characteristic of the write in flight. The posted runnable reads this field when it
	 * runs, so a second write started within the 50 ms delay would redirect the first one.
	 */
	BleGattCharacteristic currentCharacteristic;

	/**
	 * Marks the session down, unregisters the receiver and reports DISCONNECTED with the given
	 * status. It does not ask IBle to drop the link, so it also serves to give up after an
	 * authentication failure (status 19). Later broadcasts go unseen until connect() registers the
	 * receiver again.
	 */
	private void onDeviceDisconnected(int status) {
		mConnected = false;
		try {
			if (mRegisterReceiver) {
				mContext.unregisterReceiver(mBleReceiver);
				mRegisterReceiver = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mListener != null) {
			mListener.onConnectedState(DISCONNECTED, status);
		}
	}

	/**
	 * Returns null when the device does not expose this characteristic.
	 */
	private BleGattCharacteristic getBleGattCharacteristic(UUID uuid) {
		return AllCharas.get(uuid.toString().toUpperCase());
	}

	/**
	 * Runs after service discovery. It resets and re-derives the version and the firmware-upload
	 * type, indexes all characteristics, builds the read queues, then starts authentication.
	 */
	private void displayGattServices(final List<BleGattService> gattServices) {
		if (gattServices == null)
			return;
		String uuid;

		version = Version.UNKNOWN;
		wareType = 0;
		hasDisplayGattServices = true;

		for (BleGattService gattService : gattServices) {

			uuid = gattService.getUuid().toString().toUpperCase();

			List<BleGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
			for (BleGattCharacteristic gattCharacteristic : gattCharacteristics) {

				uuid = gattCharacteristic.getUuid().toString().toUpperCase();

				AllCharas.put(uuid, gattCharacteristic);

				// For each characteristic, the V3 key characteristic is checked first, then V2,
				// then V1. The first match fixes the version, and a V3 match also fixes the upload
				// type at 3.
				if (version == Version.UNKNOWN) {
					if (isAuthSeedCharacteristicV3(uuid)) {
						wareType = 3;
						version = Version.V3;
					} else if (isAuthSeedCharacteristicV2(uuid)) {
						version = Version.V2;
					} else if (isAuthSeedCharacteristicV1(uuid)) {
						version = Version.V1;
					}
				}
				// For non-V3 devices, the first OAD block characteristic seen decides whether
				// firmware is uploaded the V2 way (2) or the V1 way (1).
				if (version != Version.V3 && wareType == 0) {
					if (isBlockCharacteristicV2(uuid)) {
						wareType = 2;
					} else if (isBlockCharacteristicV1(uuid)) {
						wareType = 1;
					}
				}

				if (BrightUuidV2.BRTCHARSUUIDS.containsKey(uuid)) {
					BeaconCharas.put(uuid, gattCharacteristic);
				} else if (BrightUuid.BRTCHARSUUIDS.containsKey(uuid)) {
					BeaconCharas.put(uuid, gattCharacteristic);
				} else {
					toFetchV3.clear();
					toFetchV3.addAll(BrightMsgID.MsgIDs);
				}

			}
		}
		toFetch.clear();
		toFetch.addAll(BeaconCharas.values());

		// V1 sends the key with "01" appended, which decodes to 17 bytes. V2 sends the 16-byte
		// key. V3 first enables notifications, because its key reply arrives as a notification,
		// then sends the key as message 3. An unknown layout drops the link, and the receiver then
		// reports status 6.
		switch (version) {
			case V1:
				connected();
				writeAPPKEY(APPKEY + "01", getBleGattCharacteristic(BrightUuid.BRT_CHARACTERISTIC_KEY_UUID));
				break;
			case V2:
				connected();
				writeAPPKEY(APPKEY, getBleGattCharacteristic(BrightUuidV2.BRT_CHARACTERISTIC_KEY_UUID));
				break;
			case V3:
				connected();
				getIble().requestCharacteristicNotification(mDeviceAddress, getBleGattCharacteristic(BrightMsgID.BRT_CHARACTERISTIC_READ_NOTICE_UUID));
				writeAPPKEYV3(APPKEY, getBleGattCharacteristic(BrightMsgID.BRT_CHARACTERISTIC_READ_WRTITE_UUID));
				break;
			default:
				getIble().disconnect(mDeviceAddress);
				break;
		}
	}

	/**
	 * Must run before the key write, because the key writers call connect() instead of writing
	 * when the session is not marked connected.
	 */
	private void connected() {
		mConnected = true;
		if (mListener != null) {
			mListener.onConnectedState(CONNECTED, 0);
		}
	}

	/**
	 * Sends the key wrapped as message 3. Acceptance is signalled by a message-3 notification; a
	 * failed GATT write makes the receiver retry, up to three failures in total.
	 */
	private void writeAPPKEYV3(String key, final BleGattCharacteristic mCharacteristic) {
		if (!isConnected()) {
			connect();
		} else {
			try {
				hasCheckAppKey = true;
				byte[] data = Hex.decodeHex(key.toCharArray());
				mCharacteristic.setValue(Util.upload((byte) 3, data));
				getIble().requestWriteCharacteristic(mDeviceAddress, mCharacteristic, "验证APPKEY");
			} catch (DecoderException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the decoded key bytes as they are; a successful GATT write is taken as acceptance. A
	 * key that is not valid hex raises DecoderException, and nothing is written.
	 */
	private void writeAPPKEY(String key, final BleGattCharacteristic mCharacteristic) {
		if (!isConnected()) {
			connect();
		} else {
			try {
				byte[] data = Hex.decodeHex(key.toCharArray());
				mCharacteristic.setValue(data);
				hasCheckAppKey = true;
				getIble().requestWriteCharacteristic(mDeviceAddress, mCharacteristic, "验证APPKEY");
			} catch (DecoderException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs 800 ms after the call on the caller's Looper, so it must be called from a thread that
	 * has one. A read requested before authentication completes is remembered in needReadBeacon
	 * and restarted by the receiver once the key is accepted.
	 */
	public void readBeacon() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The key was never sent and the device is not authenticated: an error 19 is
				// reported, but the request is kept pending.
				if (!hasCheckAppKey && !mAuthentication) {
					if (mListener != null) {
						needReadBeacon = true;
						BRTThrowable throwable = new BRTThrowable("需要验证APPKEY，验证未通过。", 19);
						mListener.onError(throwable);
					}
					return;
				} else if (hasCheckAppKey && !mAuthentication) {
					needReadBeacon = true;
					return;
				}
				needReadBeacon = false;
				// With version UNKNOWN, neither case matches and nothing is read or reported.
				switch (version) {
					case V1:
					case V2:
						hasReadBeacon = true;
						toFetch.clear();
						toFetch.addAll(BeaconCharas.values());

						readCharacteristics();
						break;
					case V3:
						hasReadBeacon = true;
						toFetchV3.clear();
						toFetchV3.addAll(BrightMsgID.MsgIDs);

						readCharacteristicsV3();
						break;
				}
			}
		}, 800);
	}

    /**
     * Writes a caller-built frame to the V3 read/write characteristic. It requires a connected,
     * authenticated V3 session and otherwise fails fast with -2, 6 or 19. The outcome reaches
     * writeCallback through the receiver: write status as onSuccess/onError, and replies to
     * messages 24/25 as onCharacteristicChanged.
     */
    public void writeCharacteristicV3(final byte[] value, WriteCallback writeCallback) {
        if (!isConnected()) {
            if (writeCallback != null)
                writeCallback.onError(new BRTThrowable("未连接", -2));
            return;
        }
        if (version != Version.V3) {
            if (writeCallback != null) {
                writeCallback.onError(new BRTThrowable("固件不支持，当前不是V3固件", 6));
            }
            return;
        }
        if (!mAuthentication) {
            if (writeCallback != null) {
                writeCallback.onError(new BRTThrowable("APPKEY验证未通过", 19));
            }
            return;
        }

        BleGattCharacteristic mCharacteristic = getBleGattCharacteristic(BrightMsgID.BRT_CHARACTERISTIC_READ_WRTITE_UUID);
        mWriteCallback = writeCallback;
        mCharacteristic.setValue(value);
        getIble().requestWriteCharacteristic(mDeviceAddress, mCharacteristic, "writeCharacteristicV3");
    }

	/**
	 * Queues one V2 write for uuid, major and minor, and adds to toFetchWriteV3, so writeValuesV2
	 * must create the list first. Missing values are filled from the model and also recorded in
	 * tempConfig, so the later acknowledgement copies back the same values.
	 */
	private void setUUIDMajorMinor(String uuid, int major, int minor) {
		if (!isConnected()) {
			L.e("beacon未连接，不能更新参数");
			return;
		}
		BleGattCharacteristic character = getBleGattCharacteristic(BrightUuidV2.BRT_CHARACTERISTIC_UUID_UUID);
		if (null == character) {
			if (mListener != null) {
				mListener.onBeaconWrite(mBeacon, ZalvaNiaConnection.FAILURE);
			}
			return;
		}
		if (TextUtils.isEmpty(uuid)) {
			uuid = mBeacon.getUuid();
			tempConfig.setUuid(uuid);
		}
		if (-10000 == major) {
			major = mBeacon.getMajor();
			tempConfig.setMajor(major);
		}
		if (-10000 == minor) {
			minor = mBeacon.getMinor();
			tempConfig.setMinor(minor);
		}
		// Layout: uuid bytes 0-15 (dashes removed before hex decoding), major 16-17, minor 18-19.
		// A uuid that fails to decode reports FAILURE and queues nothing.
		byte[] value = new byte[20];
		try {
			byte[] uuidBytes = Hex.decodeHex(uuid.replaceAll("-", "").toCharArray());
			byte[] majorBytes = Utils.inttobyte(major);
			byte[] minorBytes = Utils.inttobyte(minor);
			System.arraycopy(uuidBytes, 0, value, 0, 16);
			System.arraycopy(majorBytes, 0, value, 16, 2);
			System.arraycopy(minorBytes, 0, value, 18, 2);
		} catch (DecoderException e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.onBeaconWrite(mBeacon, ZalvaNiaConnection.FAILURE);
			}
			return;
		}
		final BeaconValue beaconValue = new BeaconValue();
		beaconValue.setUuid(BrightUuidV2.BRT_CHARACTERISTIC_UUID_UUID.toString());
		beaconValue.setVersion(2);
		beaconValue.setValue(value);
		toFetchWriteV3.add(beaconValue);
	}

	/**
	 * Queues one 20-byte V2 write carrying both mode bytes, tx and measured power, and the four
	 * intervals. The mode byte starts from the model's current value, so bits not being changed
	 * are preserved.
	 */
	private void setModePowerInterval(int dmode, int autoSleep, int advMode, int txPower, int msPower,
									  int adInterval, int baInterval, int tpInterval, int lightInterval) {
		if (!isConnected()) {
			L.e("beacon未连接，不能更新参数");
			return;
		}
		BleGattCharacteristic character = getBleGattCharacteristic(BrightUuidV2.BRT_CHARACTERISTIC_POWERANDINTERVAL_UUID);
		if (null == character) {
			if (mListener != null) {
				mListener.onBeaconWrite(mBeacon, ZalvaNiaConnection.FAILURE);
			}
			return;
		}

		byte[] value = new byte[20];
		byte[] statebytes = new byte[1];
		byte[] modebytes = new byte[1];
		byte[] txPowerbytes = new byte[1];
		byte[] msPowerbytes = new byte[1];

		byte modeL = mBeacon.getModeByteLow();
		byte modeH = mBeacon.getModeByteHiegh();

		// dmode and autoSleep change their bit only when exactly 0 or 1; any other value,
		// including -10000, keeps the current bit.
		if (1 == dmode) {
			modeL = (byte) (modeL | (1 << 0));
		} else if (dmode == 0) {
			modeL = (byte) (modeL & ~(1 << 0));
		}
		if (1 == autoSleep) {
			modeL = (byte) (modeL | (1 << 1));
		} else if (autoSleep == 0) {
			modeL = (byte) (modeL & ~(1 << 1));
		}

		// Bit patterns (bits 2, 3, 4): 0 clears 2 and 3; 1 sets 2 only; 2 sets 2 and 4; 3 sets 3
		// only; 4 sets 3 and 4; 5 sets 2 and 3. Modes 0 and 5 leave bit 4 as it was, and values
		// outside 0-5 leave all three bits. For example, a low byte of 0x01 with advMode 2 becomes
		// 0x15.
		switch (advMode) {
			case 0: {
				modeL = (byte) (modeL & ~(1 << 2));
				modeL = (byte) (modeL & ~(1 << 3));
				break;
			}
			case 1: {
				modeL = (byte) (modeL | (1 << 2));
				modeL = (byte) (modeL & ~(1 << 3));
				modeL = (byte) (modeL & ~(1 << 4));
				break;
			}
			case 2: {
				modeL = (byte) (modeL | (1 << 2));
				modeL = (byte) (modeL & ~(1 << 3));
				modeL = (byte) (modeL | (1 << 4));
				break;
			}
			case 3: {
				modeL = (byte) (modeL & ~(1 << 2));
				modeL = (byte) (modeL | (1 << 3));
				modeL = (byte) (modeL & ~(1 << 4));
				break;
			}
			case 4: {
				modeL = (byte) (modeL & ~(1 << 2));
				modeL = (byte) (modeL | (1 << 3));
				modeL = (byte) (modeL | (1 << 4));
				break;
			}
			case 5: {
				modeL = (byte) (modeL | (1 << 2));
				modeL = (byte) (modeL | (1 << 3));
				break;
			}
		}

		L.d("mode1:" + String.format("%02X", modeL));
		statebytes[0] = modeH;
		modebytes[0] = modeL;

		// When the caller left tx power unset, the model's stored level is converted with the same
		// function writeValuesV2 uses, so the byte on the wire has the same meaning either way.
		if (-10000 != txPower) {
			txPowerbytes[0] = (byte) txPower;
		} else {
			txPowerbytes[0] = (byte) Util.matchTXValueV3(mBeacon.getTxPower());
			tempConfig.setTxPower(mBeacon.getTxPower());
		}
		if (-10000 != msPower) {
			msPowerbytes[0] = (byte) msPower;
		} else {
			msPowerbytes[0] = (byte) mBeacon.getMeasuredPower();
			tempConfig.setMeasuredPower(mBeacon.getMeasuredPower());
		}

		byte[] adIntervalbytes;
		if (-10000 != adInterval) {
			adIntervalbytes = Utils.inttobyte(adInterval);
		} else {
			adIntervalbytes = Utils.inttobyte(mBeacon.getAdIntervalMillis());
			tempConfig.setAdIntervalMillis(mBeacon.getAdIntervalMillis());
		}

		byte[] baIntervalbytes;
		if (-10000 != baInterval) {
			baIntervalbytes = Utils.inttobyte(baInterval);
		} else {
			baIntervalbytes = Utils.inttobyte(mBeacon.getBatteryIntervalMillis());
			tempConfig.setBatteryIntervalMillis(mBeacon.getBatteryIntervalMillis());
		}

		byte[] tpIntervalbytes;
		if (-10000 != tpInterval) {
			tpIntervalbytes = Utils.inttobyte(tpInterval);
		} else {
			tpIntervalbytes = Utils.inttobyte(mBeacon.getTemperatureIntervalMillis());
			tempConfig.setTemperatureIntervalMillis(mBeacon.getTemperatureIntervalMillis());
		}

		byte[] lpIntervalbytes;
		if (-10000 != lightInterval) {
			lpIntervalbytes = Utils.inttobyte(lightInterval);
		} else {
			lpIntervalbytes = Utils.inttobyte(mBeacon.getLightIntervalMillis());
			tempConfig.setLightIntervalMillis(mBeacon.getLightIntervalMillis());
		}


		// Byte layout matches what initBeacon parses for this characteristic; bytes 12-19 are
		// always zero.
		System.arraycopy(statebytes, 0, value, 0, 1);
		System.arraycopy(modebytes, 0, value, 1, 1);
		System.arraycopy(txPowerbytes, 0, value, 2, 1);
		System.arraycopy(msPowerbytes, 0, value, 3, 1);
		System.arraycopy(adIntervalbytes, 0, value, 4, 2);
		System.arraycopy(baIntervalbytes, 0, value, 6, 2);
		System.arraycopy(tpIntervalbytes, 0, value, 8, 2);
		System.arraycopy(lpIntervalbytes, 0, value, 10, 2);
		value[12] = 0;
		value[13] = 0;
		value[14] = 0;
		value[15] = 0;
		value[16] = 0;
		value[17] = 0;
		value[18] = 0;
		value[19] = 0;

		final BeaconValue beaconValue = new BeaconValue();
		beaconValue.setUuid(BrightUuidV2.BRT_CHARACTERISTIC_POWERANDINTERVAL_UUID.toString());
		beaconValue.setVersion(2);
		beaconValue.setValue(value);
		toFetchWriteV3.add(beaconValue);
	}

	/**
	 * Registers the receiver before requesting the connection, so no broadcast from this device is
	 * missed. The session counts as connected only after service discovery. A registration
	 * exception is caught, and the connection is still requested.
	 */
	public void connect() {
		if (!isConnected()) {
			try {
				if (!mRegisterReceiver) {
					mContext.registerReceiver(mBleReceiver, BleService.getIntentFilter());
					mRegisterReceiver = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			getIble().requestConnect(mDeviceAddress);
		}
	}

	/**
	 * When connected, only asks IBle to drop the link; cleanup and the DISCONNECTED report follow
	 * from the disconnected broadcast. When not connected, it just unregisters the receiver.
	 */
	public void disconnect() {
		if (isConnected()) {
			getIble().disconnect(mDeviceAddress);
		} else if (mRegisterReceiver) {
			mContext.unregisterReceiver(mBleReceiver);
			mRegisterReceiver = false;
		}
	}

	public boolean isConnected() {
		return mConnected;
	}

	/**
	 * The argument must already be upper-case, as the receiver and displayGattServices ensure.
	 */
	private boolean isAuthSeedCharacteristicV2(String uuid) {
		return uuid.equals(BrightUuidV2.BRT_CHARACTERISTIC_KEY_UUID.toString().toUpperCase());

	}

	private boolean isAuthSeedCharacteristicV1(String uuid) {
		return uuid.equals(BrightUuid.BRT_CHARACTERISTIC_KEY_UUID.toString().toUpperCase());

	}

	private boolean isAuthSeedCharacteristicV3(String uuid) {
		return uuid.equals(BrightMsgID.BRT_CHARACTERISTIC_READ_WRTITE_UUID.toString().toUpperCase());

	}

	private boolean isNotifyCharacteristicV1(String uuid) {
		return uuid.equals(BrightUuid.BRT_OAD_CHARACTERISTIC_NOTIFY_UUID.toString().toUpperCase());
	}

	private boolean isBlockCharacteristicV1(String uuid) {
		return uuid.equals(BrightUuid.BRT_OAD_CHARACTERISTIC_BLOCK_UUID.toString().toUpperCase());
	}

	private boolean isBlockCharacteristicV2(String uuid) {
		return uuid.equals(BrightUuidV2.BRT_OAD_CHARACTERISTIC_BLOCK_UUID.toString().toUpperCase());
	}

	/**
	 * Writes factory-style settings. Major and minor come from the MAC address's last four octets;
	 * for example, AA:BB:12:34:56:78 gives major 0x1234 = 4660 and minor 0x5678 = 22136. The MAC
	 * must have six colon-separated parts, or indexing fails.
	 */
	public void setDefault() {
		ZalvaNiaConfig configBeacon = new ZalvaNiaConfig();
		configBeacon.setUuid("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0");
		configBeacon.setName("DefaultTag");
		String[] macs = mBeacon.getMacAddress().split(":");
		configBeacon.setMajor(Integer.parseInt(macs[2] + macs[3], 16));
		configBeacon.setMinor(Integer.parseInt(macs[4] + macs[5], 16));
		configBeacon.setdevolMode(0);
		configBeacon.setMeasuredPower(-65);
		configBeacon.setTxPower(ZalvaNiaPower.ZalvaNiaPowerLevelDefault);
		configBeacon.setAdIntervalMillis(800);
		configBeacon.setBatteryIntervalMillis(0);
		configBeacon.setTemperatureIntervalMillis(0);
		writeBeacon(configBeacon);
	}

	/**
	 * Dispatches to the generation's writer. With version UNKNOWN, nothing happens and no callback
	 * is made.
	 */
	public void writeBeacon(ZalvaNiaConfig config) {
		switch (version) {
			case V1:
				writeValuesV1(config);
				break;
			case V2:
				writeValuesV2(config);
				break;
			case V3:
				writeValuesV3(config);
				break;
		}
	}

	/**
	 * Builds one V1 write per setting. Empty name or uuid and -10000 numbers are skipped, then the
	 * queue is drained. Nothing is checked for connection here.
	 */
	private void writeValuesV1(ZalvaNiaConfig config) {
		if (config == null) {
			L.e("参数不能空");
			return;
		}
		errorCount = 0;
		errorLog = "";
		tempConfig = config;

		String uuid = config.getUuid();
		int major = config.getMajor();
		int minor = config.getMinor();
		String name = config.getName();
		int txPower = Util.matchTXValueV3(config.getTxPower());
		int msPower = config.getMeasuredPower();
		int advInterval = config.getAdIntervalMillis();
		int deviceMode = config.getdevolMode();

		toFetchWriteV3 = new LinkedList<>();

		if (!TextUtils.isEmpty(name)) {
			BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightUuid.BRT_CHARACTERISTIC_NAME_UUID.toString());
			beaconValue.setVersion(1);
			StringBuilder sb = new StringBuilder();
			sb.append(name);
			// Pads the name with NULs to 16 bytes; for example, "Tag1" (4 bytes) gets 12 NULs. A
			// name already 16 bytes or longer is sent unpadded.
			int add = 16 - sb.toString().getBytes().length;
			for (int i = 0; i < add; i++) {
				sb.append("\0");
			}
			beaconValue.setValue(sb.toString().getBytes());
			toFetchWriteV3.add(beaconValue);
		}

		if (!TextUtils.isEmpty(uuid)) {
			BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightUuid.BRT_CHARACTERISTIC_UUID_UUID.toString());
			beaconValue.setVersion(1);
			try {
				beaconValue.setValue(Hex.decodeHex(uuid.replaceAll("-", "").toCharArray()));
			} catch (DecoderException e) {
				e.printStackTrace();
				if (mListener != null) {
					mListener.onBeaconWrite(mBeacon, FAILURE);
				}
				return;
			}
			toFetchWriteV3.add(beaconValue);
		}

		if (major != -10000) {
			BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightUuid.BRT_CHARACTERISTIC_MAJOR_UUID.toString());
			beaconValue.setVersion(1);
			byte[] value = Utils.inttobyte(major);
			beaconValue.setValue(value);
			toFetchWriteV3.add(beaconValue);
		}

		if (minor != -10000) {
			BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightUuid.BRT_CHARACTERISTIC_MINOR_UUID.toString());
			beaconValue.setVersion(1);
			byte[] value = Utils.inttobyte(minor);
			beaconValue.setValue(value);
			toFetchWriteV3.add(beaconValue);
		}

		if (txPower != -10000) {
			BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightUuid.BRT_CHARACTERISTIC_TXPOWER_UUID.toString());
			beaconValue.setVersion(1);
			byte[] buf = {(byte) txPower};
			beaconValue.setValue(buf);
			toFetchWriteV3.add(beaconValue);
		}

		if (msPower != -10000) {
			BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightUuid.BRT_CHARACTERISTIC_MEASUREDPOWER_UUID.toString());
			beaconValue.setVersion(1);
			byte[] value = new byte[1];
			value[0] = (byte) msPower;
			beaconValue.setValue(value);
			toFetchWriteV3.add(beaconValue);
		}

		if (advInterval != -10000) {
			BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightUuid.BRT_CHARACTERISTIC_TXINTERVAL_UUID.toString());
			beaconValue.setVersion(1);
			byte[] value = Utils.inttobyte(advInterval);
			beaconValue.setValue(value);
			toFetchWriteV3.add(beaconValue);
		}

		if (deviceMode != -10000) {
			BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightUuid.BRT_CHARACTERISTIC_DEVOPUB_UUID.toString());
			beaconValue.setVersion(1);
			byte[] value = new byte[1];
			value[0] = (byte) deviceMode;
			beaconValue.setValue(value);
			toFetchWriteV3.add(beaconValue);
		}

		// If nothing was queued, the next call reports SUCCESS at once.
		hasWriteBeacon = true;
		writeCharacteristicsV3();

	}

	/**
	 * Sends the next queued write 50 ms after the call. V3 entries target the shared read/write
	 * characteristic, and older generations use the entry's own UUID. The next call comes from the
	 * receiver: the write-completion broadcast for V1/V2, and the acknowledging notification for
	 * V3. An empty queue ends the pass with SUCCESS. If the characteristic is missing, the entry
	 * is dropped and nothing further is sent.
	 */
	private void writeCharacteristicsV3() {
		if (!toFetchWriteV3.isEmpty()) {
			final BeaconValue value = toFetchWriteV3.remove();

			if (3 == value.getVersion()) {
				currentCharacteristic = getBleGattCharacteristic(BrightMsgID.BRT_CHARACTERISTIC_READ_WRTITE_UUID);
			} else {
				currentCharacteristic = getBleGattCharacteristic(UUID.fromString(value.getUuid()));
			}
			if (currentCharacteristic != null) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						currentCharacteristic.setValue(value.getValue());
						getIble().requestWriteCharacteristic(mDeviceAddress, currentCharacteristic, BRTBeacons.toString(new byte[]{value.getValue()[0]}));
					}
				}, 50);
			}

		} else {
			hasWriteBeacon = false;
			if (mListener != null) {
				mListener.onBeaconWrite(mBeacon, SUCCESS);
			}
		}
	}

	/**
	 * Groups V2 settings into up to four characteristic writes: uuid/major/minor,
	 * mode/power/intervals, name and URL. The name is written only when it differs from the
	 * model's.
	 */
	private void writeValuesV2(ZalvaNiaConfig config) {
		if (config == null) {
			L.e("参数不能空");
			return;
		}
		errorCount = 0;
		errorLog = "";
		tempConfig = config;
		toFetchWriteV3 = new LinkedList<>();

		String uuid = config.getUuid();
		int major = config.getMajor();
		int minor = config.getMinor();
		if (!TextUtils.isEmpty(uuid) || -10000 != major || -10000 != minor) {
			setUUIDMajorMinor(uuid, major, minor);
		}

		int dmode = config.getdevolMode();
		int autoSleep = config.isAutoSleepEnable();
		int advMode = config.getAdvMode();
		int txPower = Util.matchTXValueV3(config.getTxPower());
		int msPower = config.getMeasuredPower();
		int adInterval = config.getAdIntervalMillis();
		int baInterval = config.getBatteryIntervalMillis();
		int tpInterval = config.getTemperatureIntervalMillis();
		int lightInterval = config.getLightIntervalMillis();
		if (-10000 != dmode || -10000 != autoSleep || -10000 != advMode || txPower != -10000 ||
				-10000 != msPower || -10000 != adInterval || -10000 != baInterval || -10000 != tpInterval
				|| -10000 != lightInterval) {
			setModePowerInterval(dmode, autoSleep, advMode, txPower, msPower, adInterval, baInterval, tpInterval, lightInterval);
		}

		if (!TextUtils.isEmpty(config.getName()) && !config.getName().equals(mBeacon.getName())) {
			setName(config.getName());
		}

		if (!TextUtils.isEmpty(config.getUrl())) {
			setEddyStoneURL(config.getUrl());
		}

		// When not connected, each setter above has already declined to queue, so the batch is
		// reported as FAILURE.
		if (!isConnected()) {
			if (mListener != null) {
				mListener.onBeaconWrite(mBeacon, FAILURE);
			}
			return;
		}
		hasWriteBeacon = true;
		writeCharacteristicsV3();
	}

	/**
	 * Sends each setting as a framed message to the read/write characteristic. Request IDs are
	 * odd, matching the acknowledgement IDs updateBeacon handles. Values left at -10000 are
	 * skipped or filled from the model.
	 */
	private void writeValuesV3(ZalvaNiaConfig config) {

		if (config == null) {
			L.e("参数不能空");
			return;
		}
		errorCount = 0;
		errorLog = "";
		tempConfig = config;

		String uuid = config.getUuid();
		int major = config.getMajor();
		int minor = config.getMinor();
		String name = config.getName();
		int txPower = Util.matchTXV3_NEW(config.getTxPower());
		int msPower = config.getMeasuredPower();
		int advInterval = config.getAdIntervalMillis();
		int deviceMode = config.getdevolMode();
		int baInterval = config.getBatteryIntervalMillis();
		int tpInterval = config.getTemperatureIntervalMillis();
		String eddystoneurl = config.getUrl();
		int advMode = config.getAdvMode();
		toFetchWriteV3 = new LinkedList<>();

		if (!TextUtils.isEmpty(name)) {
			BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightMsgID.BRT_CHARACTERISTIC_READ_WRTITE_UUID.toString());
			beaconValue.setVersion(3);

			StringBuilder sb = new StringBuilder();
			sb.append(name);
			int add = 16 - sb.toString().getBytes().length;
			for (int i = 0; i < add; i++) {
				sb.append("\0");
			}
			beaconValue.setValue(Util.upload((byte) 15, sb.toString().getBytes()));
			toFetchWriteV3.add(beaconValue);
		}

		// A bad uuid reports FAILURE and abandons the batch, including the name entry already
		// queued.
		if (!TextUtils.isEmpty(uuid)) {
			BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightMsgID.BRT_CHARACTERISTIC_READ_WRTITE_UUID.toString());
			beaconValue.setVersion(3);
			try {
				beaconValue.setValue(Util.upload((byte) 5, Hex.decodeHex(uuid.replaceAll("-", "").toCharArray())));
			} catch (DecoderException e) {
				e.printStackTrace();
				if (mListener != null) {
					mListener.onBeaconWrite(mBeacon, FAILURE);
				}
				return;
			}
			toFetchWriteV3.add(beaconValue);
		}

		// Major and minor share one message, so a missing half is taken from the model and
		// recorded in tempConfig.
		if (major != -10000 || minor != -10000) {
			BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightMsgID.BRT_CHARACTERISTIC_READ_WRTITE_UUID.toString());
			beaconValue.setVersion(3);

			if (major == -10000) {
				major = mBeacon.getMajor();
				tempConfig.setMajor(major);
			}
			if (minor == -10000) {
				minor = mBeacon.getMinor();
				tempConfig.setMinor(minor);
			}

			byte[] value = Utils.inttobyte(major);
			byte[] minorValue = Utils.inttobyte(minor);
			byte[] values = new byte[4];

			System.arraycopy(value, 0, values, 0, 2);
			System.arraycopy(minorValue, 0, values, 2, 2);

			beaconValue.setValue(Util.upload((byte) 7, values));
			toFetchWriteV3.add(beaconValue);
		}

		if (txPower != -10000) {
			BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightMsgID.BRT_CHARACTERISTIC_READ_WRTITE_UUID.toString());
			beaconValue.setVersion(3);
			byte[] buf = {(byte) txPower};
			beaconValue.setValue(Util.upload((byte) 11, buf));
			toFetchWriteV3.add(beaconValue);
		}

		if (msPower != -10000) {
			BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightMsgID.BRT_CHARACTERISTIC_READ_WRTITE_UUID.toString());
			beaconValue.setVersion(3);
			byte[] value = new byte[1];
			value[0] = (byte) msPower;
			beaconValue.setValue(Util.upload((byte) 9, value));
			toFetchWriteV3.add(beaconValue);
		}

		// The payload is the 2-byte interval followed by the fixed value 100, encoded the same
		// way.
		if (advInterval != -10000) {
			BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightMsgID.BRT_CHARACTERISTIC_READ_WRTITE_UUID.toString());
			beaconValue.setVersion(3);
			byte[] value1 = Utils.inttobyte(advInterval);
			byte[] value2 = Utils.inttobyte(100);
			byte[] value = new byte[4];
			value[0] = value1[0];
			value[1] = value1[1];
			value[2] = value2[0];
			value[3] = value2[1];
			beaconValue.setValue(Util.upload((byte) 17, value));
			toFetchWriteV3.add(beaconValue);
		}

		// Battery and temperature intervals share message 19, laid out as 2 + 2 bytes; a missing
		// half comes from the model.
		if (baInterval != -10000 || tpInterval != -10000) {
			BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightMsgID.BRT_CHARACTERISTIC_READ_WRTITE_UUID.toString());
			beaconValue.setVersion(3);
			if (baInterval == -10000) {
				baInterval = mBeacon.getBatteryIntervalMillis();
				tempConfig.setBatteryIntervalMillis(baInterval);
			}
			if (tpInterval == -10000) {
				tpInterval = mBeacon.getTemperatureIntervalMillis();
				tempConfig.setTemperatureIntervalMillis(tpInterval);
			}
			byte[] value = Utils.inttobyte(baInterval);
			byte[] minorValue = Utils.inttobyte(tpInterval);
			byte[] values = new byte[4];
			System.arraycopy(value, 0, values, 0, 2);
			System.arraycopy(minorValue, 0, values, 2, 2);
			beaconValue.setValue(Util.upload((byte) 19, values));
			toFetchWriteV3.add(beaconValue);
		}

		if (!TextUtils.isEmpty(eddystoneurl)) {
			BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightMsgID.BRT_CHARACTERISTIC_READ_WRTITE_UUID.toString());
			beaconValue.setVersion(3);
			beaconValue.setValue(Util.upload((byte) 23, EddyStone.urlToBytes(eddystoneurl)));
			toFetchWriteV3.add(beaconValue);
		}

		// Same bit encoding as setModePowerInterval, except that bit 1 is not touched. The new
		// mode bytes are staged in tempConfig so the message-13 acknowledgement commits them to
		// the model.
		if (deviceMode != -10000 || advMode != -10000) {
			if (deviceMode == -10000) {
				deviceMode = mBeacon.getDeviceMode();
				tempConfig.setdevolMode(deviceMode);
			}

			if (advMode == -10000) {
				advMode = mBeacon.getAdvMode();
				tempConfig.setAdvMode(advMode);
			}

			byte modeL = mBeacon.getModeByteLow();
			byte modeH = mBeacon.getModeByteHiegh();

			if (1 == deviceMode) {
				modeL = (byte) (modeL | (1 << 0));
			} else if (deviceMode == 0) {
				modeL = (byte) (modeL & ~(1 << 0));
			}

			switch (advMode) {
				case 0: {
					modeL = (byte) (modeL & ~(1 << 2));
					modeL = (byte) (modeL & ~(1 << 3));
					break;
				}
				case 1: {
					modeL = (byte) (modeL | (1 << 2));
					modeL = (byte) (modeL & ~(1 << 3));
					modeL = (byte) (modeL & ~(1 << 4));
					break;
				}
				case 2: {
					modeL = (byte) (modeL | (1 << 2));
					modeL = (byte) (modeL & ~(1 << 3));
					modeL = (byte) (modeL | (1 << 4));
					break;
				}
				case 3: {
					modeL = (byte) (modeL & ~(1 << 2));
					modeL = (byte) (modeL | (1 << 3));
					modeL = (byte) (modeL & ~(1 << 4));
					break;
				}
				case 4: {
					modeL = (byte) (modeL & ~(1 << 2));
					modeL = (byte) (modeL | (1 << 3));
					modeL = (byte) (modeL | (1 << 4));
					break;
				}
				case 5: {
					modeL = (byte) (modeL | (1 << 2));
					modeL = (byte) (modeL | (1 << 3));
					break;
				}
			}

			L.d("mode1:" + String.format("%02X", modeL));
			BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightMsgID.BRT_CHARACTERISTIC_READ_WRTITE_UUID.toString());
			beaconValue.setVersion(3);
			byte[] value = new byte[2];
			value[0] = modeH;
			value[1] = modeL;
			tempConfig.setModeByteHiegh(modeH);
			tempConfig.setModeByteLow(modeL);
			beaconValue.setValue(Util.upload((byte) 13, value));
			toFetchWriteV3.add(beaconValue);
		}

		hasWriteBeacon = true;
		writeCharacteristicsV3();
	}

	/**
	 * True while a write queue drains; it routes acknowledgements to updateBeacon and triggers the
	 * next write.
	 */
	boolean hasWriteBeacon = false;
	/**
	 * A read requested before authentication finished; the authentication handlers call readBeacon
	 * again when it is set.
	 */
	boolean needReadBeacon = false;
	/**
	 * Set once the key has been written. It separates "never tried" from "awaiting reply" in
	 * readBeacon, and selects status 19 on disconnect.
	 */
	boolean hasCheckAppKey = false;
	/**
	 * Set once services were processed; a disconnect before that is reported as status 133.
	 */
	boolean hasDisplayGattServices = false;
	private int errorCount;
	private String errorLog;

	/**
	 * Affects only key writes made after the call; the value is not saved to preferences here.
	 * Input of the wrong length leaves the current key unchanged.
	 */
	public void setAppKey(String appkey) {
		if (TextUtils.isEmpty(appkey) || appkey.length() != 32) {
			L.e("非法的APPKEY参数");
		} else {
			APPKEY = appkey;
		}
	}

	/**
	 * True during a read pass; it routes replies to initBeacon and advances the read queue.
	 */
	boolean hasReadBeacon = false;

	private boolean needCheckAppKey = false;

	/**
	 * Queues a V2 name write of at most 16 characters, sent as raw bytes without padding, unlike
	 * the V1 and V3 paths.
	 */
	private void setName(String name) {
		if (!isConnected()) {
			L.e("beacon未连接，不能更新参数");
			return;
		}
		if (TextUtils.isEmpty(name) || name.length() > 16) {
			L.e("非法的设备名称参数");
		} else {
			BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightUuidV2.BRT_CHARACTERISTIC_NAME_UUID.toString());
			beaconValue.setVersion(2);
			beaconValue.setValue(name.getBytes());
			toFetchWriteV3.add(beaconValue);
		}
	}

	/**
	 * Accepts 3 to 17 characters, encodes them with EddyStone.urlToBytes and keeps the text for
	 * updateBeacon.
	 */
	private void setEddyStoneURL(String url) {
		if (!isConnected()) {
			L.e("beacon未连接，不能更新参数");
			return;
		}
		if (TextUtils.isEmpty(url) || url.length() < 3 || url.length() > 17) {
			L.e("非法的EddyStoneURL参数");
		} else {
			EddyStoneURL = url;
			final BeaconValue beaconValue = new BeaconValue();
			beaconValue.setUuid(BrightUuidV2.BRT_CHARACTERISTIC_DEFAULT_UUID.toString());
			beaconValue.setVersion(2);
			beaconValue.setValue(EddyStone.urlToBytes(url));
			toFetchWriteV3.add(beaconValue);
		}
	}

	/**
	 * Central dispatcher for all IBle broadcasts. It drives connection state, authentication, and
	 * the read, write and firmware chains for this device.
	 */
	private final BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			String address = extras.getString("ADDRESS");
			// Broadcasts for other devices are ignored; the UUID is upper-cased to match the
			// characteristic map keys.
			if (!mDeviceAddress.equals(address))
				return;
			String uuid = extras.getString("UUID");
			if (uuid != null)
				uuid = uuid.toUpperCase();
			int status = extras.getInt("STATUS");
			String action = intent.getAction();
			switch (action) {
				case "com.brtbeaconsdk.sdk.ble.gatt_disconnected":
					// Picks the reported status: 133 if services were never processed, 6 if the
					// layout was not recognised, 19 if the key was sent but not accepted (which
					// also clears hasCheckAppKey for the next connection), and otherwise the GATT
					// status.
					if (!hasDisplayGattServices) {
						onDeviceDisconnected(133);
					} else {
						if (version == Version.UNKNOWN) {
							onDeviceDisconnected(6);
						} else {
							if (hasCheckAppKey && !mAuthentication) {
								hasCheckAppKey = false;
								onDeviceDisconnected(19);
							} else {
								onDeviceDisconnected(status);
							}
						}
					}
					break;
				case "com.brtbeaconsdk.sdk.ble.gatt_connected":
					break;
				case "com.brtbeaconsdk.sdk.ble.service_discovered":
					boolean success = extras.getBoolean("VALUE");
					if (!success) {
						// Failed service discovery is reported as status 129 without touching the
						// link.
						onDeviceDisconnected(129);
					} else {
						displayGattServices(getIble().getServices(mDeviceAddress));
					}
					break;
				// The listener sees every read first. Reads of the V3 read/write characteristic
				// are not parsed, since V3 data arrives by notification; other reads are parsed
				// and continue the V1/V2 read chain.
				case "com.brtbeaconsdk.sdk.ble.characteristic_read": {
					if (mListener != null) {
						mListener.onCharacteristicRead(uuid, status, extras.getByteArray("VALUE"));
					}
					if (uuid == null)
						break;
					if (isAuthSeedCharacteristicV3(uuid)) {
						break;
					}
					byte[] val = extras.getByteArray("VALUE");
					initBeacon(uuid, val);
					if (hasReadBeacon) {
						readCharacteristics();
					}
					break;
				}
				case "com.brtbeaconsdk.sdk.ble.characteristic_changed": {
					if (uuid == null)
						break;
					byte[] val = extras.getByteArray("VALUE");
					// Frames shorter than 2 bytes are dropped before the listener is told.
					if (val == null || val.length < 2)
						break;
					byte msgId = val[0];
					byte length = val[1];
					int lenth = (Utils.byte2Int(new byte[]{length}));
					if (mListener != null) {
						mListener.onCharacteristicChanged(uuid, status, extras.getByteArray("VALUE"));
					}
					// A length byte outside 0-18 signals an error reply: for message 3 before
					// authentication it means the key was rejected, and for 24/25 a firmware
					// header or block write failed.
					if (lenth < 0 || lenth > 18) {
						if (!mAuthentication && msgId == 3) {
							if (mListener != null) {
								BRTThrowable throwable = new BRTThrowable("验证APPKEY失败", 19);
								mListener.onError(throwable);
							}
							break;
						} else {
							if (Util.byte2String(msgId).equals(Util.byte2String((byte) 24))) {
								if (mWriteCallback != null) {
									mWriteCallback.onError(new BRTThrowable("BLE_CHARACTERISTIC_CHANGED-写入固件消息头失败", -5));
								}
							} else if (Util.byte2String(msgId).equals(Util.byte2String((byte) 25))) {
								if (mWriteCallback != null) {
									mWriteCallback.onError(new BRTThrowable("BLE_CHARACTERISTIC_CHANGED-写入固件数据包失败", -5));
								}
							}
						}
					} else {
						// Before authentication, only message 3 is acted on; it completes the key
						// check and restarts a deferred read. The break skips the queue advance
						// below.
						if (!mAuthentication) {
							if (Util.byte2String(msgId).equals(Util.byte2String((byte) 3))) {
								mAuthentication = true;
								if (needReadBeacon) {
									needReadBeacon = false;
									readBeacon();
								}
								break;
							}
						} else {
							// An active write pass takes priority, then a read pass. Otherwise
							// only firmware replies 24/25 are forwarded to mWriteCallback.
							if (hasWriteBeacon) {
								updateBeacon(uuid, val);
							} else if (hasReadBeacon) {
								initBeacon(uuid, val);
							} else {
								if (Util.byte2String(msgId).equals(Util.byte2String((byte) 24))) {
									if (mWriteCallback != null) {
										mWriteCallback.onCharacteristicChanged(uuid, val);
									}
								} else if (Util.byte2String(msgId).equals(Util.byte2String((byte) 25))) {
									if (mWriteCallback != null) {
										mWriteCallback.onCharacteristicChanged(uuid, val);
									}
								}
							}
						}
					}
					// Each notification is the acknowledgement for the previous V3 request, so the
					// active queue advances here.
					if (hasReadBeacon) {
						readCharacteristicsV3();
					}
					if (hasWriteBeacon)
						writeCharacteristicsV3();
					break;
				}
				case "com.brtbeaconsdk.sdk.ble.characteristic_write":
					if (uuid == null)
						break;
					if (mListener != null) {
						mListener.onCharacteristicWrite(uuid, status, extras.getByteArray("VALUE"));
					}
					// V1/V2 authenticate on a successful key write. A failed write is retried, and
					// the third failure resets AnthCount and ends the session with status 19.
					// Returning skips the trailing break but has the same effect.
					if (!mAuthentication) {
						if (isAuthSeedCharacteristicV1(uuid)) {
							if (status == BluetoothGatt.GATT_SUCCESS) {
								mAuthentication = true;
								if (needReadBeacon) {
									hasCheckAppKey = false;
									readBeacon();
								}
							} else {
								AnthCount++;
								if (3 == AnthCount) {
									AnthCount = 0;
									mAuthentication = false;
									onDeviceDisconnected(19);
									return;
								}
								writeAPPKEY(APPKEY + "01", getBleGattCharacteristic(BrightUuid.BRT_CHARACTERISTIC_KEY_UUID));
							}
						} else if (isAuthSeedCharacteristicV2(uuid)) {
							if (status == BluetoothGatt.GATT_SUCCESS) {
								mAuthentication = true;
								if (needReadBeacon) {
									hasCheckAppKey = false;
									readBeacon();
								}
							} else {
								AnthCount++;
								if (3 == AnthCount) {
									AnthCount = 0;
									mAuthentication = false;
									onDeviceDisconnected(19);
									return;
								}
								writeAPPKEY(APPKEY, getBleGattCharacteristic(BrightUuidV2.BRT_CHARACTERISTIC_KEY_UUID));
							}
						} else if (isAuthSeedCharacteristicV3(uuid)) {
							if (status != BluetoothGatt.GATT_SUCCESS) {
								AnthCount++;
								if (3 == AnthCount) {
									AnthCount = 0;
									mAuthentication = false;
									onDeviceDisconnected(19);
									return;
								}
								writeAPPKEYV3(APPKEY, getBleGattCharacteristic(BrightMsgID.BRT_CHARACTERISTIC_READ_WRTITE_UUID));
							}
						}
					} else {
						// Once authenticated, writes to the V3 read/write characteristic and the
						// firmware characteristics report to mWriteCallback. V3 write passes
						// advance on notifications, not here.
						if (isAuthSeedCharacteristicV3(uuid)) {
							if (mWriteCallback != null) {
								if (status == BluetoothGatt.GATT_SUCCESS) {
									mWriteCallback.onSuccess();
								} else {
									mWriteCallback.onError(new BRTThrowable("BLE_CHARACTERISTIC_WRITE-写入失败", -5));
								}
							}
						} else if (isNotifyCharacteristicV1(uuid)) {
							if (mWriteCallback != null) {
								if (status == BluetoothGatt.GATT_SUCCESS) {
									mWriteCallback.onSuccess();
								} else {
									mWriteCallback.onError(new BRTThrowable("BLE_CHARACTERISTIC_WRITE-消息头写入失败", -5));
								}
							}
						} else if (isBlockCharacteristicV1(uuid)) {
							if (mWriteCallback != null) {
								if (status == BluetoothGatt.GATT_SUCCESS) {
									mWriteCallback.onSuccess();
								} else {
									mWriteCallback.onError(new BRTThrowable("BLE_CHARACTERISTIC_WRITE-固件写入失败", -5));
								}
							}
						} else if (isBlockCharacteristicV2(uuid)) {
							if (mWriteCallback != null) {
								if (status == BluetoothGatt.GATT_SUCCESS) {
									mWriteCallback.onSuccess();
								} else {
									mWriteCallback.onError(new BRTThrowable("BLE_CHARACTERISTIC_WRITE-固件写入失败", -5));
								}
							}
						} else {
							// V1/V2 setting writes commit to the model only on success, but the
							// write queue advances either way.
							if (status == BluetoothGatt.GATT_SUCCESS) {
								byte[] val1 = extras.getByteArray("VALUE");
								if (hasWriteBeacon) {
									updateBeacon(uuid, val1);
								} else if (hasReadBeacon) {
									initBeacon(uuid, val1);
								}
							}
							if (hasWriteBeacon)
								writeCharacteristicsV3();
						}
					}
					break;
				case "com.brtbeaconsdk.sdk.ble.request_failed":
					int type = extras.getInt("REQUEST");
					int statu = extras.getInt("REASON");
					L.e("BLE_REQUEST_FAILED>>>type:" + type + ",statu:(" + statu + ")");
					// Only request type 0 with reason 1 is acted on, and it is reported as a
					// disconnect with status -1.
					switch (type) {
						case 0:
							if (statu == 1) {
								onDeviceDisconnected(-1);
							}
							break;
						default:
							break;
					}
			}
		}
	};

	/**
	 * Writes the firmware header or stop message. The characteristic depends on wareType: 2 the V2
	 * block characteristic, 1 the V1 notify characteristic, 3 the V3 read/write characteristic. V3
	 * wraps the bytes as message 24. mWriteCallback is replaced before the write so the receiver
	 * routes the result to this callback.
	 */
	private void writeNotify(byte[] bytes, WriteCallback writeCallback) {
		if (!isConnected()) {
			L.w("设备未连接，不能更新固件");
			if (writeCallback != null)
				writeCallback.onError(new BRTThrowable("", -2));
			return;
		}
		UUID uuid;
		if (wareType == 2) {
			uuid = BrightUuidV2.BRT_OAD_CHARACTERISTIC_BLOCK_UUID;
		} else if (wareType == 1) {
			uuid = BrightUuid.BRT_OAD_CHARACTERISTIC_NOTIFY_UUID;
		} else if (wareType == 3) {
			uuid = BrightMsgID.BRT_CHARACTERISTIC_READ_WRTITE_UUID;
		} else {
			writeCallback.onError(new BRTThrowable("不支持的固件，不能升级", 6));
			return;
		}
		BleGattCharacteristic character = getBleGattCharacteristic(uuid);
		if (null == character) {
			writeCallback.onError(new BRTThrowable("", -3));
		} else {
			if (null == bytes) {
				writeCallback.onError(new BRTThrowable("", -3));
			} else {
				mWriteCallback = writeCallback;
				if (version == Version.V3) {
					character.setValue(Util.upload((byte) 24, bytes));
				} else {
					character.setValue(bytes);
				}
				getIble().requestWriteCharacteristic(mDeviceAddress, character, "writeNotify");
			}
		}
	}

	/**
	 * Writes one firmware block. wareType 2 and 1 use their generation's block characteristic, 3
	 * the V3 read/write characteristic. V3 wraps the block with Util.encodeMsg as message 25.
	 */
	private void writeBlock(byte[] bytes, WriteCallback writeCallback) {
		if (!isConnected()) {
			L.w("设备未连接，不能更新固件");
			if (writeCallback != null)
				writeCallback.onError(new BRTThrowable("", -2));
			return;
		}
		UUID uuid = null;
		if (wareType == 2) {
			uuid = BrightUuidV2.BRT_OAD_CHARACTERISTIC_BLOCK_UUID;
		} else if (wareType == 1) {
			uuid = BrightUuid.BRT_OAD_CHARACTERISTIC_BLOCK_UUID;
		} else if (wareType == 3) {
			uuid = BrightMsgID.BRT_CHARACTERISTIC_READ_WRTITE_UUID;
		}
		BleGattCharacteristic character = getBleGattCharacteristic(uuid);
		if (null == character) {
			writeCallback.onError(new BRTThrowable("writeBlock-写入失败固件(null == character)", -3));
		} else {
			if (null == bytes) {
				writeCallback.onError(new BRTThrowable("writeBlock-写入失败固件(null == bytes)", -3));
			} else {
				mWriteCallback = writeCallback;
				if (version == Version.V3) {
					character.setValue(Util.encodeMsg((byte) 25, bytes));
				} else {
					character.setValue(bytes);
				}
				getIble().requestWriteCharacteristic(mDeviceAddress, character, "writeBlock");
			}
		}
	}

	/**
	 * With version UNKNOWN, it answers on the calling thread that no update is needed. Otherwise
	 * it posts hardware type and firmware number from a background thread, where the listener is
	 * also called.
	 */
	public void checkBeaconFirmWare(final ZalvaNiaUpdateListener mListener) {
		if (version == Version.UNKNOWN) {
			Hardware hardware = new Hardware();
			hardware.setNeedUpdate(false);
			mListener.onFirmWareUpdate(hardware);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					BRTHttpRequest request = new BRTHttpRequest(mContext);
					List<NameValuePair> params = new ArrayList<>();
					String type;
					// V1 sends the hardware type in decimal, while later generations send four hex
					// digits; for example, 0x0102 becomes "0102".
					if (version == Version.V1) {
						type = mBeacon.getHardwareType() + "";
					} else {
						type = String.format("%02x%02x",
								(byte) (mBeacon.getHardwareType() >> 8 & 0xFF),
								(byte) (mBeacon.getHardwareType() & 0xFF));
					}
					params.add(new BasicNameValuePair("hardwareType", type));
					params.add(new BasicNameValuePair("firmwareNum", mBeacon.getFirmwareNum() + ""));
					String result = request.requestHttpPost("https://api.vendor.example/rest/version/deviceVersion", params);
					Hardware hardware = new Hardware();
					// An empty reply yields a Hardware with no fields set. Missing JSON fields
					// leave firmwareNum at 0 and the URLs null. An update is flagged only when the
					// server's number is higher than the beacon's.
					if (!TextUtils.isEmpty(result)) {
						int firmwareNum = 0;
						String firmwareBUrl = null;
						String firmwareAUrl = null;
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (!jsonObject.isNull("firmwareNum")) {
								firmwareNum = jsonObject.getInt("firmwareNum");
							}
							if (!jsonObject.isNull("firmwareBUrl")) {
								firmwareBUrl = jsonObject.getString("firmwareBUrl");
							}
							if (!jsonObject.isNull("firmwareAUrl")) {
								firmwareAUrl = jsonObject.getString("firmwareAUrl");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						hardware.setFirmwareNum(firmwareNum);
						hardware.setFirmwareAUrl(firmwareAUrl);
						hardware.setFirmwareBUrl(firmwareBUrl);
						hardware.setHardwareType(mBeacon.getHardwareType());
						if (mBeacon.getFirmwareNum() < firmwareNum) {
							hardware.setNeedUpdate(true);
						}
					}
					if (mListener != null) {
						mListener.onFirmWareUpdate(hardware);
					}
				}
			}).start();
		}
	}

	/**
	 * A null hardware does nothing. "No update needed" is reported on the calling thread as error
	 * 4. Download and upload start on a background thread.
	 */
	public void updateBeaconFirmWare(final Hardware hardware, final ZalvaNiaFirmWareUpdateListener listener) {
		if (hardware != null) {
			if (!hardware.isNeedUpdate()) {
				listener.onError(new BRTThrowable("当前为最新固件，不需要更新。", 4));
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] hardwardBytes;
					// An even firmware number selects image B and an odd one image A; for example,
					// 12 selects B. A cached local file is preferred over downloading.
					if (hardware.getFirmwareNum() % 2 == 0) {
						L.d("B");
						if (UtilFile.exitesFile(mContext, hardware.getFirmwareBUrl())) {
							hardwardBytes = UtilFile.file2Byte(StorageUtils.getDataPath(mContext, hardware.getFirmwareBUrl()).getPath());
							L.d("B=exitesFile");
						} else {
							L.d("B=not exitesFile");
							hardwardBytes = UtilFile.url2Byte(mContext, hardware.getFirmwareBUrl());
						}
					} else {
						L.d("A");
						if (UtilFile.exitesFile(mContext, hardware.getFirmwareAUrl())) {
							hardwardBytes = UtilFile.file2Byte(StorageUtils.getDataPath(mContext, hardware.getFirmwareAUrl()).getPath());
							L.d("A=exitesFile");
						} else {
							L.d("A=not exitesFile");
							hardwardBytes = UtilFile.url2Byte(mContext, hardware.getFirmwareAUrl());
						}
					}
					if (null == hardwardBytes) {
						if (listener != null) {
							listener.onError(new BRTThrowable("下载固件失败", 1002));
						}
						return;
					}
					// FirmWareData is built with the upload type, and its header is written before
					// any block.
					final FirmWareData wareData = new FirmWareData();
					wareData.setVersion(wareType);
					wareData.setData(hardwardBytes);
					wareData.setHardwareType(hardware.getHardwareType());
					wareData.setHardwareNum(hardware.getFirmwareNum());
					byte[] head = wareData.getHead();
					// V1/V2 continue after the header write succeeds, with a 2 s pause. V3 ignores
					// write success and continues only when the device's message-24 notification
					// arrives.
					writeNotify(head, new WriteCallback() {
						@Override
						public void onSuccess() {
							if (version != Version.V3) {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								progressWriteBlock(wareData, listener);
							}
						}

						@Override
						public void onError(BRTThrowable throwable) {
							if (listener != null) {
								listener.onError(new BRTThrowable("消息头写入失败", -5));
							}
						}

						@Override
						public void onCharacteristicChanged(String uuid, byte[] value) {
							if (version == Version.V3) {
								progressWriteBlock(wareData, listener);
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Sends the next block and chains itself. Because it sleeps, a call on the main thread is
	 * moved to a new thread first. V1/V2 advance on write success; V3 advances on the device's
	 * notification.
	 */
	private void progressWriteBlock(final FirmWareData wareData, final ZalvaNiaFirmWareUpdateListener listener) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					progressWriteBlock(wareData, listener);
				}
			}).start();
			return;
		}
		byte[] blocks = wareData.nextBlock();
		try {
			// Pauses 60 ms before each block and 1500 ms before the last one.
			if (wareData.isLast()) {
				Thread.sleep(1500);
			} else {
				Thread.sleep(60);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		writeBlock(blocks, new WriteCallback() {
			@Override
			public void onSuccess() {
				// After the final V1/V2 block, it waits 2 s and reports the last progress; there
				// is no separate completion callback.
				if (version != Version.V3) {
					if (wareData.isFinish()) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						listener.onProgress(wareData.getiBlocks(), wareData.getnBlocks());
					} else {
						listener.onProgress(wareData.getiBlocks(), wareData.getnBlocks());
						progressWriteBlock(wareData, listener);
					}
				}
			}

			@Override
			public void onError(BRTThrowable throwable) {
				if (listener != null) {
					listener.onError(new BRTThrowable("progressWriteBlock-固件写入失败", -5));
				}
			}

			@Override
			public void onCharacteristicChanged(String uuid, byte[] value) {
				if (version == Version.V3) {
					// After the final V3 block, a stop message is written through writeNotify. Its
					// notification triggers the message-0 reset frame and the final progress
					// report.
					if (wareData.isFinish()) {
						writeNotify(wareData.getStopMessage(), new WriteCallback() {
							@Override
							public void onSuccess() {
								if (version != Version.V3) {
									if (wareData.isFinish()) {
										try {
											Thread.sleep(2000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										listener.onProgress(wareData.getiBlocks(), wareData.getnBlocks());
									} else {
										listener.onProgress(wareData.getiBlocks(), wareData.getnBlocks());
										progressWriteBlock(wareData, listener);
									}
								}
							}

							@Override
							public void onError(BRTThrowable throwable) {
								if (listener != null) {
									listener.onError(new BRTThrowable("progressWriteBlock-消息头停止写入失败", -5));
								}
							}

							@Override
							public void onCharacteristicChanged(String uuid, byte[] value) {
								if (version == Version.V3) {
									UUID uid = BrightMsgID.BRT_CHARACTERISTIC_READ_WRTITE_UUID;
									BleGattCharacteristic character = getBleGattCharacteristic(uid);
									character.setValue(Util.encodeMsg((byte) 0, null));
									getIble().requestWriteCharacteristic(mBeacon.getMacAddress(), character, "复位蓝牙固件");
									listener.onProgress(wareData.getiBlocks(), wareData.getnBlocks());
								}
							}
						});
					} else {
						listener.onProgress(wareData.getiBlocks(), wareData.getnBlocks());
						progressWriteBlock(wareData, listener);
					}
				}
			}
		});

	}

	/**
	 * Posts a snapshot of the model from a background thread. The id is the MAC address without
	 * colons, in lower case; for example, AA:BB:CC:00:11:22 becomes "aabbcc001122". The led, lng,
	 * lat and addr fields are fixed values.
	 */
	private void uploadBeaconInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BRTHttpRequest request = new BRTHttpRequest(mContext);
				List<NameValuePair> params = new ArrayList<>();
				params.add(new BasicNameValuePair("id", mDeviceAddress.replaceAll(":", "").toLowerCase()));
				params.add(new BasicNameValuePair("appkey", APPKEY));
				params.add(new BasicNameValuePair("name", mBeacon.getName()));
				params.add(new BasicNameValuePair("uuid", mBeacon.getUuid()));
				params.add(new BasicNameValuePair("major", String.valueOf(mBeacon.getMajor())));
				params.add(new BasicNameValuePair("minor", String.valueOf(mBeacon.getMinor())));
				params.add(new BasicNameValuePair("measuredPower", String.valueOf(mBeacon.getMeasuredPower())));
				params.add(new BasicNameValuePair("intervalMillis", String.valueOf(mBeacon.getAdIntervalMillis())));
				params.add(new BasicNameValuePair("tx", String.valueOf(Util.matchTXValueV3(mBeacon.getTxPower()))));
				params.add(new BasicNameValuePair("led", "0"));
				params.add(new BasicNameValuePair("pattern", String.valueOf(mBeacon.getDeviceMode())));
				params.add(new BasicNameValuePair("temperature", String.valueOf(mBeacon.getTemperature())));
				params.add(new BasicNameValuePair("electricity", String.valueOf(mBeacon.getBattery())));
				params.add(new BasicNameValuePair("hardwareType", String.valueOf(mBeacon.getHardwareType())));
				params.add(new BasicNameValuePair("firmwareNum", String.valueOf(mBeacon.getFirmwareNum())));
				params.add(new BasicNameValuePair("lng", "0"));
				params.add(new BasicNameValuePair("lat", "0"));
				params.add(new BasicNameValuePair("addr", ""));
				String result = request.requestHttpPost("https://api.vendor.example/rest/analyse/insertDeviceInfo", params);
				try {
					// Success requires a JSON reply with code 200. Any other reply, including an
					// empty one, falls through to the failure branch, and a JSON parse error is
					// caught.
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 200) {
							L.i("commit beacon value successful");
							return;
						}
					}
					L.i("commit beacon value failed " + result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
