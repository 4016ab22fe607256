package com.obrovio.solar.remotev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obrovio.solar.remotev2.TestSupport.find;
import static com.obrovio.solar.remotev2.TestSupport.snackbar;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.activities.Config;
import com.obrovio.solar.remotev2.activities.MainActivity;
import com.obrovio.solar.remotev2.activities.SocketConnector;
import com.obrovio.solar.remotev2.activities.Termostat;
import com.obrovio.solar.remotev2.adapters.TemplatesAdapter;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.Relay;
import com.obrovio.solar.remotev2.models.TemplateObjects;
import com.obrovio.solar.remotev2.models.WeekList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The cloud jobs (SCOPE.md 1, 2, 8, 9, 10, 11's house temperature, 19) from their real start, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest extends CloudFixture {

    /** The dashboard shows the posted values and follows the next posted value live. */
    @Test
    public void dashboardShowsCloudValuesAndUpdatesLive() throws Exception {
        // rel12 lies beyond the controller's 4 relays: no tile, from the last data or live.
        String rel12 = "{\"rel12\": 1, ";
        cloud.post("/api/solars/" + ID + "/values", rel12 + values("21.5", 1).substring(1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> tile(main, R.id.tempList, "Sensor 1").equals("21.5")));
        assertTrue(TestSupport.waitFor(() -> ((SocketConnector) app).getSocket().connected()));
        RecyclerView relays = main.findViewById(R.id.relayList);
        assertEquals(7, relays.getAdapter().getItemCount());

        cloud.post("/api/solars/" + ID + "/values", rel12 + values("30", 1).substring(1));
        assertTrue(TestSupport.waitFor(() -> tile(main, R.id.tempList, "Sensor 1").equals("30.0")));
        assertEquals(7, relays.getAdapter().getItemCount());
        String updated = ((TextView) main.findViewById(R.id.update_time)).getText().toString();
        assertTrue(updated, updated.matches("Updated: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    /** With a granted location, the dashboard and the thermostat show the weather. */
    @Test
    public void weatherShowsTemperatureAndIcon() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(41.99);
        location.setLongitude(21.43);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        cloud.put("/api/weather", "{\"temp\": 17.6, \"condition\": \"rain\"}");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertWeather(main, "18 °C", R.drawable.weather_rain);

        main.findViewById(R.id.fabThermostat).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertWeather(Robolectric.buildActivity(Termostat.class, next).setup().get(), "18 °C", R.drawable.weather_rain);

        // With no cached fix the weather is hidden, and it shows once the location comes.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MainActivity late = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, late.findViewById(R.id.outsideTemp).getVisibility());
        shadowOf(lm).simulateLocation(location);
        assertWeather(late, "18 °C", R.drawable.weather_rain);
        assertEquals(View.VISIBLE, late.findViewById(R.id.outsideTemp).getVisibility());
    }

    /** The thermostat shows the house temperature from the last data, then live. */
    @Test
    public void thermostatFollowsHouseTemperature() throws Exception {
        cloud.post("/api/solars/" + ID + "/values", values("21.5", 1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fabThermostat).performClick();
        Termostat thermostat = Robolectric.buildActivity(Termostat.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView house = thermostat.findViewById(R.id.currentTemp);
        assertTrue(TestSupport.waitFor(() -> house.getText().toString().equals("22.3 °C")));

        // The screen listens for live values two seconds after it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(TestSupport.waitFor(() -> ((SocketConnector) app).getSocket().connected()));
        cloud.post("/api/solars/" + ID + "/values", "{\"temp1\": 50, \"temp_ext1\": 24.1}");
        assertTrue(TestSupport.waitFor(() -> house.getText().toString().equals("24.1 °C")));
    }

    static void assertWeather(Activity activity, String temperature, int iconId) {
        TextView outside = activity.findViewById(R.id.outsideTemp);
        ImageView icon = activity.findViewById(R.id.cloud_logo);
        // Picasso hands its result over after a delay: the clock is moved on while waiting.
        assertTrue(TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return outside.getText().toString().equals(temperature) && icon.getDrawable() instanceof BitmapDrawable;
        }));
        BitmapDrawable drawable = (BitmapDrawable) icon.getDrawable();
        assertEquals(iconId, shadowOf(drawable.getBitmap()).getCreatedFromResId());
    }

    /** Config's upload and the thermostat's button leave the settings text in the cloud. */
    @Test
    public void uploadFromConfigAndThermostat() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_open_configuration);
        Config config = Robolectric.buildActivity(Config.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(config).clickMenuItem(R.id.action_upload_config);
        assertTrue(TestSupport.waitFor(() -> snackbar(config).equals("Cloud response: OK\n")));
        String settings = cloud.get("/api/solars/" + ID + "/get-settings");
        // 3 relays, 2 pwm and 2 analog outputs for each of the 7 days.
        assertEquals(49, settings.split("\n").length);
        assertTrue(settings.startsWith("R,0,0,1,0,"));
        assertTrue(settings.contains("\nP,0,0,") && settings.contains("\nA,6,1,"));

        main.findViewById(R.id.fabThermostat).performClick();
        Termostat thermostat = Robolectric.buildActivity(Termostat.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((SwitchCompat) thermostat.findViewById(R.id.thermostatSwitch)).setChecked(true);
        thermostat.findViewById(R.id.fab).performClick();
        assertTrue(TestSupport.waitFor(() -> {
            try {
                return cloud.get("/api/solars/" + ID + "/get-settings").startsWith("R,0,0,1,1,");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    /** The download on start (auto-download on) and from the menu replaces the week list. */
    @Test
    public void downloadReplacesStoredWeekList() throws Exception {
        putSettings("R," + activeRelay("2", "0"));
        tinyDB.putBoolean("auto_download_config", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> tinyDB.getWeekList().getRelay(2, 0).getIsActiveRelay() == 1));

        putSettings("R," + activeRelay("4", "1"));
        // The tiles show before the download.
        layout(main.findViewById(R.id.relayList));
        shadowOf(main).clickMenuItem(R.id.acttion_download_config);
        // The download has finished once the list in use holds it.
        assertTrue(TestSupport.waitFor(() -> Constants.workingWeekList.getRelay(4, 1).getIsActiveRelay() == 1));
        assertEquals(0, tinyDB.getWeekList().getRelay(2, 0).getIsActiveRelay());

        // The next tile switch works from the downloaded list.
        tileView(main, R.id.relayList, "Relay 1").findViewById(R.id.relay_led_bg).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> snackbar(main).equals("Cloud response: OK")));
        assertEquals(1, tinyDB.getWeekList().getRelay(4, 1).getIsActiveRelay());
    }

    /** An output switched on from its dashboard tile, confirmed, reaches the cloud for all days. */
    @Test
    public void outputSwitchFromTileReachesCloud() throws Exception {
        // Stored day 1 (Monday) keeps its own Differential settings.
        WeekList week = new WeekList(true);
        week.getRelay(1, 0).setRelayType(2);
        week.getRelay(1, 0).settCollectorMin(61);
        tinyDB.putWeekList(week);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tile = tileView(main, R.id.relayList, "Relay 1");
        tile.findViewById(R.id.relay_led_bg).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Turn Relay 1 on?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(TestSupport.waitFor(() -> snackbar(main).equals("Cloud response: OK")));
        String settings = cloud.get("/api/solars/" + ID + "/get-settings");
        // Relay 1 (index 0) is active (fifth field) on every day; relay 2 stays inactive.
        for (int day = 0; day < 7; day++)
            assertTrue(settings.contains("R," + day + ",0," + (day == 1 ? 2 : 1) + ",1,"));
        assertTrue(settings.contains("R,0,1,1,0,"));
        Relay monday = tinyDB.getWeekList().getRelay(1, 0);
        assertEquals(2, monday.getRelayType());
        assertEquals(61, monday.gettCollectorMin());
        assertEquals(1, tinyDB.getWeekList().getRelay(2, 0).getRelayType());
    }

    /** A renamed template is stored after the cloud accepts it; a refused one shows the error and is not stored. */
    @Test
    public void templateRename() throws Exception {
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<TemplateObjects> templates = new ArrayList<>();
        templates.add(new TemplateObjects("Summer", 1));
        templates.add(new TemplateObjects("Winter", 2));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new TemplatesAdapter(host, templates));
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(list);

        rename(host, list, 1, "Holiday");
        assertTrue(TestSupport.waitFor(() -> snackbar(host).equals("Update successful")));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("templates", "")
                .contains("\"name\":\"Holiday\""));

        // A cloud that accepts the connection and never answers times out.
        String address = tinyDB.getString("server_address");
        try (ServerSocket silent = new ServerSocket(0)) {
            tinyDB.putString("server_address", "127.0.0.1:" + silent.getLocalPort());
            rename(host, list, 0, "Autumn");
            assertTrue(TestSupport.waitFor(() -> snackbar(host).equals("Request timed out")));
        }

        // The closed port refuses the next one; refused names are not stored by a later success.
        rename(host, list, 0, "Spring");
        assertTrue(TestSupport.waitFor(() -> snackbar(host).equals("Update failed")));
        tinyDB.putString("server_address", address);
        rename(host, list, 1, "Polar");
        assertTrue(TestSupport.waitFor(() -> snackbar(host).equals("Update successful")));
        assertEquals("[{\"name\":\"Summer\",\"template\":1},{\"name\":\"Polar\",\"template\":2}]",
                PreferenceManager.getDefaultSharedPreferences(app).getString("templates", ""));
    }

    private void rename(Activity host, RecyclerView list, int position, String name) {
        layout(list);
        list.getChildAt(position).findViewById(R.id.overlow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener()
                .onMenuItemClick(popup.getMenu().findItem(R.id.action_rename_template));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    // Helpers

    /** Posted values: 4 sensors, 3 relays, 2 pwm, 2 analog, the house sensor. */
    static String values(String temp1, int rel1) {
        return "{\"temp1\": " + temp1 + ", \"temp2\": 40, \"temp3\": 35.5, \"temp4\": 20, \"rel1\": " + rel1
                + ", \"rel2\": 0, \"rel3\": 1, \"pwm1\": 128, \"pwm2\": 0, \"ana1\": 10, \"ana2\": 0,"
                + " \"temp_ext1\": 22.3}";
    }

    private void putSettings(String text) throws Exception {
        cloud.put("/api/solars/" + ID + "/set-settings",
                "{\"settings\": \"" + text + "\", \"device\": \"mobile\"}");
    }

    /** One relay's configuration line (without "R,") with the relay active. */
    private static String activeRelay(String day, String index) {
        Relay relay = new WeekList(true).getRelay(0, 0);
        relay.setIsActiveRelay(1);
        return relay.toBluetoothString(day, index).replace(";", "");
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The tile of a dashboard list whose name is shown, or null. */
    static View tileView(Activity activity, int listId, String name) {
        RecyclerView list = activity.findViewById(listId);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView label = child.findViewById(listId == R.id.tempList ? R.id.name : R.id.relayName);
            if (label.getText().toString().equals(name))
                return child;
        }
        return null;
    }

    /** A temperature tile's text, or an output tile's "1"/"0"; "" when there is no such tile. */
    static String tile(Activity activity, int listId, String name) {
        View tile = tileView(activity, listId, name);
        if (tile == null)
            return "";
        if (listId == R.id.tempList)
            return ((TextView) tile.findViewById(R.id.temperatureText)).getText().toString();
        return ((CompoundButton) tile.findViewById(R.id.relay_led_bg)).isChecked() ? "1" : "0";
    }
}
