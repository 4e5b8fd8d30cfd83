// Stands in for the beacon bean of the ZalvaNia beacon SDK: one beacon as Utils.beaconFromLeScan
// reads it from an iBeacon advertisement (the SDK's telemetry fields stay 0, iBeacon carries none).
package com.zalvania.sdk;

public class ZalvaNia {
    String macAddress;
    String uuid;
    int major;
    public int minor;
    /** RSSI at one metre, as the advertisement states it (dBm). */
    int measuredPower;
    int rssi;
    private long millsTime;
    private int temperature;
    private int battery;
    private int hardwareType;
    private int advMode;

    public String getMacAddress() {
        return macAddress;
    }

    public long getMillsTime() {
        return millsTime;
    }

    public void setMillsTime(long millsTime) {
        this.millsTime = millsTime;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getBattery() {
        return battery;
    }

    public int getHardwareType() {
        return hardwareType;
    }

    public int getAdvMode() {
        return advMode;
    }
}
