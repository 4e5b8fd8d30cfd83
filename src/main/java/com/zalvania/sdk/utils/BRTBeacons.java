/*
 * Static checks that classify raw scan-record bytes and hardware type codes by comparing fixed
 * offsets, hex text or code lists against constants.
 */
package com.zalvania.sdk.utils;

import com.zalvania.sdk.ZalvaNia;

public class BRTBeacons {

    public static boolean isValidName(String name) {
        return "BRT@BEACON".equalsIgnoreCase(name);
    }

    /**
     * %02X turns the byte into two uppercase hex digits, negative bytes included (-1 gives "FF").
     * Records shorter than 53 bytes throw ArrayIndexOutOfBoundsException.
     */
    public static boolean isBrightBeaconV1(byte[] scanRecord) {
        return "42".equals(String.format("%02X", scanRecord[52]));
    }

    public static boolean isBrightBeaconV2(byte[] scanRecord) {
        return "42".equals(String.format("%02X", scanRecord[45]));
    }

    public static boolean isBrightBeaconBase1(byte[] scanRecord) {
        // Builds the whole record as hex text and searches it, so the pattern may sit at any
        // offset.
        StringBuffer sb = new StringBuffer();
        for (byte b : scanRecord) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString().contains("1D03C5E2");
    }

    public static boolean isBrightBeaconBase2(byte[] scanRecord) {
        StringBuffer sb = new StringBuffer();
        for (byte b : scanRecord) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString().contains("1E160A18");
    }

    public static boolean isBrightBeaconBase3(byte[] scanRecord) {
        return scanRecord[60] == 0x0A && scanRecord[61] == 0x18;
    }

    public static boolean isBrightBeaconBase3_2(byte[] scanRecord) {
        return scanRecord[59] == 0x0A && scanRecord[60] == 0x18;
    }

    public static boolean isBrightBeaconBase3_3(byte[] scanRecord) {
        // Masks to 0..255 first, because a signed byte compared with 0xBB directly would never
        // match.
        return (scanRecord[59]&0xFF) == 0xBB;
    }

    public static boolean isDeviceNameAd(byte[] scanRecord) {
        // Any one of the four offset pairs matching is enough; the second byte of each pair must
        // be 0x09.
        return (scanRecord[30] == 0x11 && scanRecord[31] == 0x09)
                || (scanRecord[38] == 0x15 && scanRecord[39] == 0x09)
                || (scanRecord[39] == 0x15 && scanRecord[40] == 0x09)
                || (scanRecord[38] == 0x16 && scanRecord[39] == 0x09);
    }

    public static boolean isAliAd(byte[] scanRecord) {
        return String.format("%02X%02X", scanRecord[5], scanRecord[6]).equals("A801");
    }

    public static boolean isBrightBeaconFirmwareV2(ZalvaNia beacon) {
        int type = beacon.getHardwareType();
        // An advertising mode above 1 passes whatever the type, and any type above 1000 passes
        // too.
        return beacon.getAdvMode() > 1 ||
                type == 256 || type == 257 || type == 258 ||
                type == 772 || type == 773 || type == 774 || type == 775 || type == 776 || type == 777 || type == 778 ||
                type == 784 || type == 785 || type == 786 || type == 1025 || type == 1026 ||
                type > 1000;
    }

    public static boolean isBrightBeaconBase1(int code) {
        return code == 256 || code == 257 || code == 258;
    }

    public static boolean isBrightBeaconBase2Update(int code) {
        return code == 772 || code == 773 || code == 774 || code == 775 || code == 776 || code == 777 || code == 778 ||
                code == 784 || code == 785 || code == 786 || code == 1025 || code == 1026;
    }

    /**
     * Produces the same hex text the search checks use; the bytes 0x1D, 0x03 give "1D03".
     */
    public static String toString(byte[] scanRecord) {
        StringBuffer sb = new StringBuffer();
        for (byte b : scanRecord) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
