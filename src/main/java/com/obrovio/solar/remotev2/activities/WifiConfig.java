/*
 * Collects a Wi-Fi SSID and password, keeps them and the no-password choice in TinyDB, and sends
 * them to the connected BLE device. Saving works only while Constants.DEVICE_CONNECTED is set. It
 * starts SendWifiConfigViaBLE, which on a worker thread sends the time string and then a line
 * "W,<ssid>,<password>" through send and Devices.sendConfig. On success it waits 2000 ms, then
 * hides the progress views, calls Devices.disconnectBTController and shows the confirmation
 * dialog. createDialog must run in onCreate before any send, because the task uses the views and
 * dialog it sets up.
 */
package com.obrovio.solar.remotev2.activities;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.activities.ble.Devices;
import com.obrovio.solar.remotev2.activities.ble.SerialService;
import com.obrovio.solar.remotev2.activities.ble.SerialSocket;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.OutputStream;

public class WifiConfig extends AppCompatActivity implements ServiceConnection  {
    EditText editSsid, editPass;
    Button saveWifi;
    TinyDB tinyDB;
    /**
     * This dialog is built once in createDialog and shown only after a send succeeds.
     */
    AlertDialog alertDialog;
    /**
     * A new task is made on every save tap, because an AsyncTask instance can execute only once.
     */
    SendWifiConfigViaBLE sendWifiConfigViaBLE;
    ProgressBar progressBar;
    TextView settingWifi;
    CheckBox wifiNoPass;
    TextView txtPass;

    private static SerialSocket socket;
    private SerialService mSerialService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tinyDB = new TinyDB(this);
        editSsid = findViewById(R.id.editSsid);
        editPass = findViewById(R.id.editPass);
        saveWifi = findViewById(R.id.btnSaveWifi);
        wifiNoPass = findViewById(R.id.wifiNoPass);
        txtPass = findViewById(R.id.txtPass);
        // This call must come before any save tap, since it binds progressBar and settingWifi and
        // builds alertDialog, all of which the task uses.
        createDialog();

        saveWifi.setOnClickListener(v -> {
            // Without a live BLE link nothing is sent or stored, and a snackbar reports the
            // missing connection.
            if (Constants.DEVICE_CONNECTED) {
                String ssid = editSsid.getText().toString();
                String pass = editPass.getText().toString();
                sendWifiConfigViaBLE = new SendWifiConfigViaBLE();
                sendWifiConfigViaBLE.execute(ssid, pass);
                // The pair is stored as soon as the task starts, whether or not the send later
                // succeeds.
                tinyDB.putString("wifi_ssid", ssid);
                tinyDB.putString("wifi_password", pass);
            } else {
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.no_ble_connection), Snackbar.LENGTH_SHORT).show();
            }
        });

        wifiNoPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box hides and empties the password, so a later save reads an empty
                // password and the task sends the blank placeholder.
                if (isChecked) {
                    tinyDB.putBoolean("wifi_no_pass", true);
                    editPass.setVisibility(View.GONE);
                    editPass.setText("");
                    txtPass.setVisibility(View.GONE);
                } else {
                    tinyDB.putBoolean("wifi_no_pass", false);
                    editPass.setVisibility(View.VISIBLE);
                    txtPass.setVisibility(View.VISIBLE);
                }
            }
        });

        editSsid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Save stays enabled only while the SSID text is non-empty.
                if (!s.toString().isEmpty()) {
                    saveWifi.setEnabled(true);
                } else {
                    saveWifi.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the last stored pair each time the screen comes to the front. Setting the SSID
        // text here also runs the SSID watcher.
        String ssid = tinyDB.getString("wifi_ssid");
        String pass = tinyDB.getString("wifi_password");
        editSsid.setText(ssid);
        editPass.setText(pass);
        // Once an SSID is stored, the button is relabelled with uploadConfig.
        if (ssid.isEmpty()) {
            saveWifi.setEnabled(false);
        } else {
            saveWifi.setEnabled(true);
            saveWifi.setText(R.string.uploadConfig);
        }
        // If this changes the box's state, its listener runs, and when the flag is true it hides
        // and clears the password just restored.
        wifiNoPass.setChecked(tinyDB.getBoolean("wifi_no_pass"));
    }

    public void createDialog() {
        progressBar = findViewById(R.id.progressBarWifi);
        settingWifi = findViewById(R.id.setting_wifi);
        // The progress bar and status text stay hidden until a send starts.
        progressBar.setVisibility(View.GONE);
        settingWifi.setVisibility(View.GONE);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.WifiConfig);
        dialog.setMessage(R.string.wifiConfigSent);
        dialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog = dialog.create();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground runs on a worker.
     * The inner class reaches the activity's views, tinyDB and send directly.
     */
    public class SendWifiConfigViaBLE extends AsyncTask<String, Void, Boolean> {
        private String TAG = "SendTextToSign";
        private OutputStream signOutputStream;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            settingWifi.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... credentials) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                // The time string goes out first as its own line. If that send throws, the Wi-Fi
                // line is never sent and the task returns false.
                send(Constants.getTime());
                stringBuilder.setLength(0);
                // For SSID Home and password abc, this builds "W,Home,abc".
                stringBuilder.append("W");
                stringBuilder.append(",");
                stringBuilder.append(credentials[0]);
                stringBuilder.append(",");
                // The flag is read from TinyDB when the line is sent, which the checkbox listener
                // updates on every change.
                if (tinyDB.getBoolean("wifi_no_pass")){
                    // Blank placeholder sent instead of an empty password
                    stringBuilder.append("\u2800");
                }else{
                    stringBuilder.append(credentials[1]);
                }
                send(stringBuilder.toString());
            } catch (Exception e) {
                // A failed send, or any other error, returns false.
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The settings did not go out: the user is told, and the link is left as it is.
            if (!result) {
                progressBar.setVisibility(View.GONE);
                settingWifi.setVisibility(View.GONE);
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.no_ble_connection), Snackbar.LENGTH_SHORT).show();
                return;
            }

            // onPostExecute runs on the main thread, so this Handler posts there. After 2000 ms it
            // hides progress, disconnects the device and shows the confirmation, the latter only
            // while the screen is still open.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    settingWifi.setVisibility(View.GONE);
                    Devices.disconnectBTController();
                    if (!isFinishing() && !isDestroyed())
                        alertDialog.show();
                }
            }, 2000);

        }
    }

    /**
     * Called from doInBackground, so each line reaches Devices.sendConfig from the task's worker
     * thread.
     */
    private void send(String str) throws IOException {
        try {
            SpannableStringBuilder spn = new SpannableStringBuilder(str + '\n');
            byte[] data = (str + '\n').getBytes();
            // The line is passed without the trailing newline. Any failure is printed and
            // passed on to the caller.
            Devices.sendConfig(str, this);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also calls finish, so the screen closes after the default handling.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Up is routed through the same back path.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_socket_id, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_done) {
            // The done action closes the screen without sending anything.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This class is a ServiceConnection, but neither callback does anything when the service
     * connects or disconnects.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
