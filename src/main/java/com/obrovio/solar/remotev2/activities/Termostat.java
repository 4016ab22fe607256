/*
 * Runs the thermostat screen: it loads the selected thermostat output from the saved week list,
 * shows it in a switch and a temperature fragment, and keeps the indoor and outdoor temperature
 * readings up to date. A one-time HTTP fetch and a live socket event both update the indoor
 * reading, while a location lookup feeds the weather request for the outdoor reading. Turning the
 * switch on or off rewrites the shared Constants.workingWeekList entry and saves it. The floating
 * button serialises that list and sends it to the controller over Bluetooth when connected, and
 * always to the backend over HTTP. onPause persists the list and drops the socket listeners.
 */
package com.obrovio.solar.remotev2.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.activities.ble.Devices;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.Relay;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.obrovio.solar.remotev2.workers.InternetActions;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.triggertrap.seekarc.SeekArc;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Termostat extends AppCompatActivity {

    /**
     * Milliseconds, so 50 seconds, after which the Bluetooth progress dialog is closed and the
     * "config sent" snackbar appears, whatever the transfer did.
     */
    private final int timeoutInterval = 50000;
    /**
     * Holds only the delayed socket connect from onResume; onPause clears every callback on it, so
     * a pause within the delay cancels the connect.
     */
    private Handler handler = new Handler();
    private int DELAY = 300;
    private Runnable runnable;
    private boolean shouldIncrement = true;
    private SeekArc thermostatSlider;
    private Button btnPlus, btnMinus;
    private TextView thermostatValue;
    private ToggleButton thermostatToggle;
    private SwitchCompat thermostatSwitch;
    private ProgressDialog btSendDialog;
    private FloatingActionButton fab;
    private Context context;
    private ToggleButton nightmodeToggle;
    private ImageButton openPeriods;
    private JSONObject json;
    private Handler timeoutHandler;
    private Relay relay;
    private Double selectedTemperature;
    private TinyDB tinyDB;
    private int ruuviSensorInput;
    private TextView currentTemp, outsideTemp;
    private String[] weatherData;
    private Socket mSocket;

    /**
     * Six timer periods that are written into the relay when the switch is turned on: period 0
     * runs from 0:00 to 23:59 and the other five are all zero, giving one whole-day period.
     */
    private final int[] timerPeriodsStartHour = new int[] {0,0,0,0,0,0};
    private final int[] timerPeriodsStartMinute = new int[] {0,0,0,0,0,0};
    private final int[] timerPeriodStopHour = new int[]{23,0,0,0,0,0};
    private final int[] timerPeriodStopMinutes = new int[]{59,0,0,0,0,0};

    /**
     * The GPS fix is preferred over the network fix when both exist; final_loc is whichever was
     * used.
     */
    private Location gps_loc, network_loc, final_loc;
    private double latitude=0, longitude=0;
    private ImageView cloudLogo;
    private int[] thermostatMaxTemperature;
    private int thermostatPeriods, isThermostatActive;
    // True while setSwitch shows another output's state; that is no change to save.
    private boolean showingOutput;

    /**
     * Builds the screen, attaches listeners, starts the indoor temperature fetch and the weather
     * lookup; Constants.workingWeekList is loaded from TinyDB before anything reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termostat);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Intent intent = getIntent();
        context = this;
        tinyDB = new TinyDB(context);

        Constants.workingWeekList = tinyDB.getWeekList();
        // The thermostat entry for index 0 and the last selected thermostat; it becomes the relay
        // shown and edited here.
        relay = Constants.workingWeekList.getThermostat(0, tinyDB.getLastSelectedThermostat(), context); //dobi iz configa config za selektiran termostat


        thermostatSwitch = findViewById(R.id.thermostatSwitch);
        new GetControllerLastData().execute();

        // The initial state is set before the listener is attached below, so this call does not
        // trigger a save.
        thermostatSwitch.setChecked(relay.getIsThermostatActive() == 1);


        thermostatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (showingOutput) return;
                // The output chosen now, as the screens' list holds it.
                relay = Constants.workingWeekList.getThermostat(0, tinyDB.getLastSelectedThermostat(), context);

                // Switching on makes the output an active thermostat (relay type 1) with one timer
                // period, taken from the arrays above, that covers 0:00 to 23:59.
                if (isChecked) {
                    relay.setIsThermostatActive(1);
                    relay.setIsActiveRelay(1);
                    relay.setRelayType(1);
                    relay.setTimerPeriods(1);

                    relay.setPeriodStartHour(timerPeriodsStartHour);
                    relay.setPeriodStartMinutes(timerPeriodsStartMinute);

                    relay.setPeriodStopHour(timerPeriodStopHour);
                    relay.setPeriodStopMinutes(timerPeriodStopMinutes);

                } else {
                    relay.setIsThermostatActive(0);
                    relay.setIsActiveRelay(0);
                }
                Log.d("TH_", "od tajni: " + tinyDB.getLastSelectedThermostat() );
                Log.d("TH_", "Termostat saveThermostatToConfig od thermostatSwitch.onCheckedChanged");
                // Saves for the selected day and thermostat, then replaces the fragment so it
                // shows the saved values.
                Constants.saveThermostatToConfig(tinyDB.getThermostatSelectedDay(), relay, tinyDB.getLastSelectedThermostat(), context);
                // Pops every back stack entry first, so the new fragment is not stacked above an
                // older detail fragment.
                clearFragmentBackStack();
                getSupportFragmentManager().beginTransaction().replace(R.id.configFrame, new TermostatTemperature()).commit();
            }
        });

        currentTemp = findViewById(R.id.currentTemp);
        outsideTemp = findViewById(R.id.outsideTemp);
        cloudLogo = findViewById(R.id.cloud_logo);
        currentTemp.setText(intent.getStringExtra("outsideIcon"));
        String ext_temp = intent.getStringExtra("outsideTemp");
        String int_temp = intent.getStringExtra("insideTemp");

        // Both extras are expected to be present; "--" in either leaves the outside fields as laid
        // out. int_temp is parsed as an integer drawable resource id for Picasso.
        if(!(ext_temp.equals("--")) && !(int_temp.equals("--"))){
        outsideTemp.setText(getResources().getString(R.string.tempDegrees, ext_temp));

            Picasso.with(this).load(Integer.parseInt(int_temp)).into(cloudLogo);
        }

        // Runs the timeout of the Bluetooth send task.
        timeoutHandler = new Handler();

        Constants.workingWeekList = tinyDB.getWeekList();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.configFrame, new TermostatTemperature());
        transaction.commit();

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createConfigForSending();
            }
        });

        // If reading the week list throws a NullPointerException, an indefinite snackbar is shown
        // whose OK button opens Config and finishes this screen.
        try{
            Constants.workingWeekList = tinyDB.getWeekList();
        }catch (NullPointerException e){
            final Snackbar no_dvc = Snackbar.make(findViewById(android.R.id.content), R.string.createConfigFirst, Snackbar.LENGTH_INDEFINITE);
            no_dvc.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    no_dvc.dismiss();
                    startActivity(new Intent(Termostat.this, Config.class));
                    finish();
                }
            });

            no_dvc.show();
        }

       getWeatherForLocaiton();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posted on the field's handler, so that onPause can take it back.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SocketConnector app = (SocketConnector) getApplication();
                mSocket = app.getSocket();
                mSocket.on("newSolarValue-" + tinyDB.getString("socket_id"), onNewControllerValueTemp);
                mSocket.connect();
            }
        },2000);


    }


    @Override
    protected void onPause() {
        // The pending connect is removed first; the try also covers mSocket still being null when
        // the screen pauses before the delayed connect ran.
        handler.removeCallbacksAndMessages(null);
        try{
            mSocket.off();
            mSocket.disconnect();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Writes the in-memory week list back to TinyDB, so switch changes survive even if nothing
        // was sent.
        tinyDB.putWeekList(Constants.workingWeekList);
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_termostat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the thermostat settings screen; the item is then still passed to the superclass.
        if (item.getItemId() == R.id.action_thermostat_settings)
            startActivity(new Intent(this, ThermostatSettings.class));
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A fragment in the back stack is popped first; only with an empty stack does the activity
        // close.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
            finish();
        }
    }


    /**
     * Called on the socket's thread; the payload is handled on the UI thread because it updates a
     * view. args[0] is expected to be a JSONObject.
     */
    private Emitter.Listener onNewControllerValueTemp = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    json= (JSONObject) args[0];
                    Log.d("SOCKET_IO", json.toString());

                    getTempFromJson(json);


                }
            });
        }
    };

    /**
     * Reads data.values.temp_ext<N>, where N is the house sensor from TinyDB; for sensor 2 the key
     * is "temp_ext2". A value of "-273" leaves the reading unchanged, and a missing key throws
     * inside the try and changes nothing.
     */
    private void getTempFromJson(JSONObject json){
        try {
            JSONObject jdata = json.getJSONObject("data");
            JSONObject jvalues = jdata.getJSONObject("values");
            String ext_temp = jvalues.getString("temp_ext" + tinyDB.getHouseSensor());
            if(!ext_temp.equals("-273")){
                currentTemp.setText(getResources().getString(R.string.tempDegrees, ext_temp));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the controller's last data once at start; unlike the socket payload, the key is read
     * straight from the returned object.
     */
    class GetControllerLastData extends AsyncTask<Void, Void, JSONObject>{

        @Override
        protected JSONObject doInBackground(Void... params) {
            InternetActions mInternetActions = new InternetActions(Termostat.this);
            return mInternetActions.getControllerLastData();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);


            // Only objects with more than ten keys are read; one with ten or fewer leaves the
            // reading as it is.
            if(jsonObject.length()>10) {
                try {
                    String ext_temp = jsonObject.getString("temp_ext" + tinyDB.getHouseSensor());
                    if(!ext_temp.equals("-273")){
                        currentTemp.setText(getResources().getString(R.string.tempDegrees, ext_temp));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Takes latitude and longitude as strings, in that order, and fills the outdoor temperature
     * and weather icon from the result.
     */
    class GetWeatherApiData extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... loc) {
            InternetActions mInternetActions = new InternetActions(Termostat.this);
            return mInternetActions.getWeatherData(loc[0], loc[1]);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);

            // expected format: "temperature:iconResource"
            String[] data_array = data.split(":");
            if(data_array.length>1) {
                outsideTemp.setText(getResources().getString(R.string.tempDegrees, data_array[0]));
                // Shown again where a late GPS fix brought the weather.
                outsideTemp.setVisibility(View.VISIBLE);
                cloudLogo.setVisibility(View.VISIBLE);
              Picasso.with(Termostat.this).load(Integer.parseInt(data_array[1])).into(cloudLogo);
            }
        }
    }

    /**
     * Shows an output's state without saving it: setChecked fires the listener synchronously when
     * the state changes, and the flag makes the listener return at once. Any value other than 1
     * unchecks the switch.
     */
    public void setSwitch(int active){
        showingOutput = true;
        if(active==1){
            thermostatSwitch.setChecked(true);
        }else{
            thermostatSwitch.setChecked(false);
        }
        showingOutput = false;
    }

    /**
     * Below Android M nothing happens. From Q on, fine location is needed, otherwise coarse;
     * without it a dialog requests the permission (request code 1 or 0) and returns, so the
     * weather loads only on a later call.
     */
    void getWeatherForLocaiton(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if ((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.location_permission_title);
                    builder.setMessage(R.string.location_permission_message);
                    builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    });
                    builder.show();
                    return;
                }
            } else {
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.location_permission_title);
                    builder.setMessage(R.string.location_permission_message);
                    builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                    });
                    builder.show();
                    return;
                }
            }

            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;

            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }


            // Last known locations from both providers; either may be null, and an exception
            // leaves the earlier values in the fields.
            try {
                gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                network_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (gps_loc != null) {
                final_loc = gps_loc;
                latitude = final_loc.getLatitude();
                longitude = final_loc.getLongitude();
            } else if (network_loc != null) {
                final_loc = network_loc;
                latitude = final_loc.getLatitude();
                longitude = final_loc.getLongitude();
            }else{
                // no last known location: wait for a single GPS fix, hide weather until then
                LocationManager finalLm1 = lm;
                // minTime 1 ms and minDistance 1 m ask for a fix as soon as possible; the listener
                // removes itself after the first fix, so only one weather request is made.
                finalLm1.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        new GetWeatherApiData().execute(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                        finalLm1.removeUpdates(this);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }
                });
                // Coordinates are reset and the weather views hidden until that fix arrives.
                latitude = 0;
                longitude = 0;
                cloudLogo.setVisibility(View.GONE);
                outsideTemp.setVisibility(View.GONE);
                return;
            }

            // Reached only when a last known location existed; coordinates are passed as strings.
            new GetWeatherApiData().execute(String.valueOf(latitude), String.valueOf(longitude));

        }
    }

    /**
     * The list is serialised separately for each destination; Bluetooth is used only while
     * Constants.DEVICE_CONNECTED is set, the backend always.
     */
    private void createConfigForSending() {
        if (Constants.DEVICE_CONNECTED) {
            SendConfigToBluetooth updateConfigData = new SendConfigToBluetooth();
            updateConfigData.execute(Constants.workingWeekList.toStringData(context));
        }

        SendConfigToBackend updateConfigRemote = new SendConfigToBackend();
        updateConfigRemote.execute(Constants.workingWeekList.toStringData(context));
    }



    class SendConfigToBackend extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... config) {

            Uri.Builder builder = new Uri.Builder();
            StringBuilder bt = new StringBuilder();
            builder.scheme("http")
                    .encodedAuthority(InternetActions.serverAddress(Termostat.this))
                    .appendEncodedPath("api/solars/")
                    .appendPath(tinyDB.getString("socket_id"))
                    .appendPath("set-settings");

            // The config is expected as relays#thermostats#numbers, each section split on ';'. For
            // "a;b#c#d" the settings text is "R,a\nR,b\nP,c\nA,d\n".
            String[] split_config = config[0].split("#");

            String[] split_relays = split_config[0].split(";");
            for (String relay : split_relays) {
                bt.append("R,");
                bt.append(relay);
                bt.append("\n");
            }

            String[] split_thermostats = split_config[1].split(";");
            for (String termostat : split_thermostats) {
                bt.append("P,");
                bt.append(termostat);
                bt.append("\n");
            }

            String[] split_numbers = split_config[2].split(";");
            for (String number : split_numbers) {
                bt.append("A,");
                bt.append(number);
                bt.append("\n");
            }

            try {
                JSONObject object = new JSONObject();
                object.put("settings", bt.toString());
                object.put("device", "mobile");

                URL url = new URL(builder.build().toString());
                HttpURLConnection mHttpURLConnection = (HttpURLConnection) url.openConnection();
                mHttpURLConnection.setRequestProperty("Content-Type", "application/json");
                mHttpURLConnection.setRequestProperty("hash", tinyDB.getString("controller_hash"));
                mHttpURLConnection.setDoOutput(true);
                mHttpURLConnection.setRequestMethod("PUT");

                OutputStreamWriter writer = new OutputStreamWriter(mHttpURLConnection.getOutputStream());
                writer.write(object.toString());
                writer.close();

                BufferedReader r;

                // 2xx responses are read from the input stream and others from the error stream,
                // so the snackbar shows the server's reply either way.
                if (200 <= mHttpURLConnection.getResponseCode() && mHttpURLConnection.getResponseCode() <= 299) {
                    r = new BufferedReader(new InputStreamReader(mHttpURLConnection.getInputStream()));
                } else {
                    r = new BufferedReader(new InputStreamReader(mHttpURLConnection.getErrorStream()));
                }
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    response.append(line).append('\n');
                }
                r.close();
                mHttpURLConnection.disconnect();
                // Views are made on the main thread.
                runOnUiThread(() -> {
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.cloud_response,response.toString()), Snackbar.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

    }



    /**
     * The fragment now in configFrame, or null when none is attached.
     */
    public Fragment getCurrentFragment() {
        FragmentManager manager =  getSupportFragmentManager();
        return  manager.findFragmentById(R.id.configFrame);
    }

    /**
     * Sends the same three sections as the backend task, but one line per send call, preceded by
     * the "AT+AST=0" command and the current time.
     */
    class SendConfigToBluetooth extends AsyncTask<String, Void, Boolean> {
        byte[] buffer = new byte[1024];
        String readMessage;
        int bytes;
        private InputStream controllerInputStream;
        private OutputStream controllerOutputStream;
        private String TAG = "SendTextToSign";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in the activity field so that the timeout runnable can dismiss
            // it.
            btSendDialog = new ProgressDialog(Termostat.this);
            btSendDialog.setCanceledOnTouchOutside(false);
            btSendDialog.setTitle(R.string.please_wait);
            btSendDialog.setIcon(R.mipmap.ic_launcher);
            btSendDialog.setMessage(getResources().getString(R.string.sending_data));
            btSendDialog.show();
            btSendDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog cancels the task with interruption, but the timeout
                    // runnable stays posted and will still show its snackbar.
                    SendConfigToBluetooth.this.cancel(true);
                }
            });

            // The success message comes only from this timer, 50 seconds after the start, not from
            // onPostExecute.
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btSendDialog.dismiss();
                    final Snackbar sent_snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.config_sent, Snackbar.LENGTH_INDEFINITE);
                    sent_snackbar.setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sent_snackbar.dismiss();
                            sent_snackbar.dismiss();
                        }
                    });
                    sent_snackbar.show();
                }
            }, timeoutInterval);
        }

        @Override
        protected Boolean doInBackground(String... configToSend) {
            try {

                // Sent before the time and the config lines; the order is command, time, R lines,
                // P lines, A lines.
                send("AT+AST=0"); //pointer za prevod configa
                StringBuilder bt = new StringBuilder();

                send(Constants.getTime());

                String[] split_config = configToSend[0].split("#"); //relaji#termostati#stevilke

                String[] split_relays = split_config[0].split(";");
                for (String relay : split_relays) {
                    // Each line is built from an empty builder; for relay "x" the line sent is
                    // "R,x\n".
                    bt.setLength(0);
                    bt.append("R,");
                    bt.append(relay);
                    bt.append("\n");
                    send(bt.toString());
                }

                String[] split_thermostats = split_config[1].split(";");
                for (String termostat : split_thermostats) {
                    bt.setLength(0);
                    bt.append("P,");
                    bt.append(termostat);
                    bt.append("\n");
                    send(bt.toString());
                }

                String[] split_numbers = split_config[2].split(";");
                for (String number : split_numbers) {
                    bt.setLength(0);
                    bt.append("A,");
                    bt.append(number);
                    bt.append("\n");
                    send(bt.toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);


        }
    }

    /**
     * Passes the line to Devices.sendConfig with this activity; an exception is printed and
     * swallowed, so the next line is still sent.
     */
    private void send(String data) {

        try {

            SpannableStringBuilder spn = new SpannableStringBuilder(data + '\n');
            (data + "\n").getBytes();
            Devices.sendConfig(data, Termostat.this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * popBackStack is asynchronous and only queues the pop, so the count stays fixed during the
     * loop and one pop is queued per entry.
     */
    public void clearFragmentBackStack(){
            FragmentManager fm = getSupportFragmentManager();
            for(int i=0;i<fm.getBackStackEntryCount();++i){
                fm.popBackStack();
            }
    }

}
