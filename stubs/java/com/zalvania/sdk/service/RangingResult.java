// Stands in for the ranging result of the ZalvaNia beacon SDK: the beacons of one region,
// strongest signal first.
package com.zalvania.sdk.service;

import com.zalvania.sdk.ZalvaNia;

import java.util.List;

public class RangingResult {
    public final List<ZalvaNia> beacons;

    public RangingResult(List<ZalvaNia> beacons) {
        this.beacons = beacons;
    }
}
