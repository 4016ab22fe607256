package com.obrovio.solar.remotev2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.material.tabs.TabLayout;
import com.obrovio.solar.remotev2.activities.Config;
import com.obrovio.solar.remotev2.activities.MainActivity;
import com.obrovio.solar.remotev2.activities.OutputConfig;
import com.obrovio.solar.remotev2.models.Relay;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.obrovio.solar.remotev2.models.WeekList;
import com.obrovio.solar.remotev2.workers.timepicker.MyTimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The weekly output configuration and copying a day's values, from the dashboard's
 * menu. Day tabs run Monday = 0 to Sunday = 6; the stored week list keeps tab t at index t + 1 and
 * tab 6 at index 0.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Sunday's first output set active, edited as Standard and Differential, left as Timer. */
    @Test
    public void outputConfiguredForOneDay() {
        Intent openConfig = openConfigFromDashboard();
        ActivityController<Config> controller = Robolectric.buildActivity(Config.class, openConfig).setup();
        Config config = controller.get();
        selectDayAndOpenFirstOutput(config, 6);

        config.findViewById(R.id.relay_active_switch).performClick();
        settle();

        // Standard: the first period's temperature range, upper thumb to 30, then lower to 12.
        slideTypeTo(config, 0);
        CrystalRangeSeekbar temperature = config.findViewById(R.id.standard_period_temp_range_seekBar);
        drag(temperature, 30, 100);
        drag(temperature, 12, 100);
        // All day off leaves period 1 on; a second period switched on adds to it.
        config.findViewById(R.id.period_all_day).performClick();
        config.findViewById(R.id.addStandardPeriod).performClick();
        settle();
        RecyclerView periods = config.findViewById(R.id.standard_periods_view);
        periods.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.standard_period_active).performClick();

        // Differential: the collector range's lower thumb from 45 to 60.
        slideTypeTo(config, 2);
        drag(config.findViewById(R.id.t_collector_range_value), 60, 150);

        // Timer: the first period picked as 06:30 - 08:15 in the range time picker.
        slideTypeTo(config, 1);
        // A touch that keeps the type keeps its editor.
        slideTypeTo(config, 1);
        TextView period = config.findViewById(R.id.time_range_timer_value);
        period.performClick();
        settle();
        MyTimePickerDialog picker = (MyTimePickerDialog) config.getFragmentManager().findFragmentByTag("Timepickerdialog");
        Dialog dialog = picker.getDialog();
        List<TimePicker> pickers = new ArrayList<>();
        findTimePickers(dialog.getWindow().getDecorView(), pickers);
        pickers.get(0).setHour(6);
        pickers.get(0).setMinute(30);
        pickers.get(1).setHour(8);
        pickers.get(1).setMinute(15);
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("06:30 - 08:15", period.getText().toString());

        // Restored from its saved state, as after rotation, the output screen keeps one editor.
        FragmentManager fm = config.getSupportFragmentManager();
        Fragment shown = fm.findFragmentById(R.id.configFrame);
        Fragment restored = new OutputConfig();
        restored.setArguments(shown.getArguments());
        restored.setInitialSavedState(fm.saveFragmentInstanceState(shown));
        fm.beginTransaction().replace(R.id.configFrame, restored).commitNow();
        assertEquals(1, restored.getChildFragmentManager().getFragments().size());

        controller.pause().stop().destroy();
        Config reopened = Robolectric.buildActivity(Config.class, openConfig).setup().get();
        settle();

        WeekList stored = new TinyDB(RuntimeEnvironment.getApplication()).getWeekList();
        Relay sunday = stored.getRelay(0, 0);
        assertEquals(1, sunday.getIsActiveRelay());
        assertEquals(1, sunday.getRelayType());
        assertArrayEquals(new int[]{6, 30, 8, 15}, new int[]{sunday.getPeriodStartHour()[0],
                sunday.getPeriodStartMinutes()[0], sunday.getPeriodStopHour()[0], sunday.getPeriodStopMinutes()[0]});
        assertEquals(12, sunday.getTempMin()[0]);
        assertEquals(30, sunday.getTempMax()[0]);
        assertEquals(3, sunday.getTempPeriods());
        assertEquals(60, sunday.gettCollectorMin());
        assertEquals(129, sunday.gettCollectorMax());
        // Saturday (index 6) and Monday (index 1) keep the default.
        assertEquals(0, stored.getRelay(6, 0).getIsActiveRelay());
        assertEquals(0, stored.getRelay(1, 0).getIsActiveRelay());
        // The reopened grid, still on Sunday, shows the first output as a timer.
        assertEquals(reopened.getString(R.string.timer), operationOfFirstOutput(reopened));
    }

    /** Wednesday's values copied to the weekend through the Config menu, then Sunday edited. */
    @Test
    public void dayCopiedToWeekend() {
        Intent openConfig = openConfigFromDashboard();
        ActivityController<Config> controller = Robolectric.buildActivity(Config.class, openConfig).setup();
        Config config = controller.get();
        selectDayAndOpenFirstOutput(config, 2);
        config.findViewById(R.id.relay_active_switch).performClick();
        settle();

        shadowOf(config).clickMenuItem(R.id.action_copy_values);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(config.getString(R.string.weekend), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Each copy is its own: Sunday's first output switched off leaves the others on.
        config.onBackPressed();
        settle();
        selectDayAndOpenFirstOutput(config, 6);
        config.findViewById(R.id.relay_active_switch).performClick();
        settle();

        controller.pause().stop().destroy();
        Robolectric.buildActivity(Config.class, openConfig).setup();
        WeekList stored = new TinyDB(RuntimeEnvironment.getApplication()).getWeekList();
        // Stored index 3 is Wednesday and 6 Saturday; Sunday (0) is off again, the other workdays stay off.
        int[] expected = {0, 0, 0, 1, 0, 0, 1};
        for (int day = 0; day < 7; day++)
            assertEquals("stored day " + day, expected[day], stored.getRelay(day, 0).getIsActiveRelay());
    }

    /** The dashboard's menu starts Config (after the Settings screen a fresh install opens). */
    private Intent openConfigFromDashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_open_configuration);
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(Config.class.getName()));
        return next;
    }

    private void selectDayAndOpenFirstOutput(Config config, int tab) {
        TabLayout tabs = config.findViewById(R.id.dayOfTheWeekTab);
        tabs.getTabAt(tab).select();
        settle();
        RecyclerView grid = config.findViewById(R.id.outputStatusRecyclerView);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.outputCard).performClick();
        settle();
    }

    private String operationOfFirstOutput(Activity config) {
        RecyclerView grid = config.findViewById(R.id.outputStatusRecyclerView);
        return ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.operatinState)).getText().toString();
    }

    /** A drag of the type slider: touch start, the new position, release. */
    private void slideTypeTo(Activity config, int type) {
        SeekBar slider = config.findViewById(R.id.relay_type_selector);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(slider);
        slider.setProgress(type);
        listener.onStopTrackingTouch(slider);
        settle();
    }

    /** Touches the range bar at a value and releases there; the nearer thumb follows. */
    private void drag(CrystalRangeSeekbar bar, int value, int max) {
        assertTrue("range bar laid out", bar.getWidth() > 0);
        // The stand-in's thumbs sit 10dp inside each end; max is the layout's android:max.
        float inset = 10 * bar.getResources().getDisplayMetrics().density;
        float x = inset + (bar.getWidth() - 2 * inset) * value / (float) max;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        settle();
    }

    private static void findTimePickers(View view, List<TimePicker> found) {
        if (view instanceof TimePicker) {
            found.add((TimePicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                findTimePickers(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** Runs posted work and layout passes (fragment commits, RecyclerView rows). */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
