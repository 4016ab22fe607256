/*
 * Runs two Robolectric checks on a fresh state for each test. The first builds the dashboard,
 * opens the thermostat with the intent the dashboard's button actually fires, and then builds each
 * remaining screen from a plain intent, checking that a window exists. The second opens About from
 * the menu and checks the dialog's message and title.
 */
package com.obrovio.solar.remotev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obrovio.solar.remotev2.activities.Config;
import com.obrovio.solar.remotev2.activities.ControllerPINSetup;
import com.obrovio.solar.remotev2.activities.MainActivity;
import com.obrovio.solar.remotev2.activities.RenameItems;
import com.obrovio.solar.remotev2.activities.RenameItems2;
import com.obrovio.solar.remotev2.activities.SettingsActivity;
import com.obrovio.solar.remotev2.activities.Termostat;
import com.obrovio.solar.remotev2.activities.ThermostatSettings;
import com.obrovio.solar.remotev2.activities.WifiConfig;
import com.obrovio.solar.remotev2.activities.WirelessSensorConfig;
import com.obrovio.solar.remotev2.activities.ble.Devices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Every screen of the manifest opens after the dashboard has run once (it seeds the names). */
    @Test
    public void everyActivityOpens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The thermostat reads the extras that the dashboard's button gives it.
        main.findViewById(R.id.fabThermostat).performClick();
        // The intent fired by the click is reused, so Termostat receives exactly the extras the
        // dashboard put on it.
        Intent thermostat = shadowOf(main).getNextStartedActivity();
        assertNotNull(Robolectric.buildActivity(Termostat.class, thermostat).setup().get());
        // These nine screens get a bare intent with no extras.
        Class<?>[] screens = {SettingsActivity.class, Devices.class, Config.class,
                ThermostatSettings.class, WifiConfig.class, WirelessSensorConfig.class,
                ControllerPINSetup.class, RenameItems.class, RenameItems2.class};
        for (Class<?> screen : screens) {
            // The cast is needed because buildActivity needs an Activity class, while the array
            // holds Class<?>.
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen,
                    new Intent(main, screen)).setup().get();
            // The screen's simple name is the assertion message, so a failure names the screen
            // that did not open.
            assertNotNull(screen.getSimpleName(), activity.getWindow().getDecorView());
        }
    }

    @Test
    public void aboutShowsNameAndVersion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        // The version is compared as a literal, so a version change must be made here too.
        assertEquals("Version 1.5.1", message.getText().toString());
        TextView title = dialog.findViewById(R.id.alertTitle);
        // The title is compared with the app_name resource, so renaming the app needs no change
        // here.
        assertEquals(main.getString(R.string.app_name), title.getText().toString());
    }
}
