// Stands in for the BLE radio interface of the ZalvaNia beacon SDK (scan control only).
package com.zalvania.sdk;

public interface IBle {
    void startScan();

    void stopScan();

    boolean adapterEnabled();
}
