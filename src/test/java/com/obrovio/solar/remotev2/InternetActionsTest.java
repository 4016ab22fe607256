/*
 * Tests against the cloud server that CloudFixture starts for each test. They call InternetActions
 * directly against an empty, then a stopped cloud. They build MainActivity and Termostat with the
 * cloud stopped, and then with no active network. They also follow posted values to the dashboard
 * tiles, both through the last-data fetch and through live socket events. Settings such as renamed
 * items, house_sensor and the week list are written through TinyDB before the activity that reads
 * them is built, or between a screen's start and a live event. A hidden item has no tile, so
 * CloudTest.tile returns "" for it.
 */
package com.obrovio.solar.remotev2;

import static com.obrovio.solar.remotev2.CloudTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.obrovio.solar.remotev2.activities.MainActivity;
import com.obrovio.solar.remotev2.activities.SocketConnector;
import com.obrovio.solar.remotev2.activities.Termostat;
import com.obrovio.solar.remotev2.models.RenameObject;
import com.obrovio.solar.remotev2.models.TemplateObjects;
import com.obrovio.solar.remotev2.models.WeekList;
import com.obrovio.solar.remotev2.workers.InternetActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

/** The cloud's failure answers, the no-data screens, and the payload parsing the dashboard rests on. */
@RunWith(RobolectricTestRunner.class)
public class InternetActionsTest extends CloudFixture {

    /** A cloud without data, a bad settings text, and a stopped cloud give the agreed answers. */
    @Test
    public void failureAnswers() throws Exception {
        InternetActions actions = new InternetActions(app);
        // The weather fallback is "--:" followed by the clouds icon's resource id, joining the
        // placeholder temperature and the icon in one string.
        String clouds = "--:" + R.drawable.weather_clouds;
        assertEquals(clouds, actions.getWeatherData("41.9", "21.4"));
        // Nothing has been posted yet, so the last-data reply is empty.
        assertEquals(0, actions.getControllerLastData().length());
        assertFalse(actions.sendGETSync8());
        // A stored settings text that is only "R,x" still gives false.
        cloud.put("/api/solars/" + ID + "/set-settings", "{\"settings\": \"R,x\", \"device\": \"mobile\"}");
        assertFalse(actions.sendGETSync8());

        // After the stop, every call must return its fallback rather than throw, since an
        // exception would fail the test.
        cloud.stop();
        assertEquals(clouds, actions.getWeatherData("41.9", "21.4"));
        assertEquals(0, actions.getControllerLastData().length());
        assertFalse(actions.sendGETSync8());
        assertEquals("ERR", actions.updateTemplateForController(new TemplateObjects("Summer", 1)));
        String reply = actions.sendConfigurationToBackend(new WeekList(true).toStringData(app));
        // The upload returns the exception's text, so the reply starts with the ConnectException
        // class name.
        assertTrue(reply, reply.startsWith("java.net.ConnectException"));
    }

    /** With the cloud stopped the dashboard and the thermostat show placeholders; offline says so. */
    @Test
    public void noDataStatesWithCloudStopped() throws Exception {
        // The new Location keeps its default coordinates of 0, 0; granting fine location lets the
        // weather request go out and fail against the stopped cloud.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        cloud.stop();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CloudTest.assertWeather(main, "-- °C", R.drawable.weather_clouds);
        for (int i = 1; i < 5; i++)
            assertEquals("-.-", tile(main, R.id.tempList, "Sensor " + i));
        // Placeholders for every output within the counts: 3 relays, 2 PWM, 2 analog.
        assertEquals("0", tile(main, R.id.relayList, "Relay 1"));
        assertEquals("0", tile(main, R.id.relayList, "PWM 2"));
        assertEquals("0", tile(main, R.id.relayList, "Analog 2"));
        // Without data the house temperature is shown as "--".
        assertEquals("--", ((TextView) main.findViewById(R.id.currentTemp)).getText().toString());

        main.findViewById(R.id.fabThermostat).performClick();
        CloudTest.assertWeather(Robolectric.buildActivity(Termostat.class,
                shadowOf(main).getNextStartedActivity()).setup().get(), "-- °C", R.drawable.weather_clouds);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app sees itself as offline, and the next dashboard shows
        // that message where the update time would be.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("No cloud connection",
                ((TextView) offline.findViewById(R.id.update_time)).getText().toString());
    }

    /**
     * The last-data snapshot: names from the custom names, hidden ones left out, relays as numbers,
     * the house temperature from the house sensor, the time without 'T' and fraction, and the
     * controller's counts stored on the first fetch only.
     */
    @Test
    public void lastDataParsing() throws Exception {
        // The first payload has 5 sensors, 4 relays, 1 pwm, 1 analog and 2 temp_ext values, which
        // are exactly the counts assertCounts expects.
        cloud.post("/api/solars/" + ID + "/values", "{\"temp1\": 21.5, \"temp2\": 40, \"temp3\": 35, \"temp4\": 20,"
                + " \"temp5\": 18, \"rel1\": 1, \"rel2\": 1, \"rel3\": 0, \"rel4\": 1, \"pwm1\": 128, \"ana1\": 10,"
                + " \"temp_ext1\": 22.3, \"temp_ext2\": 19.1}");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        TextView house = first.get().findViewById(R.id.currentTemp);
        // house_sensor is not set yet, and 22.3 comes from temp_ext1.
        assertTrue(TestSupport.waitFor(() -> house.getText().toString().equals("22.3 °C")));
        assertCounts();
        first.pause();

        // Renamed items are keyed by payload name; the rename to "Boiler" keeps temp1's position.
        HashMap<String, RenameObject> names = tinyDB.getRenamedItems();
        names.put("temp1", new RenameObject("Boiler", true, names.get("temp1").getPosition()));
        names.get("temp2").setVisible(false);
        names.get("rel2").setVisible(false);
        tinyDB.putRenamedItems(names);
        // Value 2 picks temp_ext2, so the house shows 19.1 (checked below).
        tinyDB.putInt("house_sensor", 2);
        // Only active relays show their value, and relay index 1 (Relay 2) is hidden instead.
        activateRelays(0, 2);
        // This takes values() with rel1 = 0 and inserts temp_ext2 right after temp_ext1's value.
        cloud.post("/api/solars/" + ID + "/values", CloudTest.values("21.5", 0).replace("22.3", "22.3, \"temp_ext2\": 19.1"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView update = main.findViewById(R.id.update_time);
        // The update line fills once the fetch has been applied, so the checks below see the new
        // data.
        assertTrue(TestSupport.waitFor(() -> update.getText().length() > 0));
        assertTrue(update.getText().toString(),
                update.getText().toString().matches("Updated: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("19.1 °C", ((TextView) main.findViewById(R.id.currentTemp)).getText().toString());
        assertEquals("21.5", tile(main, R.id.tempList, "Boiler"));
        // Hidden items produce no tile, so tile returns "".
        assertEquals("", tile(main, R.id.tempList, "Sensor 2"));
        assertEquals("0", tile(main, R.id.relayList, "Relay 1"));
        assertEquals("", tile(main, R.id.relayList, "Relay 2"));
        // rel3 is 1 in values(), and relay index 2 is active.
        assertEquals("1", tile(main, R.id.relayList, "Relay 3"));
        // The second fetch (4 sensors, 3 relays, 2 pwm, 2 analog) leaves the first counts.
        assertCounts();
    }

    /**
     * Counts stored from the first payload; the second, smaller payload must not overwrite them.
     */
    private void assertCounts() {
        assertEquals(5, tinyDB.getSensorNumber());
        assertEquals(4, tinyDB.getRelayNumber());
        assertEquals(1, tinyDB.getPwmNumber());
        assertEquals(1, tinyDB.getAnalogNumber());
        assertEquals(2, tinyDB.getRuuviSensorNumber());
    }

    /** A live event: relays as booleans, hidden ones left out, the house sensor's temperature. */
    @Test
    public void liveEventParsing() throws Exception {
        activateRelays(0, 2);
        cloud.post("/api/solars/" + ID + "/values", CloudTest.values("21.5", 1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> tile(main, R.id.relayList, "Relay 1").equals("1")));
        // Both waits finish before the next post, so that post arrives as a live event rather than
        // in the initial fetch.
        assertTrue(TestSupport.waitFor(() -> ((SocketConnector) app).getSocket().connected()));

        HashMap<String, RenameObject> names = tinyDB.getRenamedItems();
        names.get("temp2").setVisible(false);
        // These settings change after the screen has started; the live event must still apply
        // them.
        tinyDB.putRenamedItems(names);
        tinyDB.putInt("house_sensor", 2);
        cloud.post("/api/solars/" + ID + "/values", CloudTest.values("25", 0).replace("22.3", "22.3, \"temp_ext2\": 19.1"));
        // The live value 25 is shown as "25.0", with one decimal.
        assertTrue(TestSupport.waitFor(() -> tile(main, R.id.tempList, "Sensor 1").equals("25.0")));
        assertEquals("0", tile(main, R.id.relayList, "Relay 1"));
        assertEquals("1", tile(main, R.id.relayList, "Relay 3"));
        assertEquals("", tile(main, R.id.tempList, "Sensor 2"));
        assertEquals("19.1 °C", ((TextView) main.findViewById(R.id.currentTemp)).getText().toString());
    }

    /** Switches the given relays (0-based) active on every day, so their tiles show the value. */
    private void activateRelays(int... relays) {
        // Starts from a fresh default week, so every relay not listed stays inactive; days run 0
        // to 6.
        WeekList weekList = new WeekList(true);
        for (int day = 0; day < 7; day++)
            for (int relay : relays)
                weekList.getRelay(day, relay).setIsActiveRelay(1);
        tinyDB.putWeekList(weekList);
    }
}
