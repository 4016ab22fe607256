/*
 * Lists already-paired Bluetooth devices whose name contains "BFx" and opens an RFCOMM serial
 * socket to the one tapped, storing it in Constants.btSocket, where sendConfig and other screens
 * write to it. After a connect, GetControllerId asks the controller for its id with "AT+SN", sends
 * the time command and "AT+AST=1", stores the id, sets the connected flags and starts
 * SerialService. A receiver for ACL broadcasts, registered while the screen is in front, and the
 * action-bar item keep the "connected to" label and icon in step with the socket; the item
 * disconnects when a socket is connected and refreshes the list otherwise. The fields
 * isConnecting, progressDialog and timeoutHandler are shared by the click handler, both tasks and
 * the receiver.
 */
package com.obrovio.solar.remotev2.activities.ble;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.adapters.PairedDevicesAdapter;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Devices extends AppCompatActivity {
    String TAG = "DeviceList";
    private BluetoothAdapter mBluetoothAdapter;
    private Set<BluetoothDevice> pairedDevicesSet;
    private List<BluetoothDevice> pairedDevices;
    private List<BluetoothDevice> devicesInRange;
    private ListView pairedDeviceListView;
    /**
     * Both streams are filled from the shared socket by GetControllerId and used only there.
     */
    InputStream controllerInputStream;
    OutputStream controllerOutputStream;
    private PairedDevicesAdapter pairedDevicesAdapter;
    TinyDB tinyDB;
    TextView txtConnectedToLabel;
    MenuItem menuItem;
    ProgressDialog progressDialog;
    ProgressDialog btDisconnectingDialog;
    /**
     * A Boolean object, set to false in onCreate before any tap can read it.
     */
    Boolean isConnecting;
    IntentFilter filter;
    /**
     * Milliseconds the menu disconnect waits before it dismisses its dialog and hides the label,
     * unless an ACL_DISCONNECTED broadcast clears the pending runnable first.
     */
    final int timeoutInterval = 5000;
    Handler timeoutHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devies_list);

        setSupportActionBar(findViewById(R.id.toolbar));

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        isConnecting = false;
        // When the starting intent carries should_wait=true, a non-cancelable dialog is shown and,
        // after 10000 ms, dismissed with the screen marked disconnected. timeoutHandler is
        // replaced below, so the receiver's removeCallbacksAndMessages does not remove this
        // 10-second runnable.
        if (intent.hasExtra("should_wait")) {
            if (intent.getBooleanExtra("should_wait", false)) {
                timeoutHandler = new Handler();
                timeoutHandler.postDelayed(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        setConnected(false);
                    }
                }, 10000);

                progressDialog = new ProgressDialog(Devices.this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setTitle(R.string.please_wait);
                progressDialog.setIcon(R.mipmap.ic_launcher);
                progressDialog.setMessage(getResources().getString(R.string.waiting_on_controller));
                progressDialog.setCancelable(false);
                progressDialog.show();

            }
        }
        tinyDB = new TinyDB(this);

        pairedDevices = new ArrayList<>();
        txtConnectedToLabel = findViewById(R.id.txtConnectedLabel);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        pairedDeviceListView = findViewById(R.id.devicesList);

        // The adapter holds the pairedDevices list itself, which refreshDevices empties and
        // refills.
        pairedDevicesAdapter = new PairedDevicesAdapter(pairedDevices, Devices.this);

        pairedDeviceListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                        // isConnecting blocks a second connection attempt while one is running.
                        // onPostExecute, or cancelling the dialog, clears it.
                        if (!isConnecting) {
                            isConnecting = true;
                            // position indexes the same list the adapter shows.
                            final BluetoothDevice selectedDevice = pairedDevices.get(position);
                            ConnectToController connectToController = new ConnectToController(selectedDevice, Devices.this);
                            connectToController.execute();
                        }
                    }
                }
        );

        timeoutHandler = new Handler();

        // Register for connection state broadcasts
        filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        // Registered in onResume and unregistered in onPause, so ACL broadcasts reach this
        // activity whenever it is in front.
        refreshDevices();
    }

    /**
     * Writes one line (text and "\n") to the connected controller.
     */
    public static void sendConfig(String text, Context context) throws IOException {
        // Writes the bytes of text plus "\n" in the platform default charset, so "*,123456" goes
        // out as "*,123456\n"; an IOException from the stream reaches the caller.
        Constants.btSocket.getOutputStream().write((text + "\n").getBytes());
    }

    /**
     * Closes the controller's socket and marks the controller as disconnected.
     */
    public static void disconnectBTController() {
        try {
            // A failed close is only logged, so the two connected flags are reset either way.
            Constants.btSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Constants.DEVICE_CONNECTED = false;
        Constants.CONNECTED_DEVICE = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Makes onCreateOptionsMenu run again and choose the icon from the current socket state.
        this.invalidateOptionsMenu();
        // Paired with unregisterReceiver in onPause.
        registerReceiver(mReceiver, filter);

        try {
            Log.d(TAG, "connected: " + Constants.btSocket.isConnected());
            Log.d(TAG, "mestam setConnected onResume" + Constants.btSocket.isConnected());
            // A null socket throws here, and the catch marks the screen disconnected.
            setConnected(Constants.btSocket.isConnected());

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "mestam setConnected false onResume");
            setConnected(false);
        }
    }

    /**
     * menuItem is null until onCreateOptionsMenu runs. The connected branch then leaves the icon to
     * it; in the disconnected branch the exception is caught, and invalidateOptionsMenu lets
     * onCreateOptionsMenu set the icon later.
     */
    private void setConnected(boolean status) {
        if (status) {
            Log.d(TAG, "csetConnected vo if");
            txtConnectedToLabel.setVisibility(View.VISIBLE);
            // The label names the remote device of the shared socket.
            txtConnectedToLabel.setText(getResources().getString(R.string.connected_to, Constants.btSocket.getRemoteDevice().getName()));

            if (menuItem != null) menuItem.setIcon(R.drawable.ic_bt_off_dark);
            Log.d(TAG, "setting txtConnectedToLabel visible");
        } else {
            txtConnectedToLabel.setVisibility(View.GONE);
            Log.d(TAG, "setting txtConnectedToLabel GONE");

            try {
                menuItem.setIcon(R.drawable.ic_refresh_dark);
            } catch (Exception e) {
                e.printStackTrace();
                this.invalidateOptionsMenu();
            }
        }
    }

    private void refreshDevices() {
        Log.d(TAG, "refreshDevices()");
        // Only bonded devices are listed; no discovery scan is started.
        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
        pairedDevices.clear();
        for (BluetoothDevice device : bondedDevices) {
            // The match is case-sensitive and devices with no name are skipped.
            if (device.getName() != null && device.getName().contains("BFx")) {
                pairedDevices.add(device);
            }
        }

        // Setting the adapter again makes the list redraw from the refilled list.
        pairedDeviceListView.setAdapter(pairedDevicesAdapter);

    }


    @Override
    protected void onPause() {
        try {
            // onBackPressed calls onPause itself before the system does, so the second unregister
            // throws and is caught here.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Unregisters the receiver before the screen closes.
        this.onPause();
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();

        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater()
                .inflate(
                        R.menu.menu_device_list,
                        menu
                );

        // Kept so setConnected can change the icon later.
        menuItem = menu.findItem(
                R.id.action_refresh
        );

        // With no socket yet, isConnected throws and the catch shows the refresh icon.
        try {
            //connected
            if (Constants.btSocket.isConnected()) {
                Log.d(TAG, "socket connected onCreateOptionsMenu");
                menu.findItem(R.id.action_refresh).setIcon(R.drawable.ic_bt_off_dark);
            } else {//not connected
                Log.d(TAG, "socket NOT connected onCreateOptionsMenu");
                menu.findItem(R.id.action_refresh).setIcon(R.drawable.ic_refresh_dark);
            }
        } catch (Exception e) {
            Log.d(TAG, "socket null onCreateOptionsMenu");
            e.printStackTrace();
            menu.findItem(R.id.action_refresh).setIcon(R.drawable.ic_refresh_dark);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
            try {
                // A connected socket means disconnect; otherwise, or when the socket is null and
                // the catch runs, the device list is reloaded.
                if (Constants.btSocket.isConnected()) {

                    try {
                        btDisconnectingDialog = new ProgressDialog(Devices.this);
                        btDisconnectingDialog.setCanceledOnTouchOutside(false);
                        btDisconnectingDialog.setTitle(R.string.please_wait);
                        btDisconnectingDialog.setIcon(R.mipmap.ic_launcher);
                        btDisconnectingDialog.setMessage(getResources().getString(R.string.disconnecting_from_device));
                        btDisconnectingDialog.show();

                        btDisconnectingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // The dialog can still be cancelled with the back key, which
                                // clears the connect guard.
                                isConnecting = false;
                            }
                        });

                        // The socket is closed and the flags reset right away; the dialog stays
                        // until the timeout or the ACL broadcast.
                        disconnectBTController();

                        // After 5000 ms the dialog closes and the screen shows disconnected,
                        // unless ACL_DISCONNECTED already removed this runnable and did both.
                        timeoutHandler.postDelayed(new Runnable() {
                            public void run() {
                                btDisconnectingDialog.dismiss();
                                Log.d(TAG, "mestam setConnected false onResume");
                                setConnected(false);
                            }
                        }, timeoutInterval);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    refreshDevices();
                }

            } catch (Exception e) {
                refreshDevices();
                e.printStackTrace();
            }


            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();


            Log.d(TAG, "mReceiver action: " + action);
            // Null for broadcasts that carry no device extra; equals then returns false.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Only the controller's own link counts: other devices (a headset) connect and
            // disconnect too.
            boolean isController = Constants.btSocket != null && Constants.btSocket.getRemoteDevice().equals(device);
            switch (action) {
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    Log.d(TAG, "BluetoothDevice.ACTION_DISCOVERY_STARTED");
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    Log.d(TAG, "BluetoothDevice.ACTION_FOUND");
                    String deviceName = device.getName();
                    String deviceHardwareAddress = device.getAddress(); // MAC address
                    Log.i("Device Name: ", "device " + deviceName);
                    Log.i("deviceHardwareAddress ", "hard" + deviceHardwareAddress);
                    break;


                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    Log.d(TAG, "BluetoothDevice.ACTION_ACL_CONNECTED");
                    Log.d(TAG, "mestam setConnected(true); BluetoothDevice.ACTION_ACL_CONNECTED");
                    // The connect flags and the service are set by GetControllerId; this only
                    // updates the label and icon.
                    if (isController) setConnected(true);
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
                    Log.d(TAG, "BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    Log.d(TAG, "BluetoothDevice.ACTION_ACL_DISCONNECTED");
                    if (!isController) break;


                    // Drops the pending menu timeout, since the broadcast now does its work.
                    timeoutHandler.removeCallbacksAndMessages(null);


                    try {
                        // Posted on a new handler, so the removeCallbacksAndMessages above cannot
                        // cancel it; the connecting dialog closes 2000 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // No dialog exists before this screen's first connect attempt.
                                if (progressDialog != null) progressDialog.dismiss();
                            }
                        }, 2000);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Null unless the disconnect began from the menu; the exception is caught.
                        btDisconnectingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Resets the flags for disconnects started by the controller too.
                    disconnectBTController();
                    refreshDevices();
                    Log.d(TAG, "mestam setConnected(false); BluetoothDevice.ACTION_ACL_DISCONNECTED");
                    setConnected(false);
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    Log.d(TAG, "BluetoothDevice.ACTION_DISCOVERY_FINISHED");
                    break;
            }
        }
    };

    /**
     * Runs after a successful connect and returns the controller's reply to "AT+SN", or "error" if
     * any step throws.
     */
    class GetControllerId extends AsyncTask<String, Void, String> {
        String controllerId;
        @Override
        protected String doInBackground(String... param) {
            try {
                byte[] buffer = new byte[1024];
                controllerOutputStream = Constants.btSocket.getOutputStream();
                controllerInputStream = Constants.btSocket.getInputStream();

                // These commands are written without a trailing newline, unlike sendConfig.
                controllerOutputStream.write("AT+SN".getBytes());
                // One read call returns whatever bytes have arrived, up to 1024, and they are
                // taken as the whole id; a return of -1 makes the String constructor throw, which
                // gives "error".
                int bytesRead = controllerInputStream.read(buffer);
                controllerId = new String(buffer, 0, bytesRead);
                String timeStampCommand = Constants.getTime();
                Log.d(TAG, timeStampCommand);
                controllerOutputStream.write(timeStampCommand.getBytes());

                controllerOutputStream.write("AT+AST=1".getBytes());
                bytesRead = controllerInputStream.read(buffer);
                // The reply to "AT+AST=1" is only logged.
                String time = new String(buffer, 0, bytesRead);
                Log.d(TAG, "read: " + time);

                return controllerId;
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Any result other than "error" counts as connected; on "error" no flag or view
            // changes.
            if (!s.equals("error")) {
                // The id is stored in TinyDB under the key "socket_id".
                tinyDB.putString("socket_id", s);
                Log.d(TAG, "id: " + s);
                progressDialog.dismiss();
                // Connected: the service now reads the controller's lines.
                Constants.DEVICE_CONNECTED = true;
                Constants.CONNECTED_DEVICE = Constants.btSocket.getRemoteDevice();
                // SerialService is started only after the id reply, with the flags already set.
                startService(new Intent(Devices.this, SerialService.class));
                setConnected(true);
            }

        }
    }

    /**
     * Opens the RFCOMM socket for one device; isConnecting stays true from the tap until
     * onPostExecute or a cancel.
     */
    public class ConnectToController extends AsyncTask<Void, Void, Boolean> {
        BluetoothDevice device;
        Context c;

        public ConnectToController(BluetoothDevice device, Context c) {
            this.device = device;
            this.c = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("async", "vo onpreexecute");

            progressDialog = new ProgressDialog(c);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setTitle(R.string.please_wait);
            progressDialog.setIcon(R.mipmap.ic_launcher);
            progressDialog.setMessage(c.getResources().getString(R.string.connecting_to_device));
            progressDialog.show();

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                    // onPostExecute is skipped for a cancelled task, so the flag is cleared here.
                    isConnecting = false;
                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Any earlier socket is closed first, since only one shared socket exists; a
                // failed close ends the attempt.
                if (Constants.btSocket != null) {
                    Constants.btSocket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            try {
                // Serial Port Profile UUID
                Constants.btSocket = device.createRfcommSocketToServiceRecord(
                        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            try {
                if (Constants.btSocket != null)
                    Constants.btSocket.connect();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The dialog closes and the guard clears for both outcomes, so the user can tap again.
            progressDialog.dismiss();
            isConnecting = false;
            if (aBoolean) {
                Log.d(TAG, "se povrza");
                // Runs as a separate task after the socket is open.
                new GetControllerId().execute();
            } else {
                Log.d(TAG, "nece karta postenog coveka");

                // A failed attempt shows a short snackbar with an OK action that dismisses it.
                final Snackbar unable = Snackbar.make(findViewById(android.R.id.content), R.string.unable_to_connect, Snackbar.LENGTH_SHORT);
                unable.setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unable.dismiss();
                    }
                });
                unable.show();
            }
        }
    }
}
