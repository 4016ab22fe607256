/*
 * Lets the user edit and upload a weekly solar schedule. On create it loads the persisted week
 * into the static Constants.workingWeekList, shows OutputStatus in configFrame, and writes the
 * list back on pause. The upload menu item serialises the list with toStringData and sends it line
 * by line over Bluetooth (only when Constants.DEVICE_CONNECTED) and as one PUT request to the
 * backend. The copy menu item copies the selected tab's day onto workdays, weekend or the whole
 * week. The Bluetooth task opens a progress dialog and posts a timeout; a CONFIG_UPD reply,
 * arriving as serial data or as a broadcast, closes the dialog and shows a sent or not-sent
 * snackbar.
 */
package com.obrovio.solar.remotev2.activities;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.activities.ble.Devices;
import com.obrovio.solar.remotev2.activities.ble.SerialListener;
import com.obrovio.solar.remotev2.activities.ble.SerialService;
import com.obrovio.solar.remotev2.activities.ble.SerialSocket;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.DayList;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.obrovio.solar.remotev2.workers.InternetActions;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Config extends AppCompatActivity implements SerialListener {
    private TabLayout tabs;
    private SerialService mSerialService;
    private SerialSocket socket;
    /**
     * Created by SendConfigViaBluetooth.onPreExecute and dismissed by the timeout runnable,
     * onSerialRead and configUpdateReceiver, so those handlers expect an upload to have been
     * started first.
     */
    private ProgressDialog btSendDialog;
    private TinyDB tinyDB;
    private Context context;
    /**
     * Created in onCreate on the main thread, so the timeout runnable also runs on the main thread
     * and may touch views.
     */
    private Handler timeoutHandler;
    private final String TAG = "CONFIG_ACTIVITY_TAG";

    /**
     * Milliseconds, as postDelayed takes them, so an upload gets 50 seconds to be acknowledged
     * before the not-sent snackbar appears.
     */
    final int timeoutInterval = 50000;

    private final OkHttpClient httpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        tinyDB = new TinyDB(context);
        timeoutHandler = new Handler();

        // Fragments and the copy methods edit this static list in place; it is written back to
        // TinyDB in onPause and by each copy method.
        Constants.workingWeekList = tinyDB.getWeekList();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The transaction is not added to the back stack, so back from this first fragment
        // finishes the activity instead of popping it.
        transaction.replace(R.id.configFrame, new OutputStatus());
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the activity is resumed, so CONFIG_UPD broadcasts
        // sent while it is paused are not handled.
        this.registerReceiver(configUpdateReceiver, new IntentFilter("CONFIG_UPD"));
    }

    @Override
    protected void onPause() {
        // Saved before unregistering, so edits are persisted even if the unregister call throws.
        tinyDB.putWeekList(Constants.workingWeekList);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch keeps onPause going to super.onPause.
            this.unregisterReceiver(configUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Fragments pushed by other screens are popped one at a time; only with an empty back
        // stack does the activity close.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
        else {
            super.onBackPressed();
            Config.this.finish();
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like back, so with a back-stack entry it pops one fragment rather than leaving
        // the screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onSerialConnect() {}

    @Override
    public void onSerialConnectError(Exception e) { }

    @Override
    public void onSerialRead(byte[] data) {
        // The bytes are decoded with the platform default charset; any chunk that does not contain
        // CONFIG_UPD is ignored.
        String response = new String(data);
        if (response.contains("CONFIG_UPD")) {
            // The text after '=', as SerialService reads it; a line without '=' is no OK.
            String result = response.substring(response.lastIndexOf('=') + 1);
            // The dialog closes for any reply, but only an exact "OK" cancels the pending timeout.
            btSendDialog.dismiss();
            if (result.equals("OK")) {
                // Passing null removes every pending callback on the handler, including the
                // timeout posted in onPreExecute, so no not-sent snackbar follows a success.
                timeoutHandler.removeCallbacksAndMessages(null);
                final Snackbar sent_snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.config_sent, Snackbar.LENGTH_INDEFINITE);
                sent_snackbar.setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sent_snackbar.dismiss();
                    }
                });
                sent_snackbar.show();
            } else {
                final Snackbar not_sent = Snackbar.make(findViewById(android.R.id.content), R.string.config_not_sent, Snackbar.LENGTH_INDEFINITE);
                not_sent.setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        not_sent.dismiss();
                    }
                });
                not_sent.show();
            }
        }
    }

    @Override
    public void onSerialIoError(Exception e) {}

    @Override
    public void onSerialWrite(String data) {}


    /**
     * Each line goes out through Devices.sendConfig; an exception goes to onSerialIoError, which
     * does nothing, so the calling loop goes on with the next line.
     */
    private void send(String str) {
        try {
            Devices.sendConfig(str, this);
        } catch (Exception e) {
            onSerialIoError(e);
        }
    }

    /**
     * Sends the schedule line by line over Bluetooth; success or failure is not taken from this
     * task but from the CONFIG_UPD reply or the timeout.
     */
    class SendConfigViaBluetooth extends AsyncTask<String, Void, Boolean> {
        private InputStream controllerInputStream;
        private OutputStream controllerOutputStream;
        byte[] buffer = new byte[1024];
        private String TAG = "SendTextToSign";
        String readMessage;
        int bytes;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            btSendDialog = new ProgressDialog(Config.this);
            btSendDialog.setCanceledOnTouchOutside(false);
            btSendDialog.setTitle(R.string.please_wait);
            btSendDialog.setIcon(R.mipmap.ic_launcher);
            btSendDialog.setMessage(getResources().getString(R.string.sending_data));
            btSendDialog.show();

            btSendDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog cancels the task with interruption; the timeout
                    // runnable stays posted.
                    SendConfigViaBluetooth.this.cancel(true);
                }
            });

            // timeout handler
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 50 seconds after the dialog opens unless an OK reply has cleared the
                    // handler first, and then reports the upload as not sent.
                    btSendDialog.dismiss();
                    final Snackbar not_sent = Snackbar.make(findViewById(android.R.id.content), R.string.config_not_sent, Snackbar.LENGTH_INDEFINITE);
                    not_sent.setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            not_sent.dismiss();
                        }
                    });
                    not_sent.show();
                }
            }, timeoutInterval);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Lines go out in a fixed order: this command, the time from Constants.getTime,
                // then every R line, every P line and every A line.
                send("AT+AST=0");

                StringBuilder msg = new StringBuilder();

                send(Constants.getTime());
                // params[0] holds three '#'-separated sections, each a ';'-separated list, e.g.
                // "a;b#c#d" sends "R,a", "R,b", "P,c", "A,d". String.split drops trailing empty
                // sections, so "a#b#" gives only two and reading daylist[2] throws; the catch then
                // ends the upload after the lines already sent.
                String workingList = params[0];
                String [] daylist = workingList.split("#");

                String [] days = daylist[0].split(";");
                for(String d : days){
                    // The builder is reused; setLength(0) clears the previous line before each new
                    // one is built.
                    msg.setLength(0);
                    msg.append("R,");msg.append(d);
                    send(msg.toString());
                }

                days = daylist[1].split(";");
                for(String d : days){
                    msg.setLength(0);
                    msg.append("P,");msg.append(d);
                    send(msg.toString());
                }

                days = daylist[2].split(";");
                for(String d : days){
                    msg.setLength(0);
                    msg.append("A,");msg.append(d);
                    send(msg.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Sends the same schedule to the backend as one text block, separately from the Bluetooth task
     * and without its dialog or timeout.
     */
    private class SendConfigToBackend extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String BASE_URL = InternetActions.serverAddress(Config.this);
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("http")
                    .encodedAuthority(BASE_URL)
                    .appendEncodedPath("api/solars/")
                    .appendPath(tinyDB.getString("socket_id"))
                    .appendPath("set-settings");

            // Builds the same R, P and A lines as the Bluetooth task, each ending in '\n', e.g.
            // "a#c#d" gives "R,a\nP,c\nA,d\n".
            StringBuilder wl = new StringBuilder();
            String workingList = params[0];

            String [] daylist = workingList.split("#");
            String [] days = daylist[0].split(";");

            for (String d : days) {
                wl.append("R,"); wl.append(d); wl.append("\n");
            }

            days = daylist[1].split(";");
            for (String d : days) {
                wl.append("P,"); wl.append(d); wl.append("\n");
            }

            days = daylist[2].split(";");
            for (String d : days) {
                wl.append("A,"); wl.append(d); wl.append("\n");
            }

            try {
                JSONObject postData = new JSONObject();
                // The body is a JSON object whose "settings" value is that whole multi-line text,
                // with "device" set to "mobile".
                postData.put("settings", wl.toString());
                postData.put("device","mobile");

                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();

                httpURLConnection.setRequestProperty("Content-Type","application/json");
                // The controller_hash value stored in TinyDB is sent in a "hash" request header.
                httpURLConnection.setRequestProperty("hash", tinyDB.getString("controller_hash"));
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("PUT");
                OutputStreamWriter out = new OutputStreamWriter(httpURLConnection.getOutputStream());
                out.write(postData.toString());
                out.close();

                BufferedReader in;
                // 2xx replies are read from the input stream and all others from the error stream,
                // so the server's text is shown either way.
                if( 200 <= httpURLConnection.getResponseCode() && httpURLConnection.getResponseCode() <= 299) {
                    in = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                } else { in = new BufferedReader(new InputStreamReader(httpURLConnection.getErrorStream())); }

                StringBuilder response_text = new StringBuilder();
                String inputLine;
                // Reply lines are joined again with '\n', and the whole reply is shown through the
                // cloud_response format string.
                while ((inputLine = in .readLine()) != null) {
                    response_text.append(inputLine).append('\n');
                }
                in.close();
                httpURLConnection.disconnect();

                // Views are made on the main thread.
                runOnUiThread(() -> Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.cloud_response, response_text.toString()), Snackbar.LENGTH_SHORT).show());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    //region Copy Values

    public DayList getSelectedDayList(Integer index) {
        // Tabs 0 to 5 map to week positions 1 to 6 and tab 6 maps to position 0, e.g. tab 5 gives
        // position 6 and tab 6 gives position 0.
        if (index < 6)
            return Constants.workingWeekList.getDayFromList(index +1);
        else
            return Constants.workingWeekList.getDayFromList(0);
    }

    public void copyAllWeek(DayList d) {
        // Until the reload below, all seven positions hold the same DayList object.
        for (int i = 0; i < 7; i++)
            Constants.workingWeekList.setDayFromList(i,d);

        // persist week-list
        tinyDB.putWeekList(Constants.workingWeekList);
        // reloaded, so that each day holds its own copy of the values
        Constants.workingWeekList = tinyDB.getWeekList();
    }

    public void copyWorkDays(DayList d) {
        // Only positions 1 to 5 are set; positions 0 and 6, which copyWeekend sets, stay as they
        // are.
        for (int i =1; i < 6; i++) {
            Constants.workingWeekList.setDayFromList(i,d);
        }

        // persist week-list
        tinyDB.putWeekList(Constants.workingWeekList);
        // reloaded, so that each day holds its own copy of the values
        Constants.workingWeekList = tinyDB.getWeekList();
    }

    public void copyWeekend(DayList d) {
        Constants.workingWeekList.setDayFromList(0, d);
        Constants.workingWeekList.setDayFromList(6, d);

        //persist week-list
        tinyDB.putWeekList(Constants.workingWeekList);
        // reloaded, so that each day holds its own copy of the values
        Constants.workingWeekList = tinyDB.getWeekList();
    }
    //endregion


    //region Network Functions
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config, menu);
        return true;
    }

    private void sendConfiguration() {
        if (Constants.DEVICE_CONNECTED) {
            // Each upload serialises the list itself; Bluetooth is used only when a device is
            // marked connected, the backend always.
            new SendConfigViaBluetooth().execute(Constants.workingWeekList.toStringData(context));
        }
        new SendConfigToBackend().execute(Constants.workingWeekList.toStringData(context));
    }

    private void copyWeekValues() {
        final AlertDialog alertDialog = new AlertDialog.Builder(Config.this).create();
        alertDialog.setTitle(R.string.copy_values);
        alertDialog.setMessage(getResources().getString(R.string.copy_message));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.workdays), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each button copies the day shown in the selected tab, found through
                // getSelectedDayList, then saves and reloads the week.
                copyWorkDays(getSelectedDayList(Constants.SELECTED_TAB));
                alertDialog.dismiss();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.weekend), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                copyWeekend(getSelectedDayList(Constants.SELECTED_TAB));
                alertDialog.dismiss();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.all_values), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                copyAllWeek(getSelectedDayList(Constants.SELECTED_TAB));
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        int itemId = item.getItemId();
        if (itemId == R.id.action_upload_config) {
            sendConfiguration();
        } else if (itemId == R.id.action_copy_values) {
            copyWeekValues();
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    private BroadcastReceiver configUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The intent must carry a RESULT string extra, or equals throws; only exactly "OK"
            // counts as sent.
            String response = intent.getExtras().getString("RESULT");
            btSendDialog.dismiss();
            if (response.equals("OK")) {
                timeoutHandler.removeCallbacksAndMessages(null);
                final Snackbar sent_snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.config_sent, Snackbar.LENGTH_INDEFINITE);
                sent_snackbar.setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sent_snackbar.dismiss();
                    }
                });
                sent_snackbar.show();
            } else {
                final Snackbar not_sent = Snackbar.make(findViewById(android.R.id.content), R.string.config_not_sent, Snackbar.LENGTH_INDEFINITE);
                not_sent.setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        not_sent.dismiss();
                    }
                });
                not_sent.show();
            }
        }
    };

    ServiceConnection myServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // A new SerialSocket is made on each connection, and the binder must be a
                // SerialService.SerialBinder; any exception here is printed, which may leave the
                // fields set only in part.
                socket = new SerialSocket();
                mSerialService = ((SerialService.SerialBinder) service).getService();
                BluetoothDevice cd = Constants.CONNECTED_DEVICE;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service connection is lost, so no stale service reference is kept.
            mSerialService = null;
        }
    };
}
