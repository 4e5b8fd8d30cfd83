// Stands in for the error type of the ZalvaNia beacon SDK: a message with the SDK's error code.
package com.zalvania.sdk;

public class BRTThrowable extends Throwable {
    public final int errorCode;

    public BRTThrowable(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
