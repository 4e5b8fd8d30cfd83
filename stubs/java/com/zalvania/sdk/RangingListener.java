// Stands in for the ranging callback of the ZalvaNia beacon SDK's older manager API.
package com.zalvania.sdk;

import com.zalvania.sdk.service.RangingResult;

public interface RangingListener {
    void onBeaconsDiscovered(RangingResult rangingResult);
}
