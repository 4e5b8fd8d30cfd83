// Stands in for the helper class of the ZalvaNia beacon SDK: reads iBeacon advertisements,
// estimates a beacon's distance, matches regions and orders beacons by signal strength.
package com.zalvania.sdk;

import android.bluetooth.BluetoothDevice;

import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.UUID;

public class Utils {

    /** Strongest signal (nearest beacon) first. */
    public static final Comparator<ZalvaNia> BEACON_RSSI_COMPARATOR = new Comparator<ZalvaNia>() {
        @Override
        public int compare(ZalvaNia a, ZalvaNia b) {
            return Integer.compare(b.rssi, a.rssi);
        }
    };

    /**
     * Walks the AD structures of a scan record ([length][type][data], length counting type and
     * data) for the iBeacon frame: manufacturer data (type 0xFF, length 0x1A) of company 0x004C
     * (4C 00) with beacon type 02 15, then the 16-byte proximity UUID, major and minor (big-endian)
     * and the measured power (signed dBm at one metre). Null when the record holds none.
     */
    public static ZalvaNia beaconFromLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        for (int i = 0; i < scanRecord.length && scanRecord[i] != 0; i += (scanRecord[i] & 0xFF) + 1) {
            if ((scanRecord[i] & 0xFF) != 0x1A || i + 0x1A >= scanRecord.length
                    || (scanRecord[i + 1] & 0xFF) != 0xFF || scanRecord[i + 2] != 0x4C || scanRecord[i + 3] != 0x00
                    || scanRecord[i + 4] != 0x02 || scanRecord[i + 5] != 0x15) {
                continue;
            }
            ByteBuffer buffer = ByteBuffer.wrap(scanRecord, i + 6, 21);
            ZalvaNia beacon = new ZalvaNia();
            beacon.macAddress = device.getAddress();
            beacon.uuid = new UUID(buffer.getLong(), buffer.getLong()).toString();
            beacon.major = buffer.getShort() & 0xFFFF;
            beacon.minor = buffer.getShort() & 0xFFFF;
            beacon.measuredPower = buffer.get();
            beacon.rssi = rssi;
            return beacon;
        }
        return null;
    }

    /**
     * Distance in metres by the log-distance path-loss model with exponent 2 (free space): the
     * measured power is the RSSI at one metre, and every 20 dB less signal is ten times as far.
     */
    public static double computeAccuracy(ZalvaNia beacon) {
        return Math.pow(10d, (beacon.measuredPower - beacon.rssi) / 20d);
    }

    public static boolean isBeaconInRegion(ZalvaNia beacon, BRTRegion region) {
        return (region.proximityUUID == null || region.proximityUUID.equalsIgnoreCase(beacon.uuid))
                && (region.major == null || region.major == beacon.major)
                && (region.minor == null || region.minor == beacon.minor)
                && (region.macAddress == null || region.macAddress.equalsIgnoreCase(beacon.macAddress));
    }
}
