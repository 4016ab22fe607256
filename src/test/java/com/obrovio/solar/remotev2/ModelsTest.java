package com.obrovio.solar.remotev2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.obrovio.solar.remotev2.activities.MainActivity;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.DayList;
import com.obrovio.solar.remotev2.models.Relay;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.obrovio.solar.remotev2.models.Week;
import com.obrovio.solar.remotev2.models.Week8;
import com.obrovio.solar.remotev2.models.WeekList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The model rules the configuration screens, the upload and the download rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    // Values an R line does not carry; they are not expected back from one.
    private static final List<String> NOT_IN_R_LINES = Arrays.asList("pwmFrequency", "pwmPercentOn",
            "pwmPercentOff", "pwmPeriodToggle", "pwmMinutesOn", "pwmMinutesOff", "isWeatherCompensationActive");

    private Context app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The upload's R, P and A lines (toStringData, prefixed as InternetActions.sendConfigurationToBackend
     * does) parsed by the download give back every value at the same stored day and index.
     */
    @Test
    public void relayLinesParseBack() {
        WeekList week = new WeekList(true);
        fillDistinct(week.getRelay(3, 2), 1000);
        fillDistinct(week.getPWM(0, 1), 2000);
        fillDistinct(week.getAnalog(6, 1), 3000);

        String[] types = week.toStringData(app).split("#");
        String[] letters = {"R", "P", "A"};
        StringBuilder payload = new StringBuilder();
        for (int t = 0; t < 3; t++)
            for (String line : types[t].split(";"))
                payload.append(letters[t]).append(',').append(line).append('\n');
        new WeekList(payload.toString(), app);

        WeekList parsed = new TinyDB(app).getWeekList();
        assertSameValues(week.getRelay(3, 2), parsed.getRelay(3, 2), NOT_IN_R_LINES);
        assertSameValues(week.getPWM(0, 1), parsed.getPWM(0, 1), Collections.emptyList());
        assertSameValues(week.getAnalog(6, 1), parsed.getAnalog(6, 1), Collections.singletonList("pwmFrequency"));
        // The parsed object holds what it stored.
        assertEquals(parsed.toStringData(app), new WeekList(payload.toString(), app).toStringData(app));
        // The stored channel counts bound what is sent: the 4th relay stays the default.
        assertEquals(0, parsed.getRelay(3, 3).getIsActiveRelay());
    }

    /**
     * The older week models read the same lines: Week8 stores what it parsed with the day shifted
     * by one (6 wraps to 0), and Week keeps R lines at their day and position.
     */
    @Test
    public void olderWeekModelsReadTheLines() {
        WeekList week = new WeekList(true);
        fillDistinct(week.getRelay(3, 2), 1000);
        fillDistinct(week.getPWM(6, 1), 2000);
        String[] types = week.toStringData(app).split("#");
        String payload = "R," + types[0].split(";")[3 * 3 + 2] + "\nP," + types[1].split(";")[6 * 2 + 1] + "\n";

        new Week8(payload, app);
        Week8 week8 = new TinyDB(app).getWeek8();
        assertSameValues(week.getRelay(3, 2), week8.getRelay(4, 2), NOT_IN_R_LINES);
        assertSameValues(week.getPWM(6, 1), week8.getPWM(0, 1), Collections.emptyList());

        Week older = new Week(true);
        Relay relay = new Relay(payload.split("\n")[0].split(","), new TinyDB(app));
        older.setRelay(relay, 3, 2, "R");
        assertSame(relay, older.getRelay(3, 2));
        assertSameValues(week.getRelay(3, 2), relay, NOT_IN_R_LINES);
        assertSameValues(relay, new Week(payload, app).getRelay(3, 2), Collections.emptyList());
        // The parsed Week8 holds its week too, and sends all eight relays of each day.
        assertEquals(7 * 8, new Week8(payload, app).toString().split("#")[0].split(";").length);

        // The visible temperature periods follow the period mask, not the sixth period's start hour.
        Relay masked = new Relay(true);
        masked.setTempPeriods(1);
        masked.getPeriodStartHourTemp()[5] = 6;
        assertEquals(1, new Relay(("R," + masked.toBluetoothString("0", "0").replace(";", "")).split(","), new TinyDB(app)).getStandardVisiblePeriods());
    }

    /**
     * setRelay stores tab t at day t + 1 (Sunday, 6, at 0) and takes the pwm and analog slot from
     * the grid position less the stored relay (and pwm) counts.
     */
    @Test
    public void setRelayShiftsDayAndOffsetsTypes() {
        TinyDB tinyDB = new TinyDB(app);
        tinyDB.putRelayNumber(4);
        tinyDB.putPWMNumber(3);
        WeekList week = new WeekList(true);
        Relay relay = new Relay(true);
        Relay pwm = new Relay(true, true);
        Relay analog = new Relay(true, true, true);

        week.setRelay(relay, 0, 2, "R", app);
        week.setRelay(pwm, 5, 5, "P", app);
        week.setRelay(analog, 6, 8, "A", app);

        assertSame(relay, week.getRelay(1, 2));
        assertSame(pwm, week.getPWM(6, 1));
        assertSame(analog, week.getAnalog(0, 1));
    }

    @Test
    public void thermostatNames() {
        assertEquals("thermostat1", Constants.getThermostatName("rel1"));
        assertEquals("thermostat21", Constants.getThermostatName("rel21"));
        assertEquals("thermostat22", Constants.getThermostatName("pwm1"));
        assertEquals("thermostat25", Constants.getThermostatName("pwm4"));
        assertEquals("thermostat26", Constants.getThermostatName("ana1"));
        assertEquals("thermostat29", Constants.getThermostatName("ana4"));
    }

    /**
     * Outputs active on one list day, or on any day for -1 (each once), within the stored counts
     * (3 relays, 2 pwm, 2 analog before the first cloud fetch).
     */
    @Test
    public void activeRelaysByDay() {
        Constants.workingWeekList = new WeekList(true);
        Constants.workingWeekList.getRelay(1, 1).setIsActiveRelay(1);
        Constants.workingWeekList.getRelay(2, 1).setIsActiveRelay(1);
        Constants.workingWeekList.getPWM(4, 1).setIsActiveRelay(1);
        Constants.workingWeekList.getAnalog(0, 0).setIsActiveRelay(1);
        // Beyond the stored relay count: never listed.
        Constants.workingWeekList.getRelay(1, 4).setIsActiveRelay(1);

        assertEquals(Collections.singletonList("rel2"), Constants.getActiveRelays(1, app));
        assertEquals(Collections.singletonList("pwm2"), Constants.getActiveRelays(4, app));
        assertTrue(Constants.getActiveRelays(3, app).isEmpty());
        assertEquals(Arrays.asList("rel2", "pwm2", "ana1"), Constants.getActiveRelays(-1, app));
    }

    /** SCOPE.md's missing values; the dashboard's first start stores the fallback week list. */
    @Test
    public void missingValuesAndFirstStartWeekList() {
        TinyDB tinyDB = new TinyDB(app);
        assertEquals("", tinyDB.getString("socket_id"));
        assertFalse(tinyDB.getBoolean("first_run"));
        assertTrue(tinyDB.getRenamedItems().isEmpty());
        assertTrue(tinyDB.getListString("item_names").isEmpty());
        assertTrue(tinyDB.getWirelessSensors().isEmpty());
        assertNull(tinyDB.getWeek8());
        assertArrayEquals(new int[]{4, 3, 2, 2, 0, 1, -1}, new int[]{tinyDB.getSensorNumber(),
                tinyDB.getRelayNumber(), tinyDB.getPwmNumber(), tinyDB.getAnalogNumber(),
                tinyDB.getRuuviSensorNumber(), tinyDB.getHouseSensor(), tinyDB.getThermostatSelectedDay()});
        assertEquals("rel1", tinyDB.getLastSelectedThermostat());
        try {
            tinyDB.getWeekList();
            fail("no week list is stored yet");
        } catch (NullPointerException expected) {
        }

        Robolectric.buildActivity(MainActivity.class).setup();
        WeekList stored = tinyDB.getWeekList();
        for (int day = 0; day < 7; day++) {
            DayList dayList = stored.getDayFromList(day);
            assertEquals(21, dayList.getRelayList().size());
            assertEquals(4, dayList.getPwmList().size());
            assertEquals(2, dayList.getAnalogList().size());
        }
    }

    /** Gives every value of the relay a different number, except the two that are not sent. */
    private static void fillDistinct(Relay relay, int start) {
        int next = start;
        try {
            for (Field field : Relay.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getName().equals("relayVariant")
                        || field.getName().equals("standardVisiblePeriods"))
                    continue;
                field.setAccessible(true);
                if (field.getType() == int.class) {
                    field.setInt(relay, next++);
                } else {
                    int[] values = (int[]) field.get(relay);
                    for (int i = 0; i < values.length; i++)
                        values[i] = next++;
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static void assertSameValues(Relay expected, Relay actual, List<String> skipped) {
        try {
            for (Field field : Relay.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || skipped.contains(field.getName())
                        || field.getName().equals("standardVisiblePeriods"))
                    continue;
                field.setAccessible(true);
                if (field.getType() == int.class)
                    assertEquals(field.getName(), field.getInt(expected), field.getInt(actual));
                else
                    assertArrayEquals(field.getName(), (int[]) field.get(expected), (int[]) field.get(actual));
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
