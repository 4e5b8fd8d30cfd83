// Stands in for the region of the ZalvaNia beacon SDK: a null part matches every beacon.
package com.zalvania.sdk;

public class BRTRegion {
    final String identifier;
    final String proximityUUID;
    final Integer major;
    final Integer minor;
    final String macAddress;

    public BRTRegion(String identifier, String proximityUUID, Integer major, Integer minor, String macAddress) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.macAddress = macAddress;
    }
}
