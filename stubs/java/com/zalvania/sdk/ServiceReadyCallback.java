// Stands in for the callback of the ZalvaNia beacon SDK's older manager API, called once the scan
// service is bound.
package com.zalvania.sdk;

public interface ServiceReadyCallback {
    void onServiceReady();
}
