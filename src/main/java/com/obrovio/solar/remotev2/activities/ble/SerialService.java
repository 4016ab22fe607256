package com.obrovio.solar.remotev2.activities.ble;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.obrovio.solar.remotev2.models.Constants;

/**
 * Started by Devices once the controller is connected. Reads the controller through a
 * SerialSocket and broadcasts every line: "CONFIG_UPD" (extra "RESULT"), "controller.pin.changed"
 * or, for value frames, "com.obrovio.controller.data" (extra "data" with the line's bytes).
 */
public class SerialService extends Service implements SerialListener {
    private static final String TAG = "SerialService";
    private final IBinder binder = new SerialBinder();

    public class SerialBinder extends Binder {
        public SerialService getService() {
            return SerialService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new SerialSocket().connect(this);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onSerialConnect() {}

    @Override
    public void onSerialConnectError(Exception e) {}

    @Override
    public void onSerialRead(byte[] data) {
        String line = new String(data);
        Intent intent;
        if (line.contains("CONFIG_UPD")) {
            // For example "CONFIG_UPD=OK" gives "OK".
            intent = new Intent("CONFIG_UPD");
            intent.putExtra("RESULT", line.substring(line.lastIndexOf('=') + 1));
        } else if (line.contains("CHANGED_PIN")) {
            intent = new Intent("controller.pin.changed");
            intent.putExtra("controller.pin.changed", "CHANGED_PIN");
        } else {
            intent = new Intent("com.obrovio.controller.data");
            intent.putExtra("data", data);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onSerialWrite(String message) {}

    /**
     * The link is lost: the controller counts as disconnected and the service stops.
     */
    @Override
    public void onSerialIoError(Exception e) {
        Log.d(TAG, "read error: " + e.getMessage());
        Constants.DEVICE_CONNECTED = false;
        Constants.CONNECTED_DEVICE = null;
        stopSelf();
    }
}
