/*
 * Callbacks a serial connection uses to report connecting, connect failures, received bytes,
 * writes and I/O errors.
 */
package com.obrovio.solar.remotev2.activities.ble;

public interface SerialListener {
    void onSerialConnect      ();
    void onSerialConnectError (Exception e);
    void onSerialRead         (byte[] data);
    void onSerialWrite        (String message);
    void onSerialIoError      (Exception e);
}
