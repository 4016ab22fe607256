package com.obrovio.solar.remotev2.activities.ble;

import android.bluetooth.BluetoothSocket;

import com.obrovio.solar.remotev2.models.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the controller's socket (Constants.btSocket at creation) on its own thread and hands
 * every line to a SerialListener. The end of the stream counts as a read error.
 */
public class SerialSocket implements Runnable {
    private BluetoothSocket socket;
    private SerialListener listener;

    public SerialSocket() {
        socket = Constants.btSocket;
    }

    public void connect(SerialListener listener) {
        this.listener = listener;
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            listener.onSerialConnect();
            String line;
            while ((line = reader.readLine()) != null) {
                listener.onSerialRead(line.getBytes());
            }
            throw new IOException("end of stream");
        } catch (Exception e) {
            listener.onSerialIoError(e);
        }
    }
}
