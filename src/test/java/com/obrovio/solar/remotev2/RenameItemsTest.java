package com.obrovio.solar.remotev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.obrovio.solar.remotev2.activities.RenameItems;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RenameItemsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Nothing in the app opens the older rename screen, so it is started directly: names go to the
     * item_names list when the screen closes, a switched-off item sets its SHOW_* flag.
     */
    @Test
    public void renamesAndHidesItems() {
        TinyDB tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
        ActivityController<RenameItems> controller = Robolectric.buildActivity(RenameItems.class).setup();
        RenameItems rename = controller.get();
        EditText sensor1 = rename.findViewById(R.id.rename_sensor_1_val);
        EditText tempIn3 = rename.findViewById(R.id.rename_temp_in_3_val);
        assertEquals("Sensor 1", sensor1.getText().toString());
        assertEquals("Temperature in 3", tempIn3.getText().toString());
        assertEquals(17, tinyDB.getListString("item_names").size());

        sensor1.setText("Boiler");
        tempIn3.setText("Attic");
        SwitchCompat showRelay1 = rename.findViewById(R.id.rename_relay_1_visibility_switch);
        assertTrue(showRelay1.isChecked());
        showRelay1.performClick();
        assertTrue(tinyDB.getBoolean(Constants.SHOW_RELAY_1));
        shadowOf(rename).clickMenuItem(R.id.action_done);
        assertTrue(rename.isFinishing());
        controller.pause().stop().destroy();

        List<String> names = tinyDB.getListString("item_names");
        assertEquals("Boiler", names.get(0));
        assertEquals("Attic", names.get(16));
        assertEquals("Relay 1", names.get(9));

        rename = Robolectric.buildActivity(RenameItems.class).setup().get();
        assertEquals("Boiler", ((EditText) rename.findViewById(R.id.rename_sensor_1_val)).getText().toString());
        assertEquals("Attic", ((EditText) rename.findViewById(R.id.rename_temp_in_3_val)).getText().toString());
        assertFalse(((SwitchCompat) rename.findViewById(R.id.rename_relay_1_visibility_switch)).isChecked());
        assertTrue(((SwitchCompat) rename.findViewById(R.id.rename_sensor_1_visibility_switch)).isChecked());
    }
}
