// Stands in for the manager callback of the ZalvaNia beacon SDK's newer API.
package com.zalvania.sdk.callback;

import com.zalvania.sdk.BRTThrowable;
import com.zalvania.sdk.ZalvaNia;

import java.util.List;

public interface ZalvaNiaManagerListener {
    void onNewBeacon(ZalvaNia beacon);

    void onGoneBeacon(ZalvaNia beacon);

    void onUpdateBeacon(List<ZalvaNia> beacons);

    void onError(BRTThrowable error);
}
