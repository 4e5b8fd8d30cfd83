/*
 * Declares BLE operations keyed by device MAC address (connect, then characteristic write, read
 * and notification), each returning a boolean.
 */
package com.zalvania.sdk;

public interface IBleRequestHandler {
    boolean connect(String mac);

    boolean writeCharacteristic(String mac,BleGattCharacteristic characteristic);

    boolean readCharacteristic(String mac,BleGattCharacteristic characteristic);

    boolean characteristicNotification(String mac,BleGattCharacteristic characteristic);
}
