/*
 * Drives parts that have no screen of their own the way a caller would: the older temperature and
 * output tile adapters inside a real RecyclerView, the page view model's index, and the
 * dashboard's output row spacing. Each test starts from TestSupport.reset() and reads results back
 * through a TinyDB over the test application, so names and show flags the adapters store are
 * visible to the assertions. The list helpers attach an adapter to a throwaway activity and idle
 * the main looper so layout runs before rows are looked up.
 */
package com.obrovio.solar.remotev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.activities.MainActivity;
import com.obrovio.solar.remotev2.activities.ui.main.PageViewModel;
import com.obrovio.solar.remotev2.adapters.InfoRelayAdapter;
import com.obrovio.solar.remotev2.adapters.InfoTempAdapter;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.RelayObjectNew;
import com.obrovio.solar.remotev2.models.RenameObject;
import com.obrovio.solar.remotev2.models.TemperatureObject;
import com.obrovio.solar.remotev2.models.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Parts without a screen of their own, used the way a caller would use them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /**
     * Shared by every test in the class and reopened in each setUp, so it reads the store as reset
     * left it.
     */
    private TinyDB tinyDB;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Created after the reset so it does not start from values an earlier test stored.
        tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
    }

    /** A screen that shows the adapter in a list, as the dashboard does. */
    private static RecyclerView showInList(RecyclerView.Adapter<?> adapter) {
        // A bare AppCompatActivity gives the list a window and theme; the list becomes its only
        // content.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Layout of the new list runs as posted work on the main looper, so rows have no view
        // holders until the looper is idled.
        settle();
        return list;
    }

    private static void settle() {
        // Runs everything due on the main looper within the next 100 ms of its clock, including
        // delayed posts in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // row is scrolled into view first; otherwise itemView would throw.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void olderTemperatureTilesShowNamesAndHide() {
        List<TemperatureObject> gauges = new ArrayList<>(Arrays.asList(
                new TemperatureObject("Boiler", "-273", 0),
                new TemperatureObject("", "21.5", 4),
                new TemperatureObject("", "180", 10),
                new TemperatureObject("", "22", 11),
                new TemperatureObject("", "-3", 12)));
        // The first gauge's reading of -273 is the one the test expects to show the not-available
        // marker instead of a gauge.
        RecyclerView list = showInList(new InfoTempAdapter(gauges, RuntimeEnvironment.getApplication()));
        // The default names are stored for the rename screen on first use.
        assertEquals(17, tinyDB.getListString("item_names").size());

        View boiler = row(list, 0);
        assertEquals("Boiler", text(boiler, R.id.name));
        assertEquals(View.VISIBLE, boiler.findViewById(R.id.sensorNotAvailable).getVisibility());
        assertEquals(View.GONE, boiler.findViewById(R.id.gaugeView).getVisibility());
        View tempIn = row(list, 1);
        assertEquals("Temperature in", text(tempIn, R.id.name));
        assertEquals(View.VISIBLE, tempIn.findViewById(R.id.gaugeView).getVisibility());
        // Unnamed gauges of the later sensors take their own default names.
        assertEquals("Exhaust temperature", text(row(list, 2), R.id.name));
        assertEquals("Temperature in 2", text(row(list, 3), R.id.name));
        assertEquals("Temperature out 2", text(row(list, 4), R.id.name));

        row(list, 0).findViewById(R.id.hideGauge).performClick();
        settle();
        // This lookup runs after the first hide removed Boiler, so position 3 is now the fifth
        // gauge, named Temperature out 2, which is why SHOW_TEMP_OUT_2 is the flag checked.
        row(list, 3).findViewById(R.id.hideGauge).performClick();
        settle();
        assertTrue(tinyDB.getBoolean(Constants.SHOW_SENSOR_1));
        assertTrue(tinyDB.getBoolean(Constants.SHOW_TEMP_OUT_2));
        // Hidden tiles leave the adapter: five gauges less two hidden gives 3, and the old second
        // gauge moves up to position 0.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Temperature in", text(row(list, 0), R.id.name));
    }

    @Test
    public void olderOutputTilesShowState() {
        List<RelayObjectNew> outputs = Arrays.asList(
                new RelayObjectNew("Pump", "0", false, "rel1", 0),
                new RelayObjectNew("Valve", "1", false, "rel2", 1),
                new RelayObjectNew("Fan", "128", true, "pwm1", 2),
                new RelayObjectNew("Fan 2", "255", true, "pwm2", 3),
                new RelayObjectNew("Fan 3", "0", true, "ana1", 4));
        RecyclerView list = showInList(new InfoRelayAdapter(outputs, RuntimeEnvironment.getApplication()));
        assertEquals("Pump", text(row(list, 0), R.id.relayName));
        // Expected states by position: relay values 0 and 1 show as 〇 and I, pwm 128 shows its
        // number, pwm 255 shows N/A, and analog 0 shows 〇.
        String[] states = {"〇", "I", "128", "N/A", "〇"};
        for (int i = 0; i < states.length; i++)
            assertEquals(states[i], text(row(list, i), R.id.relayState));
    }

    @Test
    public void pageViewModelPassesTheIndexOn() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PageViewModel model = new ViewModelProvider(activity).get(PageViewModel.class);
        List<Integer> days = new ArrayList<>();
        // The activity is already resumed after setup, so the observer receives each value as soon
        // as it is set.
        model.getDay().observe(activity, days::add);
        assertNull(model.getIndex());
        model.setIndex(3);
        assertEquals(Integer.valueOf(3), model.getIndex());
        // The single 3 shows that setIndex passed the value to getDay exactly once and that
        // observing delivered nothing before it.
        assertEquals(Arrays.asList(3), days);
    }

    /** The dashboard's output row is centred by MyLayoutManager when its tiles do not fill it. */
    @Test
    public void dashboardOutputRowIsCentred() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        RecyclerView row = main.findViewById(R.id.relayList);
        // 320 px at 160 dpi: seven tiles of 59 px fill the row, so no padding is added.
        assertEquals(0, row.getLayoutManager().getPaddingLeft());

        HashMap<String, RenameObject> names = tinyDB.getRenamedItems();
        for (String key : new String[]{"rel2", "rel3", "pwm2", "ana1", "ana2"})
            names.get(key).setVisible(false);
        // The map from getRenamedItems is edited and written back, and a new MainActivity is then
        // built so the row is laid out from the stored visibility.
        tinyDB.putRenamedItems(names);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        row = main.findViewById(R.id.relayList);
        // Two tiles: a third of half the free space on each side, (160 - 59) / 3 = 34.
        assertEquals(2, row.getChildCount());
        assertEquals(34, row.getLayoutManager().getPaddingLeft());
        assertEquals(34, row.getLayoutManager().getPaddingRight());
        assertEquals(34, row.getChildAt(0).getLeft());
    }
}
