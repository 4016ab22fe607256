/*
 * Drives the thermostat screens through their widgets as a user would, and checks what TinyDB
 * stores as a result. The widgets used are the dashboard button, the on switch, the seek arc, the
 * plus button, the period list with its time picker dialog, the spinners and the settings menu.
 * Temperatures and hysteresis values are stored as integer tenths, so 20.5 becomes 205 and 1.5
 * becomes 15. Each test starts from TestSupport.reset and reaches Termostat through the intent
 * that MainActivity starts. settle lets fragment transactions and layout finish before any views
 * are looked up, and storedRelay1 reads relay index 0 back from the stored week list.
 */
package com.obrovio.solar.remotev2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.obrovio.solar.remotev2.TestSupport.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.activities.MainActivity;
import com.obrovio.solar.remotev2.activities.Termostat;
import com.obrovio.solar.remotev2.activities.ThermostatSettings;
import com.obrovio.solar.remotev2.models.Relay;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.obrovio.solar.remotev2.models.WeekList;
import com.obrovio.solar.remotev2.workers.timepicker.MyRadialPickerLayout;
import com.triggertrap.seekarc.SeekArc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ThermostatTest {

    /**
     * Taken fresh in setUp; TinyDB instances built on it read and write the same stored values as
     * the screens under test.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** The dashboard's thermostat button opens the screen, as the app does. */
    private Termostat openFromDashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fabThermostat).performClick();
        // The click only records the intent it starts, so the activity is built from that intent
        // to get the extras the app itself would pass.
        Intent next = shadowOf(main).getNextStartedActivity();
        Termostat thermostat = Robolectric.buildActivity(Termostat.class, next).setup().get();
        // Without this, the fragments and the recycler rows may not be attached yet when the test
        // looks them up.
        settle();
        return thermostat;
    }

    /** Runs pending fragment transactions and layout passes. */
    private static void settle() {
        // idleFor also advances the clock by 100 ms, so posts delayed by up to that amount run as
        // well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A touch on the arc at the angle of the given progress (0..40 from 150 degrees over 240). */
    private static void touchArc(SeekArc arc, int progress) {
        // Progress 0 maps to 150 degrees and progress 40 to 390 degrees; for example, progress 30
        // gives 150 + 180 = 330 degrees, measured in screen coordinates with y pointing down.
        double angle = Math.toRadians(150 + 240.0 * progress / 40);
        // The point lies 10 pixels from the arc's centre along that angle.
        float x = arc.getWidth() / 2f + (float) (10 * Math.cos(angle));
        float y = arc.getHeight() / 2f + (float) (10 * Math.sin(angle));
        long now = SystemClock.uptimeMillis();
        // A down and an up event at the same place and time make a single tap.
        arc.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View periodRow(Termostat thermostat, int position) {
        RecyclerView periods = thermostat.findViewById(R.id.timer_periods_recycler_view);
        // Returns null, and therefore throws here, for a row that is not laid out; callers run
        // settle before using it.
        return periods.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The stored relay 1 of a list day; with no day chosen the thermostat writes all seven. */
    private Relay storedRelay1(int day) {
        return new TinyDB(app).getWeekList().getRelay(day, 0);
    }

    @Test
    public void thermostatRaisesTemperatureAndEditsAPeriod() {
        Termostat thermostat = openFromDashboard();
        thermostat.findViewById(R.id.thermostatSwitch).performClick();
        settle();
        // Period 1 of the default schedule covers the whole day, so it is the current one.
        ToggleButton periodOn = thermostat.findViewById(R.id.toggleThermostat);
        // The toggle is enabled only while a period is current, which the default full-day period
        // guarantees.
        assertTrue(periodOn.isEnabled());
        periodOn.performClick();
        // One step of the plus button raises the default 20.0 to 20.5.
        thermostat.findViewById(R.id.btnPlus).performClick();
        assertEquals("20.5", ((TextView) thermostat.findViewById(R.id.thermometerValue)).getText().toString());
        for (int day = 0; day < 7; day++) {
            assertEquals(1, storedRelay1(day).getIsThermostatActive());
            assertEquals(205, storedRelay1(day).getThermostatMaxTemperature()[0]);
        }
        // Progress 30 becomes 25.0, stored as 250 on the sampled day.
        touchArc(thermostat.findViewById(R.id.thermostat_seekBar), 30);
        assertEquals(250, storedRelay1(4).getThermostatMaxTemperature()[0]);
        // Cooling and heating exclude each other, so switching cooling on turns heating off.
        thermostat.findViewById(R.id.toggleCoolingMode).performClick();
        assertFalse(((ToggleButton) thermostat.findViewById(R.id.toggleHeatingMode)).isChecked());
        assertEquals(1, storedRelay1(2).getIsCoolingMode());

        // The periods screen: switch the second period on, pick its time and temperature.
        thermostat.findViewById(R.id.openPeriods).performClick();
        settle();
        assertTrue(((CheckBox) periodRow(thermostat, 0).findViewById(R.id.activePeriodCheckbox)).isChecked());
        View row = periodRow(thermostat, 1);
        row.findViewById(R.id.activePeriodCheckbox).performClick();
        row.findViewById(R.id.period_edit_button).performClick();
        row.findViewById(R.id.time_period_val).performClick();
        // The time dialog is shown through the platform fragment manager, and its pending
        // transaction has to run before the dialog exists.
        thermostat.getFragmentManager().executePendingTransactions();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        MyRadialPickerLayout times = find(picker.getWindow().getDecorView(), MyRadialPickerLayout.class);
        // The children at index 1 and index 3 are the start and stop pickers.
        setPicker((TimePicker) times.getChildAt(1), 6, 30);
        setPicker((TimePicker) times.getChildAt(3), 8, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ((EditText) row.findViewById(R.id.temperatureEditText)).setText("22.5");
        assertEquals("06:30 - 08:00", ((TextView) row.findViewById(R.id.period_time_text)).getText().toString());

        for (int day = 0; day < 7; day++) {
            Relay stored = storedRelay1(day);
            // The stored field reads 3 with periods 1 and 2 switched on, against 1 when only
            // period 1 is on.
            assertEquals(3, stored.getThermostatTempPeriods());
            assertEquals(6, stored.getPeriodStartHourThermostatTemp()[1]);
            assertEquals(30, stored.getPeriodStartMinutesThermostatTemp()[1]);
            assertEquals(8, stored.getPeriodStopHourThermostatTemp()[1]);
            assertEquals(0, stored.getPeriodStopMinutesThermostatTemp()[1]);
            // Index 0 holds the arc's 250, index 1 holds the typed 22.5, and the two unused
            // periods keep the default 200.
            assertArrayEquals(new int[]{250, 225, 200, 200}, stored.getThermostatMaxTemperature());
        }

        // Reopened, the switched-on periods stay on and the values show again.
        thermostat = openFromDashboard();
        assertTrue(((SwitchCompat) thermostat.findViewById(R.id.thermostatSwitch)).isChecked());
        assertTrue(((ToggleButton) thermostat.findViewById(R.id.toggleThermostat)).isChecked());
        assertEquals("25.0", ((TextView) thermostat.findViewById(R.id.thermometerValue)).getText().toString());
        thermostat.findViewById(R.id.openPeriods).performClick();
        settle();
        assertTrue(((CheckBox) periodRow(thermostat, 0).findViewById(R.id.activePeriodCheckbox)).isChecked());
        assertTrue(((CheckBox) periodRow(thermostat, 1).findViewById(R.id.activePeriodCheckbox)).isChecked());
        assertFalse(((CheckBox) periodRow(thermostat, 2).findViewById(R.id.activePeriodCheckbox)).isChecked());
    }

    /** A period row rebound to another period, as in scrolling, edits only the period it shows. */
    @Test
    public void reboundPeriodRowEditsOnlyItsPeriod() {
        Termostat thermostat = openFromDashboard();
        thermostat.findViewById(R.id.thermostatSwitch).performClick();
        settle();
        thermostat.findViewById(R.id.toggleThermostat).performClick();
        thermostat.findViewById(R.id.openPeriods).performClick();
        settle();
        RecyclerView periods = thermostat.findViewById(R.id.timer_periods_recycler_view);
        RecyclerView.ViewHolder row = periods.findViewHolderForAdapterPosition(0);
        // Binding the holder of row 0 to position 1 copies what a scroll does when a row is
        // recycled; the edits that follow must reach period 2 only.
        periods.getAdapter().bindViewHolder(row, 1);
        ((EditText) row.itemView.findViewById(R.id.temperatureEditText)).setText("22.5");
        ((EditText) row.itemView.findViewById(R.id.hysteresisEditText)).setText("1.5");
        Relay stored = storedRelay1(3);
        // The checkbox was not touched, so the count stays at 1, while period 2's values still
        // change.
        assertEquals(1, stored.getThermostatTempPeriods());
        assertArrayEquals(new int[]{200, 225, 200, 200}, stored.getThermostatMaxTemperature());
        // The hysteresis value 1.5 is stored as 15 at index 1; the other periods keep 20.
        assertArrayEquals(new int[]{20, 15, 20, 20}, stored.getThermostatHysteresis());
    }

    /** Choosing the sensor and another output leaves each output's own configuration alone. */
    @Test
    public void sensorAndOutputChoiceStayWithTheirOutput() {
        // Output 2 already runs as a plain output, without a thermostat.
        TinyDB tinyDB = new TinyDB(app);
        WeekList week = new WeekList(true);
        for (int day = 0; day < 7; day++)
            week.getRelay(day, 1).setIsActiveRelay(1);
        // Stored before the screen opens, so the screen loads output 2 as already active.
        tinyDB.putWeekList(week);

        Termostat thermostat = openFromDashboard();
        SwitchCompat thermostatOn = thermostat.findViewById(R.id.thermostatSwitch);
        thermostatOn.performClick();
        settle();
        thermostat.findViewById(R.id.openPeriods).performClick();
        settle();
        // External sensors come first (none yet), then temp1..temp4 with the values 0..3.
        ((Spinner) thermostat.findViewById(R.id.thermostat_sensor_spinner)).setSelection(2);
        settle();
        // Spinner position 2 is temp3, with the stored value 2, because no external sensors exist
        // yet.
        assertEquals(2, storedRelay1(0).getRuuviSensorInput());

        ((Spinner) thermostat.findViewById(R.id.thermostat_relay_spinner)).setSelection(1);
        settle();
        assertEquals("rel2", tinyDB.getLastSelectedThermostat());
        // The switch now reflects output 2, which has no thermostat, so it shows off.
        assertFalse(thermostatOn.isChecked());
        for (int day = 0; day < 7; day++) {
            assertEquals(1, storedRelay1(day).getIsThermostatActive());
            Relay rel2 = tinyDB.getWeekList().getRelay(day, 1);
            assertEquals(1, rel2.getIsActiveRelay());
            // Output 2 keeps its active state and sensor 0, so the sensor chosen for relay 1 did
            // not spread to it.
            assertEquals(0, rel2.getRuuviSensorInput());
        }

        // The switch now works on output 2.
        thermostatOn.performClick();
        settle();
        for (int day = 0; day < 7; day++) {
            assertEquals(1, tinyDB.getWeekList().getRelay(day, 1).getIsThermostatActive());
            assertEquals(1, storedRelay1(day).getIsThermostatActive());
            // Relay 1 keeps both its thermostat and its sensor after output 2 is switched on.
            assertEquals(2, storedRelay1(day).getRuuviSensorInput());
        }
    }

    /** The plus button stops at 30.0; period entries outside their ranges are not stored. */
    @Test
    public void temperatureLimits() {
        Termostat thermostat = openFromDashboard();
        thermostat.findViewById(R.id.thermostatSwitch).performClick();
        settle();
        thermostat.findViewById(R.id.toggleThermostat).performClick();
        // Progress 40 is the top of the arc, 30.0, so the plus button that follows cannot go any
        // higher.
        touchArc(thermostat.findViewById(R.id.thermostat_seekBar), 40);
        thermostat.findViewById(R.id.btnPlus).performClick();
        assertEquals("30.0", ((TextView) thermostat.findViewById(R.id.thermometerValue)).getText().toString());
        assertEquals(300, storedRelay1(0).getThermostatMaxTemperature()[0]);

        thermostat.findViewById(R.id.openPeriods).performClick();
        settle();
        View row = periodRow(thermostat, 1);
        EditText temperature = row.findViewById(R.id.temperatureEditText);
        temperature.setText("35");
        // A value out of range empties the field instead of being stored.
        assertEquals("", temperature.getText().toString());
        EditText hysteresis = row.findViewById(R.id.hysteresisEditText);
        hysteresis.setText("1.5");
        // 1.5 is stored first; 7 is then rejected, and the stored 15 stays in place.
        hysteresis.setText("7");
        assertEquals("", hysteresis.getText().toString());
        Relay stored = storedRelay1(6);
        // The rejected 35 left period 2's temperature at the default 200.
        assertEquals(200, stored.getThermostatMaxTemperature()[1]);
        assertEquals(15, stored.getThermostatHysteresis()[1]);
    }

    /** The thermostat screen's menu opens the hysteresis settings. */
    @Test
    public void hysteresisSettingsStoreTenthsAndResetOutOfRange() {
        TinyDB tinyDB = new TinyDB(app);
        Termostat thermostat = openFromDashboard();
        // Clears the intent already started, so the next call returns the one started by the menu
        // click.
        shadowOf(thermostat).clearNextStartedActivities();
        shadowOf(thermostat).clickMenuItem(R.id.action_thermostat_settings);
        Intent next = shadowOf(thermostat).getNextStartedActivity();
        assertEquals(ThermostatSettings.class.getName(), next.getComponent().getClassName());
        ThermostatSettings settings = Robolectric.buildActivity(ThermostatSettings.class, next).setup().get();
        EditText thermostatHyst = settings.findViewById(R.id.thermostatHystValue);
        EditText nightHyst = settings.findViewById(R.id.nightmodeHystValue);
        assertEquals("0.0", thermostatHyst.getText().toString());
        thermostatHyst.setText("2.5");
        // Each edit is stored as soon as the text changes, as tenths.
        assertEquals(25, tinyDB.getIntHyst("thermostatHystersis"));
        thermostatHyst.setText("7");
        // An out-of-range value falls back to 0.1, stored as 1, and a toast reports it.
        assertEquals("0.1", thermostatHyst.getText().toString());
        assertEquals(1, tinyDB.getIntHyst("thermostatHystersis"));
        assertEquals(settings.getString(R.string.numberOutOfRange50), ShadowToast.getTextOfLatestToast());
        nightHyst.setText("9");
        assertEquals("0.1", nightHyst.getText().toString());
        nightHyst.setText("2.5");
        assertEquals(25, tinyDB.getIntHyst("nightmodeHystersis"));

        // A new instance built without an intent has to show the stored values for both fields.
        settings = Robolectric.buildActivity(ThermostatSettings.class).setup().get();
        assertEquals("0.1", ((EditText) settings.findViewById(R.id.thermostatHystValue)).getText().toString());
        assertEquals("2.5", ((EditText) settings.findViewById(R.id.nightmodeHystValue)).getText().toString());
    }

    private static void setPicker(TimePicker picker, int hour, int minute) {
        // The platform TimePicker setters; the dialog's positive button reads back whatever they
        // set.
        picker.setHour(hour);
        picker.setMinute(minute);
    }
}
