/*
 * Stand-in for the Samsung Pass SDK's SsdkUnsupportedException (not served by any registry here):
 * thrown by Spass.initialize, since this stand-in reports the device feature as unsupported.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    /**
     * This takes only a message, while Samsung's exception also carries an error type, read with
     * getType, which this stub lacks.
     */
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
