/*
 * Runs the main dashboard for a controller. It shows sensor readings in a three-column grid and
 * relay, PWM and analog outputs in a horizontal list. In cloud mode the data comes from an HTTP
 * fetch of the last stored values plus a Socket.IO event named after the saved socket id. When
 * Constants.DEVICE_CONNECTED is set, it comes instead from byte frames broadcast with the
 * controller data action. Every update path clears the two shared lists, refills them from the
 * saved name map (filtered by visibility and by the stored item counts), sorts the temperatures by
 * position and notifies both adapters. The class also fetches outside weather from the device
 * location and pushes the weekly schedule to the backend.
 */
package com.obrovio.solar.remotev2.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.activities.ble.Devices;
import com.obrovio.solar.remotev2.adapters.InfoRelayAdapterNew;
import com.obrovio.solar.remotev2.adapters.InfoTempAdapterNew;
import com.obrovio.solar.remotev2.adapters.MyLayoutManager;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.RelayObjectNew;
import com.obrovio.solar.remotev2.models.RenameObject;
import com.obrovio.solar.remotev2.models.TemperatureObjectNew;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.obrovio.solar.remotev2.models.WeekList;
import com.obrovio.solar.remotev2.workers.InternetActions;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private TextView currentTemp, outsideTemp;
    private ImageView cloudLogo;
    /**
     * Both lists are handed to the adapters in onCreate and are only ever cleared and refilled in
     * place. Assigning a new list to either field would leave its adapter drawing the old one.
     */
    private List<TemperatureObjectNew> temperatureObjects;
    private List<RelayObjectNew> relayObjects;
    /**
     * Keyed by item ids such as "rel3", "pwm1", "temp_ext2" or "thermostat5". Each value holds a
     * display name, a visibility flag and a sort position. It is reloaded from TinyDB by the JSON
     * paths and by calculateVisibleRelays.
     */
    private HashMap<String, RenameObject> customNames;
    private TextView lastUpdate;

    private RecyclerView tempView;
    private RecyclerView relayView;
    private Socket mSocket;
    private Thread listenThread;
    private static final String TAG = "BT_TAG";
    boolean stopThread;
    byte[] buffer;
    private InputStream inputStream;

    private InfoTempAdapterNew infoTempAdapter;
    private InfoRelayAdapterNew infoRelayAdapter;

    private TinyDB tinyDB;
    private float temperature;

    boolean[] test = new boolean[]{true, false};

    String[] weatherData = { "--", "--" };

    /**
     * Holds the most recent Socket.IO payload so that onResume can repaint it at once instead of
     * showing placeholders until the next event.
     */
    private JSONObject json;

    private Timer timer;

    private Location gps_loc, network_loc, final_loc;
    /**
     * Kept as a field so onPause can cancel a pending location request.
     */
    private LocationListener locationListener;
    /**
     * Latitude and longitude come from the last known fix, or are zeroed while the activity waits
     * for a fresh one.
     */
    private double longitude;
    private double latitude;

    private FloatingActionButton fabThermostat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        // The title is blanked so the toolbar shows only its own layout and menu.
        getSupportActionBar().setTitle("");

        tinyDB = new TinyDB(this);
        // onPause and onStop release the socket even when the first resume was in BLE mode.
        mSocket = ((SocketConnector) getApplication()).getSocket();
        try {
            // A NullPointerException while reading the stored week list is treated as "nothing
            // saved yet". A fresh WeekList(true) is then created and written back, so the next
            // launch reads it normally.
            Constants.workingWeekList = tinyDB.getWeekList();
        } catch (NullPointerException e) {
            Constants.workingWeekList = new WeekList(true);
            tinyDB.putWeekList(Constants.workingWeekList);
        }

        // Maps Calendar's Sunday-first week to a Monday-first tab index. For example, Wednesday
        // gives 2 and Sunday gives 6.
        switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY: Constants.SELECTED_TAB = 6; break;
            case Calendar.MONDAY: Constants.SELECTED_TAB = 0; break;
            case Calendar.TUESDAY: Constants.SELECTED_TAB = 1; break;
            case Calendar.WEDNESDAY: Constants.SELECTED_TAB = 2; break;
            case Calendar.THURSDAY: Constants.SELECTED_TAB = 3; break;
            case Calendar.FRIDAY: Constants.SELECTED_TAB = 4; break;
            case Calendar.SATURDAY: Constants.SELECTED_TAB = 5; break;
        }

        tempView = findViewById(R.id.tempList);
        fabThermostat = findViewById(R.id.fabThermostat);
        // The floating button opens the thermostat screen with the values built in
        // openThermostatActivity.
        fabThermostat.setOnClickListener(view -> {
           openThermostatActivity();
        });
        relayView = findViewById(R.id.relayList);
        currentTemp = findViewById(R.id.currentTemp);
        outsideTemp = findViewById(R.id.outsideTemp);
        cloudLogo = findViewById(R.id.cloud_logo);


        customNames = tinyDB.getRenamedItems();

        // Default names are seeded only when the store holds none, so user renames survive
        // restarts. The position counter runs across all groups in order: rel1..rel21 get 0..20,
        // pwm1..pwm4 get 21..24, ana1..ana4 get 25..28, temp1..temp36 get 29..64, temp_ext1..8 get
        // 65..72, hum_ext 73..80, pres_ext 81..88 and exhaust1 gets 89.
        if (customNames.isEmpty()) {
            Log.d("CUSTOM_NAMES", "custom names list is empty");
            int position = 0;
            String key, key_r;

            for (int i = 1; i < 22; i++) {
                key = "rel" + String.valueOf(i);
                customNames.put(key, new RenameObject(getResources().getString(R.string.relay_init, i), true, position++));
            }
            for (int i = 1; i < 5; i++) {
                key = "pwm" + String.valueOf(i);
                customNames.put(key, new RenameObject(getResources().getString(R.string.pwm_init, i), true, position++));
            }
            for (int i = 1; i < 5; i++) {
                key = "ana" + String.valueOf(i);
                customNames.put(key, new RenameObject(getResources().getString(R.string.analog_init, i), true, position++));
            }
            for (int i = 1; i < 37; i++) {
                key = "temp" + String.valueOf(i);
                customNames.put(key, new RenameObject(getResources().getString(R.string.temp_init, i), true, position++));
            }
            for (int i = 1; i < 9; i++) {
                key = "temp_ext" + String.valueOf(i);
                customNames.put(key, new RenameObject(getResources().getString(R.string.temp_ext_init, i), true, position++));
            }
            for (int i = 1; i < 9; i++) {
                key = "hum_ext" + String.valueOf(i);
                customNames.put(key, new RenameObject(getResources().getString(R.string.hum_ext_init, i), true, position++));
            }
            for (int i = 1; i < 9; i++) {
                key = "pres_ext" + String.valueOf(i);
                customNames.put(key, new RenameObject(getResources().getString(R.string.pres_ext_init, i), true, position++));
            }
            customNames.put("exhaust1", new RenameObject(getResources().getString(R.string.exaust_init, 1), true, position++));

            // Thermostat entries are positioned after all other items
            int secondPosition = 1000;
            // Each thermostat i from 1 to 29 is tied to one output: 1..21 to rel1..rel21, 22..25
            // to pwm1..pwm4, and 26..29 to ana1..ana4. For example, thermostat23 pairs with pwm2.
            // The three ranges cover every i, so key_r is never left empty.
            for (int i = 1; i < 30; i++) {
                key_r = "";
                key = "thermostat" + String.valueOf(i);

                if (i < 22)
                    key_r = "rel" + i;
                if (i > 21 && i < 26)
                    key_r = "pwm" + (i - 21);
                if (i > 25)
                    key_r = "ana" + (i - 25);

                Log.d("MEJN", "key: " + key_r + " r: " + key);

                // The thermostat name is built from the paired output's default name. This works
                // only because the rel, pwm and ana entries were put into the map by the loops
                // above.
                customNames.put(key, new RenameObject(getResources().getString(R.string.thermostat_init, customNames.get(key_r).getName()), true, secondPosition++));
            }

            // Saving here means the seeding block runs only while the stored map is empty.
            tinyDB.putRenamedItems(customNames);
        }

        temperatureObjects = new ArrayList<>();
        relayObjects = new ArrayList<>();

        // Only the temperature grid gets its layout manager here. The relay list's manager is
        // built on every resume because it depends on how many outputs are currently visible.
        tempView.setLayoutManager(new GridLayoutManager(this, 3));
        lastUpdate = findViewById(R.id.update_time);

        infoTempAdapter = new InfoTempAdapterNew(temperatureObjects, this);
        infoRelayAdapter = new InfoRelayAdapterNew(relayObjects, this);

        // Stable ids let the grid keep item views across the frequent notifyDataSetChanged calls.
        infoTempAdapter.setHasStableIds(true);

        tempView.setAdapter(infoTempAdapter);
        relayView.setAdapter(infoRelayAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forces onCreateOptionsMenu to run again, so the device icon matches DEVICE_CONNECTED.
        // That flag may have changed while the device screen was open.
        invalidateOptionsMenu();

        // With no saved socket id, the settings screen opens unless the stored first_run flag is
        // true.
        if (tinyDB.getString("socket_id").isEmpty()) {
            if (!tinyDB.getBoolean("first_run"))
                startActivity(new Intent(this, SettingsActivity.class));
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Width, height and density are read from the system display metrics rather than from dm.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;

        // movePx is 59 dp in pixels. At 480 dpi it is 59 * 480 / 160 = 177, at 240 dpi 88.
        int widthInches = width / dpi;
        // Integer division truncates: 1080 px at 480 dpi gives 2.
        int heightInches = height / dpi;
        int movePx = 59 * dpi / 160;

        // The count must be known before the layout manager is built, because it is passed into
        // the MyLayoutManager constructor.
        int visibleRelays = calculateVisibleRelays();

        MyLayoutManager layoutManager = new MyLayoutManager(this, RecyclerView.HORIZONTAL, width, movePx, visibleRelays);
        relayView.setLayoutManager(layoutManager);

        // Cloud mode and BLE mode are exclusive per resume. Only one of the socket listener and
        // the broadcast receiver is set up.
        if (!Constants.DEVICE_CONNECTED) {
            // Without a network, the HTTP fetch and the weather lookup are skipped, but the socket
            // below is still connected.
            if (Constants.isNetworkAvailable(this))
                executeNetworkActions();
            else
                lastUpdate.setText(getResources().getString(R.string.no_cloud_connection));

            // The socket is fetched and wired again on every resume because onPause removed all
            // its listeners and disconnected it.
            mSocket = ((SocketConnector) getApplication()).getSocket();

            // The event name carries the saved socket id, so a stored id "abc" listens on
            // "newSolarValue-abc".
            mSocket.on("newSolarValue-" + tinyDB.getString("socket_id"), onNewControllerValue);
            mSocket.connect();

            lastUpdate.setVisibility(View.VISIBLE);
            // The last socket payload is repainted if one has been kept; otherwise placeholder
            // tiles are drawn from the stored counts.
            if (json != null)
                updateGaugesFromJson(json);
            else
                resetAllGauges();
        } else {
            IntentFilter intentFilter = new IntentFilter("com.obrovio.controller.data");
            // This registration is undone in onPause. Its unregister call sits in a try because in
            // cloud mode nothing was registered.
            registerReceiver(mBroadcastReceiver, intentFilter);
            lastUpdate.setText(getResources().getString(R.string.ble_data));
        }
    }

    private void executeNetworkActions() {
        // The three requests run independently as separate async tasks; none waits for another.
        getWeatherForLocaiton();
        new GetControllerLastData().execute();

        if (tinyDB.getBoolean("auto_download_config"))
            downloadCloudConfig8();
    }

    void getWeatherForLocaiton() {
        // On API levels below M, this method does nothing. On M and above, the two branches differ
        // only in the permission request code, 10 or 20. Either way it stops after showing the
        // explanation dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if ( (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.location_permission_title);
                    builder.setMessage(R.string.location_permission_message);
                    // Permission is requested only after the user taps OK; the result comes back
                    // in onRequestPermissionsResult.
                    builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10);
                    });
                    builder.show();
                    return;
                }
            } else {
                if ((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.location_permission_title);
                    builder.setMessage(R.string.location_permission_message);
                    builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 20);
                    });
                    builder.show();
                    return;
                }
            }

            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

            try {
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch(Exception ex) {}
            try {
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch(Exception ex) {}

            try {
                // Any exception while reading cached fixes is logged, and both fixes stay as they
                // were.
                gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                network_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A cached GPS fix is preferred over a network fix. Either one leads straight to the
            // weather request below.
            if(gps_loc!=null){
                final_loc = gps_loc;
                latitude = final_loc.getLatitude();
                longitude = final_loc.getLongitude();
            }else if(network_loc != null){
                final_loc = network_loc;
                latitude = final_loc.getLatitude();
                longitude = final_loc.getLongitude();
            }else {
                // With no cached fix, one GPS update is requested. Its listener starts the weather
                // task with that fix and then removes itself. Until then, the outside temperature
                // and its icon stay hidden.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        1L, 1.0F, locationListener = new LocationListener() {

                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {
                            }

                            @Override
                            public void onProviderEnabled(String provider) {
                            }

                            @Override
                            public void onProviderDisabled(String provider) {
                            }

                            @Override
                            public void onLocationChanged(Location location) {
                                new GetWeatherApiData().execute(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                                locationManager.removeUpdates(this);
                            }
                        });
                latitude = 0d;
                longitude = 0d;

                cloudLogo.setVisibility(View.GONE);
                outsideTemp.setVisibility(View.GONE);
                return;
            }
            // Coordinates reach the task as decimal strings in latitude, longitude order.
            new GetWeatherApiData().execute(String.valueOf(latitude), String.valueOf(longitude));
        }
    }

    /**
     * Draws placeholder tiles: "-.-" for each visible temp1..temp4, and "0" for each visible
     * relay, PWM and analog output up to the stored counts. The boolean passed to RelayObjectNew
     * is false for relays and true for PWM and analog outputs.
     */
    void resetAllGauges() {
        temperatureObjects.clear();
        relayObjects.clear();
        int sensorNumber = tinyDB.getRelayNumber();
        sensorNumber = tinyDB.getSensorNumber();

        // Only temp1 to temp4 are placeholders here, whatever sensor count is stored.
        for (int s = 1; s < 5; s++) {
            String key = "temp" + s;
            RenameObject rn = customNames.get(key);
            if (rn.isVisible())
                temperatureObjects.add(new TemperatureObjectNew(rn.getName(), "-.-", key, rn.getPosition()));
        }

        for (int s = 1; s < tinyDB.getRelayNumber() + 1; s++) {
            String key = "rel" + s;
            RenameObject rn = customNames.get(key);
            if (rn.isVisible())
                relayObjects.add(new RelayObjectNew(rn.getName(), "0", false, key, rn.getPosition()));
        }

        for (int s = 1; s < tinyDB.getPwmNumber() + 1; s++) {
            String key = "pwm" + s;
            RenameObject rn = customNames.get(key);
            if (rn.isVisible())
                relayObjects.add(new RelayObjectNew(rn.getName(), "0", true, key, rn.getPosition()));
        }

        for (int s = 1; s < tinyDB.getAnalogNumber() + 1; s++) {
            String key = "ana" + s;
            RenameObject rn = customNames.get(key);
            if (rn.isVisible())
                relayObjects.add(new RelayObjectNew(rn.getName(), "0", true, key, rn.getPosition()));
        }

        // Only temperatures are sorted, and only on API 24 and above. Outputs keep insertion
        // order, which is relays first, then PWM, then analog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            temperatureObjects.sort(Comparator.comparing(TemperatureObjectNew::getPosition));
        }

        infoTempAdapter.notifyDataSetChanged();
        infoRelayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // request successful
                new Handler(Looper.getMainLooper()).postDelayed(this::getWeatherForLocaiton, 100);
            } else { // request denied
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getText(R.string.location_denied_title));
                builder.setMessage(getText(R.string.location_denied_message));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        } else {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // request successful
                new Handler(Looper.getMainLooper()).postDelayed(this::getWeatherForLocaiton, 100);
            } else { // request denied
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getText(R.string.location_denied_title));
                builder.setMessage(getText(R.string.location_denied_message));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        }
    }

    /**
     * Expects the socket payload shape {"data": {"time": ..., "values": {...}}}. A missing "data",
     * "time" or "values" member jumps to the outer catch, which only re-notifies the adapters.
     */
    void updateGaugesFromJson(JSONObject gaugeJson) {
        try {
            JSONObject valueJson = gaugeJson.getJSONObject("data");
            String updateTime = valueJson.getString("time");
            Log.e("RELL", "json: " + valueJson.toString());

            lastUpdate.setText(getResources().getString(R.string.update_time, updateTime));
            temperatureObjects.clear();
            relayObjects.clear();

            customNames = tinyDB.getRenamedItems();
            RenameObject renameObj;

            JSONObject vals = valueJson.getJSONObject("values");
            // The house sensor is temp_ext plus the stored house sensor number. A value of "-273"
            // leaves the previous text unchanged, while a missing key shows "--".
            if (vals.has("temp_ext" + tinyDB.getHouseSensor())) {
                String temp = vals.getString("temp_ext" + tinyDB.getHouseSensor());
                if (!temp.equals("-273"))
                    currentTemp.setText(getResources().getString(R.string.tempDegrees, temp));
            } else
                currentTemp.setText(getResources().getString(R.string.tempDegrees, "--"));


            // Keys not in the name map are ignored. Keys containing "rel", "pwm" or "ana" become
            // output tiles. Every other known key (temp, temp_ext, hum_ext, pres_ext, exhaust or
            // thermostat) becomes a temperature tile when visible.
            Iterator<String> keys = vals.keys();

            String key;
            while (keys.hasNext()) {
                key = keys.next();

                Log.d("JSON", "key: " + key);

                try {
                    if (customNames.containsKey(key)) {
                        renameObj = customNames.get(key);
                        if (key.contains("rel") || key.contains("pwm") || key.contains("ana")) {
                            if (renameObj.isVisible()) {
                                if (key.contains("rel")) {
                                    // substring(3) strips the "rel" prefix, so "rel12" gives 12.
                                    // That relay appears only if 12 is at most the stored relay
                                    // count. Its JSON boolean is shown as "1" or "0".
                                    if (Integer.parseInt(key.substring(3)) < tinyDB.getRelayNumber() + 1) {
                                        String value = vals.getBoolean(key) ? "1" : "0";
                                        relayObjects.add(new RelayObjectNew(renameObj.getName(), value, false, key, renameObj.getPosition()));
                                    }
                                } else { // PWM or analog
                                    String value = vals.getString(key);
                                    relayObjects.add(new RelayObjectNew(renameObj.getName(), value, true, key, renameObj.getPosition()));
                                }
                            }
                        } else if (renameObj.isVisible()) {
                            String value = vals.getString(key);
                            temperatureObjects.add(new TemperatureObjectNew(renameObj.getName(), value, key, renameObj.getPosition()));
                        }
                    }
                } catch (Exception e) {
                    // A bad value only skips its own key; the remaining keys are still processed.
                    Log.d("CATCH", "greska vo vrednosta vo json skipnuvam element: " + key);
                    e.printStackTrace();
                    continue;
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                temperatureObjects.sort(Comparator.comparing(TemperatureObjectNew::getPosition));
            }

            infoTempAdapter.notifyDataSetChanged();
            infoRelayAdapter.notifyDataSetChanged();

            // A further notify is queued on the UI thread after the direct one.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    infoTempAdapter.notifyDataSetChanged();
                    infoRelayAdapter.notifyDataSetChanged();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            infoTempAdapter.notifyDataSetChanged();
            infoRelayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Socket.IO calls this listener off the UI thread, so all work is posted to the UI thread. The
     * payload is stored even in BLE mode, but tiles are redrawn from it only in cloud mode.
     */
    private Emitter.Listener onNewControllerValue = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    json = (JSONObject) args[0];
                    if (!Constants.DEVICE_CONNECTED)
                        updateGaugesFromJson(json);
                }
            });
        }
    };

    @Override
    protected void onPause() {
        // off() with no arguments removes every listener on the shared socket, including the one
        // added in onResume.
        mSocket.off();
        mSocket.disconnect();
        // A location request waiting for a fix ends here; the next resume asks again.
        if (locationListener != null)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // onStop releases the socket again, covering any path that reaches stop without this
        // activity's pause.
        stopThread = true;
        mSocket.off();
        mSocket.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            // The shared Bluetooth socket is closed when the dashboard is destroyed. Any exception
            // is logged and ignored, including the case where no socket was ever opened.
            Constants.btSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        try {
            // The device icon shows a connected Bluetooth symbol only while DEVICE_CONNECTED is
            // set. If setting the icon throws, the plain devices icon is used.
            if (Constants.DEVICE_CONNECTED)
                menu.findItem(R.id.action_open_device_list).setIcon(R.drawable.ic_bt_connected_dark);
            else
                menu.findItem(R.id.action_open_device_list).setIcon(R.drawable.ic_devices_dark);
        } catch (Exception e) {
            e.printStackTrace();
            menu.findItem(R.id.action_open_device_list).setIcon(R.drawable.ic_devices_dark);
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
        if (id == R.id.action_open_device_list) {
            Devices ld = new Devices();
            // Opens the device list screen, where the BLE connection is made.
            startActivity(new Intent(this, Devices.class));
        }
        if (id == R.id.action_about) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name));
            builder.setIcon(getDrawable(R.mipmap.ic_launcher));
            // The version shown is the literal passed to the R.string.version format.
            builder.setMessage(getString(R.string.version, "1.5.1"));
            builder.setNeutralButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
        if (id == R.id.action_open_configuration) {
            startActivity(new Intent(this, Config.class));
        }
        // Wi-Fi setup, wireless sensor setup and PIN setup each need a live BLE connection;
        // without one, a short snackbar is shown instead.
        if (id == R.id.action_wifi_setup) {
            if (Constants.DEVICE_CONNECTED)
                startActivity(new Intent(this, WifiConfig.class));
            else
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.no_ble_connection), Snackbar.LENGTH_SHORT).show();
        }
        if (id == R.id.action_wireless_sensor_setup) {
            if (Constants.DEVICE_CONNECTED)
                startActivity(new Intent(this, WirelessSensorConfig.class));
            else
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.no_ble_connection), Snackbar.LENGTH_SHORT).show();
        }
        if (id == R.id.action_pin_setup) {
            if (Constants.DEVICE_CONNECTED)
                startActivity(new Intent(this, ControllerPINSetup.class));
            else
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.no_ble_connection), Snackbar.LENGTH_SHORT).show();
        }
        if (id == R.id.action_rename_items) {
            startActivity(new Intent(this, RenameItems2.class));
        }
        if (id == R.id.action_controller_id) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        // Downloading the config needs a network; without one, a snackbar reports it.
        if (id == R.id.acttion_download_config) {
            if (Constants.isNetworkAvailable(this))
                downloadCloudConfig8();
            else
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.no_internet), Snackbar.LENGTH_SHORT).show();
        }
        // The id checks are independent ifs, and every selection still reaches the superclass
        // handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both temperature extras are sent as "--". The extra named outsideIcon carries the current
     * text of the house-sensor reading.
     */
    private void openThermostatActivity() {
        Intent intent = new Intent(this, Termostat.class);
        intent.putExtra("outsideTemp", "--");
        intent.putExtra("insideTemp", "--");
        intent.putExtra("outsideIcon", currentTemp.getText().toString());
        startActivity(intent);
    }

    /**
     * Fetches the controller's last stored values over HTTP off the UI thread. Unlike the socket
     * payload, the result is a flat object with every reading at the top level, next to the count
     * fields and "time".
     */
    class GetControllerLastData extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... voids) {
            InternetActions internetActions = new InternetActions(MainActivity.this);
            return internetActions.getControllerLastData();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            Log.d("JSON", jsonObject.toString());

            // A result with ten or fewer keys is ignored, and the screen keeps whatever it showed
            // before.
            if (jsonObject.length() > 10) {
                try {
                    String temp = String.valueOf(jsonObject.getString("temp_ext" + tinyDB.getHouseSensor()));
                    // Both "-273" and the text "null" show as "--".
                    if (!temp.equals("-273")) {
                        if (!temp.equals("null"))
                            currentTemp.setText(getResources().getString(R.string.tempDegrees, temp));

                        else
                            currentTemp.setText(getResources().getString(R.string.tempDegrees, "--"));
                    } else
                        currentTemp.setText(getResources().getString(R.string.tempDegrees, "--"));

                    // The device counts are saved only while ON_BOOT is set. Clearing the flag
                    // means later fetches in the same process reuse the stored counts.
                    if (Constants.ON_BOOT) {
                        tinyDB.putSensorNumber(Integer.parseInt(jsonObject.getString("sensor_count")));
                        tinyDB.putRelayNumber(Integer.parseInt(jsonObject.getString("relay_count")));
                        tinyDB.putPWMNumber(Integer.parseInt(jsonObject.getString("pwm_count")));
                        tinyDB.putAnalogNumber(Integer.parseInt(jsonObject.getString("analog_count")));
                        tinyDB.putRuuviSensorNumber(Integer.parseInt(jsonObject.getString("ruuvi_count")));
                        tinyDB.putThermocoupleNumber(Integer.parseInt(jsonObject.getString("exhaust_count")));
                        Constants.ON_BOOT = false;
                    }

                    String update = jsonObject.getString("time");
                    // The "T" between date and time becomes a space, and everything from the first
                    // dot on is dropped, so "12:30:05.123Z" ends as "12:30:05".
                    update = update.replace('T', ' ').split("\\.")[0];
                    lastUpdate.setText(getResources().getString(R.string.update_time, update));
                    temperatureObjects.clear();
                    relayObjects.clear();

                    customNames = tinyDB.getRenamedItems();
                    RenameObject renameObj;

                    Iterator<String> keys = jsonObject.keys();
                    String key;
                    while (keys.hasNext()) {
                        key = keys.next();
                        if (customNames.containsKey(key)) {
                            renameObj = customNames.get(key);
                            if (key.contains("rel") || key.contains("pwm") || key.contains("ana")) {
                                if (renameObj.isVisible()) {
                                    if (key.contains("rel")) {
                                        try {
                                            // Relays are read as integers here: 1 shows as "1" and
                                            // any other number as "0". A value that is not an
                                            // integer is logged, and that relay is skipped.
                                            Integer value = jsonObject.getInt(key);
                                            if (Integer.parseInt(key.substring(3)) < tinyDB.getRelayNumber() + 1) {
                                                relayObjects.add(new RelayObjectNew(renameObj.getName(), (value == 1 ? "1" : "0"), false, key, renameObj.getPosition()));
                                                infoRelayAdapter.notifyDataSetChanged();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        String value = jsonObject.getString(key);
                                        if (value != "null") {
                                            relayObjects.add(new RelayObjectNew(renameObj.getName(), value, true, key, renameObj.getPosition()));
                                            infoRelayAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            } else if (renameObj.isVisible()) {
                                String value = jsonObject.getString(key);
                                if (value != "null")
                                    temperatureObjects.add(new TemperatureObjectNew(renameObj.getName(), value, key, renameObj.getPosition()));
                            }
                        }
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        temperatureObjects.sort(Comparator.comparing(TemperatureObjectNew::getPosition));
                    }

                    infoTempAdapter.notifyDataSetChanged();
                    infoRelayAdapter.notifyDataSetChanged();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            infoTempAdapter.notifyDataSetChanged();
                            infoRelayAdapter.notifyDataSetChanged();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    infoTempAdapter.notifyDataSetChanged();
                    infoRelayAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Each broadcast carries a UTF-8 text frame in the "data" extra. Frames containing "AST" are
     * ignored. Parsing is posted to a Handler on the receiving thread's looper, which is the main
     * thread for a receiver registered without a handler.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.obrovio.controller.data".equals(action)) {
                Handler handle = new Handler();

                buffer = new byte[1024];
                final byte[] inBuff = intent.getByteArrayExtra("data");
                final String btData = new String(inBuff, StandardCharsets.UTF_8);

                if (!btData.contains("AST")) {
                    handle.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the text after the first "=" is used, split on commas. Indices
                            // 0..3 feed temp1..temp4, 4..6 feed rel1..rel3, 7..8 feed pwm1..pwm2,
                            // and 9..10 feed ana1..ana2. For example,
                            // "V=21.5,22,19.8,20.1,1,0,1,50,75,3.2,1.1" gives temp1 = 21.5, rel3 =
                            // 1 and ana2 = 1.1.
                            String[] splitted = btData.split("=");
                            String[] values = splitted[1].split(",");
                            String key;
                            RenameObject rn;
                            // values[10] is the last field read, so a shorter frame is skipped.
                            if (values.length > 10) {
                                temperatureObjects.clear();
                                relayObjects.clear();

                                for (int i = 1; i < 5; i++) {
                                    key = "temp" + i;
                                    rn = customNames.get(key);
                                    if (rn.isVisible())
                                        temperatureObjects.add(new TemperatureObjectNew(rn.getName(), values[i - 1], key, rn.getPosition()));
                                }

                                for (int i = 1; i < 4; i++) {
                                    key = "rel" + i;
                                    rn = customNames.get(key);
                                    if (rn.isVisible())
                                        relayObjects.add(new RelayObjectNew(rn.getName(), values[i + 3], false, key, rn.getPosition()));
                                }

                                for (int i = 1; i < 3; i++) {
                                    key = "pwm" + i;
                                    rn = customNames.get(key);
                                    if (rn.isVisible())
                                        relayObjects.add(new RelayObjectNew(rn.getName(), values[i + 6], true, key, rn.getPosition()));
                                }

                                for (int i = 1; i < 3; i++) {
                                    key = "ana" + i;
                                    rn = customNames.get(key);
                                    if (rn.isVisible())
                                        relayObjects.add(new RelayObjectNew(rn.getName(), values[i + 8], true, key, rn.getPosition()));
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    temperatureObjects.sort(Comparator.comparing(TemperatureObjectNew::getPosition));
                                }

                                infoTempAdapter.notifyDataSetChanged();
                                infoRelayAdapter.notifyDataSetChanged();
                                lastUpdate.setText(getResources().getString(R.string.ble_data));
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * The background call returns "temperature:icon". The first part is shown as the outside
     * temperature. The second is parsed as an int and passed to Picasso's load(int), which takes a
     * drawable resource id.
     */
    class GetWeatherApiData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            return new InternetActions(MainActivity.this).getWeatherData(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);

            weatherData = jsonString.split(":");
            outsideTemp.setText(getResources().getString(R.string.tempDegrees, weatherData[0]));
            Picasso.with(MainActivity.this).load(Integer.parseInt(weatherData[1])).into(cloudLogo);
            // Hidden while no location fix was known; a later fix brings the weather back.
            outsideTemp.setVisibility(View.VISIBLE);
            cloudLogo.setVisibility(View.VISIBLE);
        }
    }

    private void downloadCloudConfig8() {
        new GetConfigFromCloud8().execute();
    }

    class GetConfigFromCloud8 extends AsyncTask<Void, Void, Boolean> {

        Snackbar downloadingConfig;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A short snackbar announces the download; its progress spinner is added below.
            downloadingConfig = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.downloadiong_config), Snackbar.LENGTH_SHORT);

            View snackView = downloadingConfig.getView();
            // The snackbar's text view sits inside a layout, and the spinner is appended to that
            // layout after the text.
            ViewGroup contentView = (ViewGroup) snackView.findViewById(R.id.snackbar_text).getParent();
            contentView.addView(new ProgressBar(MainActivity.this));

            downloadingConfig.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            InternetActions internetActions = new InternetActions(MainActivity.this);
            return internetActions.sendGETSync8();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            downloadingConfig.dismiss();
            // On success, the working week list is re-read from TinyDB. On failure, an indefinite
            // snackbar stays until its OK action dismisses it.
            if (success)
                Constants.workingWeekList = tinyDB.getWeekList();
            else {
                downloadingConfig = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.download_config_failed), Snackbar.LENGTH_INDEFINITE);
                downloadingConfig.setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadingConfig.dismiss();
                    }
                });
                downloadingConfig.show();
            }
        }
    }

    /**
     * Counts visible outputs within the stored counts, for example three visible relays plus one
     * of two PWM outputs and no analog outputs gives 4. It also reloads customNames from TinyDB,
     * so code that runs after it in onResume uses fresh names.
     */
    private int calculateVisibleRelays() {
        customNames = tinyDB.getRenamedItems();
        int cnt = 0;

        String key;
        for (int i = 1; i < tinyDB.getRelayNumber() + 1; i++) {
            key = "rel" + i;
            if (customNames.get(key).isVisible())
                cnt++;
        }
        for (int i = 1; i < tinyDB.getPwmNumber() + 1; i++) {
            key = "pwm" + i;
            if (customNames.get(key).isVisible())
                cnt++;
        }
        for (int i = 1; i < tinyDB.getAnalogNumber() + 1; i++) {
            key = "ana" + i;
            if (customNames.get(key).isVisible())
                cnt++;
        }

        return cnt;
    }

    /**
     * Static so other screens can push the schedule. The context must be an AppCompatActivity,
     * because the task casts it and shows snackbars on its content view.
     */
    public static void sendNewConfig(Context context) {
        new SendConfigToBackend(context).execute(Constants.workingWeekList.toStringData(context));
    }

    /**
     * Declared static, so it holds no reference to MainActivity. It works only with the context
     * passed to it.
     */
    static class SendConfigToBackend extends AsyncTask<String, Void, String> {

        private Context context;
        private AppCompatActivity activity;
        Snackbar infoSnackbar;

        public SendConfigToBackend(Context context) {
            this.context = context;
            this.activity = (AppCompatActivity) context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoSnackbar = Snackbar.make(activity.findViewById(android.R.id.content), context.getResources().getString(R.string.sending_data), Snackbar.LENGTH_INDEFINITE);
            infoSnackbar.show();
        }

        @Override
        protected String doInBackground(String... data) {
            InternetActions internetActions = new InternetActions(context);
            // The schedule goes to the cloud first and then, while BLE is connected, to the
            // device. Only the cloud response is returned and shown in the snackbar.
            String response = internetActions.sendConfigurationToBackend(data[0]);
            if (Constants.DEVICE_CONNECTED)
                internetActions.sendBTconfiguration(data[0]);

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            infoSnackbar.dismiss();
            infoSnackbar = Snackbar.make(activity.findViewById(android.R.id.content), context.getResources().getString(R.string.cloud_response, s), Snackbar.LENGTH_SHORT);

            infoSnackbar.show();
        }
    }
}
