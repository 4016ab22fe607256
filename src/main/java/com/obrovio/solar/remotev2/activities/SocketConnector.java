package com.obrovio.solar.remotev2.activities;

import android.app.Application;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.obrovio.solar.remotev2.workers.InternetActions;

import java.net.URISyntaxException;

/**
 * The application: holds the Socket.IO connection to the cloud backend.
 */
public class SocketConnector extends Application {

    private Socket mSocket;
    private String mSocketAddress;

    /**
     * The socket for the current server_address; made again when the setting has changed.
     */
    public Socket getSocket() {
        String address = InternetActions.serverAddress(this);
        if (mSocket == null || !address.equals(mSocketAddress)) {
            try {
                mSocket = IO.socket("http://" + address);
                mSocketAddress = address;
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }
        return mSocket;
    }
}
