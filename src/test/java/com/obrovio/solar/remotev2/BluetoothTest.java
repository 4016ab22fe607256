package com.obrovio.solar.remotev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.activities.Config;
import com.obrovio.solar.remotev2.activities.ControllerPINSetup;
import com.obrovio.solar.remotev2.activities.MainActivity;
import com.obrovio.solar.remotev2.activities.Termostat;
import com.obrovio.solar.remotev2.activities.WifiConfig;
import com.obrovio.solar.remotev2.activities.WirelessSensorConfig;
import com.obrovio.solar.remotev2.activities.ble.Devices;
import com.obrovio.solar.remotev2.activities.ble.SerialService;
import com.obrovio.solar.remotev2.asyncTasks.SendTextToSign;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.obrovio.solar.remotev2.stubs.ControllerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The controller over Bluetooth, each job from its start on the dashboard, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    static final String ID = "BFX0042";
    static final String NAME = "BFx-Boiler";

    private ControllerStandIn controller;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws IOException {
        TestSupport.reset();
        controller = standIn();
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() throws InterruptedException {
        controller.stop();
    }

    @Test
    public void connectsFromMenuThenDisconnects() {
        ActivityController<Devices> first = connect(main, true);
        assertEquals(ID, new TinyDB(first.get()).getString("socket_id"));
        List<String> lines = controller.getReceivedLines();
        assertEquals("AT+SN", lines.get(0));
        assertTrue(lines.get(1).startsWith("AT+TIME="));
        assertEquals("AT+AST=1", lines.get(2));
        String connectedTo = main.get().getString(R.string.connected_to, NAME);
        assertEquals(connectedTo, ((TextView) first.get().findViewById(R.id.txtConnectedLabel)).getText().toString());
        back(first, main);

        // Opened again later from the dashboard, Devices still shows the link, and its menu ends it.
        shadowOf(main.get()).clickMenuItem(R.id.action_open_device_list);
        Intent next = next(Devices.class);
        main.pause();
        ActivityController<Devices> again = Robolectric.buildActivity(Devices.class, next).setup();
        Devices devices = again.get();
        TextView label = devices.findViewById(R.id.txtConnectedLabel);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(connectedTo, label.getText().toString());
        shadowOf(devices).clickMenuItem(R.id.action_refresh);
        assertFalse(Constants.DEVICE_CONNECTED);
        assertNull(Constants.CONNECTED_DEVICE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, label.getVisibility());

        // Disconnected, the controller's own screens stay closed with a message.
        back(again, main);
        TextView last = null;
        for (int item : new int[]{R.id.action_wifi_setup, R.id.action_pin_setup, R.id.action_wireless_sensor_setup}) {
            // Earlier short messages go after their 1.5 s, so this one shows at once: a queued
            // snackbar is only weakly held by the library and can be lost.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            shadowOf(main.get()).clickMenuItem(item);
            assertNull(shadowOf(main.get()).getNextStartedActivity());
            TextView shown = snackbar(main.get());
            assertNotSame(last, shown);
            assertEquals(main.get().getString(R.string.no_ble_connection), shown.getText().toString());
            last = shown;
        }
    }

    /** Devices follows the controller's link alone, also after a pause and when reopened. */
    @Test
    public void devicesFollowsTheControllersLinkAlone() {
        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        ActivityController<Devices> first = open(main);
        // Another device connects and leaves before any connect: nothing changes.
        acl(first, BluetoothDevice.ACTION_ACL_CONNECTED, phone);
        acl(first, BluetoothDevice.ACTION_ACL_DISCONNECTED, phone);
        assertEquals(View.GONE, first.get().findViewById(R.id.txtConnectedLabel).getVisibility());
        ((ListView) first.get().findViewById(R.id.devicesList)).performItemClick(null, 0, 0);
        assertTrue(TestSupport.waitFor(() -> Constants.DEVICE_CONNECTED));
        back(first, main);

        // Reopened while connected, left and back: the other device leaving keeps the link, the controller's loss shows.
        ActivityController<Devices> again = open(main).pause().resume();
        acl(again, BluetoothDevice.ACTION_ACL_DISCONNECTED, phone);
        assertTrue(Constants.DEVICE_CONNECTED);
        acl(again, BluetoothDevice.ACTION_ACL_DISCONNECTED, Constants.btSocket.getRemoteDevice());
        assertFalse(Constants.DEVICE_CONNECTED);
        assertEquals(View.GONE, again.get().findViewById(R.id.txtConnectedLabel).getVisibility());
    }

    /** Cancelling the connecting dialog lets a later tap try again. */
    @Test
    public void cancelledConnectLetsTheListTryAgain() throws IOException {
        // The controller is out of reach: connect waits on the one socket Robolectric hands out.
        shadowOf(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55").createRfcommSocketToServiceRecord(UUID.randomUUID())).blockConnect();
        ListView list = open(main).get().findViewById(R.id.devicesList);
        list.performItemClick(null, 0, 0);
        Dialog connecting = ShadowDialog.getLatestDialog();
        connecting.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(null, 0, 0);
        assertNotSame(connecting, ShadowDialog.getLatestDialog());
    }

    @Test
    public void dashboardShowsBluetoothFrame() {
        back(connect(main, true), main);
        controller.sendValues("21.5", "40", "-273", "18", "1", "0", "1", "128", "0", "3", "4");
        RecyclerView temps = main.get().findViewById(R.id.tempList);
        assertTrue(TestSupport.waitFor(() -> temps.getAdapter().getItemCount() == 4));
        assertEquals(Arrays.asList("21.5", "40.0", "N/A", "18.0"), texts(temps, R.id.temperatureText));
        RecyclerView relays = main.get().findViewById(R.id.relayList);
        assertEquals(7, relays.getAdapter().getItemCount());
        TextView update = main.get().findViewById(R.id.update_time);
        assertEquals(main.get().getString(R.string.ble_data), update.getText().toString());

        // A frame short of the eleven fields is skipped; the next full one shows.
        controller.sendValues("22", "41", "19", "17", "0");
        controller.sendValues("23", "40", "-273", "18", "1", "0", "1", "128", "0", "3", "4");
        assertTrue(TestSupport.waitFor(() -> texts(temps, R.id.temperatureText).get(0).equals("23.0")));
        // A dashboard first shown while connected (one recreated, say) pauses and stops.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
    }

    @Test
    public void configUploadOverBluetoothIsConfirmed() {
        back(connect(main, true), main);
        shadowOf(main.get()).clickMenuItem(R.id.action_open_configuration);
        Intent next = next(Config.class);
        main.pause();
        Config config = Robolectric.buildActivity(Config.class, next).setup().get();
        int start = controller.getReceivedLines().size();
        shadowOf(config).clickMenuItem(R.id.action_upload_config);
        String sent = config.getString(R.string.config_sent);
        assertTrue(TestSupport.waitFor(() -> snackbar(config) != null && sent.equals(snackbar(config).getText().toString())));
        assertUpload(start, configLines(Constants.workingWeekList.toStringData(config)));
    }

    /** Config read as the link's listener: the controller's OK closes the dialog; a line cut before '=' is no crash. */
    @Test
    public void configReadsControllersAnswer() {
        back(connect(main, false), main);
        shadowOf(main.get()).clickMenuItem(R.id.action_open_configuration);
        Config config = Robolectric.buildActivity(Config.class, next(Config.class)).setup().get();
        shadowOf(config).clickMenuItem(R.id.action_upload_config);
        config.onSerialRead("CONFIG_UPD=OK".getBytes());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(config.getString(R.string.config_sent), snackbar(config).getText().toString());
        config.onSerialRead("CONFIG_UPD".getBytes());
    }

    /** The dashboard's output toggle and the thermostat's button send the same lines by their own code. */
    @Test
    public void outputToggleAndThermostatUploadOverBluetooth() {
        back(connect(main, true), main);
        controller.sendValues("20", "20", "20", "20", "0", "0", "0", "0", "0", "0", "0");
        RecyclerView relays = main.get().findViewById(R.id.relayList);
        assertTrue(TestSupport.waitFor(() -> relays.getAdapter().getItemCount() == 7));
        layOut(relays);
        int start = controller.getReceivedLines().size();
        relays.getChildAt(0).findViewById(R.id.relay_led_bg).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertUpload(start, configLines(Constants.workingWeekList.toStringData(main.get())));

        main.get().findViewById(R.id.fabThermostat).performClick();
        Intent next = next(Termostat.class);
        main.pause();
        Termostat thermostat = Robolectric.buildActivity(Termostat.class, next).setup().get();
        start = controller.getReceivedLines().size();
        thermostat.findViewById(R.id.fab).performClick();
        assertUpload(start, configLines(Constants.workingWeekList.toStringData(thermostat)));
    }

    /** From start on, the stand-in got the stream stop, the time and the lines. */
    private void assertUpload(int start, List<String> expected) {
        assertTrue(TestSupport.waitFor(() -> controller.getReceivedLines().size() >= start + 2 + expected.size()));
        List<String> lines = controller.getReceivedLines();
        assertEquals("AT+AST=0", lines.get(start));
        assertTrue(lines.get(start + 1).startsWith("AT+TIME="));
        assertEquals(expected, lines.subList(start + 2, start + 2 + expected.size()));
    }

    @Test
    public void wifiCredentialsReachController() {
        back(connect(main, true), main);
        shadowOf(main.get()).clickMenuItem(R.id.action_wifi_setup);
        Intent next = next(WifiConfig.class);
        main.pause();
        WifiConfig wifi = Robolectric.buildActivity(WifiConfig.class, next).setup().get();
        ((EditText) wifi.findViewById(R.id.editSsid)).setText("Home");
        ((EditText) wifi.findViewById(R.id.editPass)).setText("secret");
        wifi.findViewById(R.id.btnSaveWifi).performClick();
        assertTrue(TestSupport.waitFor(() -> controller.getReceivedLines().contains("W,Home,secret")));
        // "No password" sends the blank mark instead of an empty password.
        ((CheckBox) wifi.findViewById(R.id.wifiNoPass)).setChecked(true);
        wifi.findViewById(R.id.btnSaveWifi).performClick();
        assertTrue(TestSupport.waitFor(() -> controller.getReceivedLines().contains("W,Home,\u2800")));
        List<String> lines = controller.getReceivedLines();
        assertTrue(lines.get(lines.indexOf("W,Home,secret") - 1).startsWith("AT+TIME="));

        // Afterwards the link is closed and the confirmation shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(Constants.DEVICE_CONNECTED);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Left within two seconds of the upload, the screen shows no confirmation; the link still closes. */
    @Test
    public void wifiScreenLeftBeforeConfirmation() {
        back(connect(main, true), main);
        shadowOf(main.get()).clickMenuItem(R.id.action_wifi_setup);
        WifiConfig wifi = Robolectric.buildActivity(WifiConfig.class, next(WifiConfig.class)).setup().get();
        ((EditText) wifi.findViewById(R.id.editSsid)).setText("Home");
        wifi.findViewById(R.id.btnSaveWifi).performClick();
        assertTrue(TestSupport.waitFor(() -> controller.getReceivedLines().contains("W,Home,")));
        wifi.onBackPressed();
        assertTrue(TestSupport.waitFor(() -> idled() && !Constants.DEVICE_CONNECTED));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The link lost before a send: the PIN and WiFi screens say so, and confirm or close nothing. */
    @Test
    public void lostLinkIsReported() throws Exception {
        back(connect(main, false), main);
        shadowOf(main.get()).clickMenuItem(R.id.action_pin_setup);
        ControllerPINSetup pin = Robolectric.buildActivity(ControllerPINSetup.class, next(ControllerPINSetup.class)).setup().get();
        shadowOf(main.get()).clickMenuItem(R.id.action_wifi_setup);
        WifiConfig wifi = Robolectric.buildActivity(WifiConfig.class, next(WifiConfig.class)).setup().get();
        controller.stop();
        String lost = pin.getString(R.string.no_ble_connection);
        ((EditText) pin.findViewById(R.id.editPIN)).setText("123456");
        ((EditText) pin.findViewById(R.id.editRetypePIN)).setText("123456");
        pin.findViewById(R.id.btnCnahgePIN).performClick();
        assertTrue(TestSupport.waitFor(() -> lost.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, pin.findViewById(R.id.progressBarWifi).getVisibility());
        ((EditText) wifi.findViewById(R.id.editSsid)).setText("Home");
        wifi.findViewById(R.id.btnSaveWifi).performClick();
        assertTrue(TestSupport.waitFor(() -> lost.equals(TestSupport.snackbar(wifi))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Constants.DEVICE_CONNECTED);
    }

    @Test
    public void pinIsStoredOnlyAfterControllerConfirms() throws Exception {
        // Devices starts the service, which is held back here so the reply waits in the stream.
        back(connect(main, false), main);
        shadowOf(main.get()).clickMenuItem(R.id.action_pin_setup);
        Intent next = next(ControllerPINSetup.class);
        main.pause();
        ActivityController<ControllerPINSetup> screen = Robolectric.buildActivity(ControllerPINSetup.class, next).setup();
        ControllerPINSetup pin = screen.get();
        TinyDB tinyDB = new TinyDB(pin);
        EditText newPin = pin.findViewById(R.id.editPIN);
        EditText retype = pin.findViewById(R.id.editRetypePIN);

        newPin.setText("123456");
        retype.setText("654321");
        pin.findViewById(R.id.btnCnahgePIN).performClick();
        assertEquals(pin.getString(R.string.pins_dont_match), ShadowToast.getTextOfLatestToast());
        assertEquals("", newPin.getText().toString());

        newPin.setText("123456");
        retype.setText("123456");
        pin.findViewById(R.id.btnCnahgePIN).performClick();
        assertTrue(TestSupport.waitFor(() -> controller.getReceivedLines().contains("*,123456")));
        assertFalse(controller.getReceivedLines().contains("*,654321"));
        // The stand-in has answered, but nothing reads its answer yet.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", tinyDB.getString("controller_pin"));

        // The screen went off and on meanwhile.
        screen.pause().resume();
        startService();
        assertTrue(TestSupport.waitFor(() -> "123456".equals(tinyDB.getString("controller_pin"))));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scannedSensorReachesController() {
        back(connect(main, true), main);
        shadowOf(main.get()).clickMenuItem(R.id.action_wireless_sensor_setup);
        Intent next = next(WirelessSensorConfig.class);
        main.pause();
        WirelessSensorConfig screen = Robolectric.buildActivity(WirelessSensorConfig.class, next).setup().get();
        BluetoothDevice sensor = ShadowBluetoothDevice.newInstance("C0:FF:EE:00:00:01");
        shadowOf(sensor).setName("Thermocouple 1");
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, sensor));
        RecyclerView found = screen.findViewById(R.id.foundDevicesList);
        assertTrue(TestSupport.waitFor(() -> found.getAdapter().getItemCount() == 1));
        layOut(found);
        found.getChildAt(0).performClick();
        assertTrue(TestSupport.waitFor(() -> controller.getReceivedLines().contains("S,c0:ff:ee:00:00:01,1")));
    }

    /** SendTextToSign has no caller in the app; a caller runs it on the open link, no service reading. */
    @Test
    public void sendTextToSignIsTrueOnControllersOk() throws Exception {
        assertFalse(new SendTextToSign().execute("1200#5").get(10, TimeUnit.SECONDS));
        connect(main, false);
        assertTrue(new SendTextToSign().execute("1200;1300#5;6").get(10, TimeUnit.SECONDS));
        List<String> lines = controller.getReceivedLines();
        int start = lines.indexOf("AT+AST=0");
        assertTrue(lines.get(start + 1).startsWith("AT+TIME="));
        assertEquals(Arrays.asList("R,1200", "R,1300", "P,5", "P,6"), lines.subList(start + 2, lines.size()));
    }

    // Helpers shared with SerialServiceTest.

    /** A bonded controller named "BFx…" beside another device; the stand-in answers behind its socket. */
    static ControllerStandIn standIn() throws IOException {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(NAME);
        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(phone).setName("Phone");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(device, phone)));
        return new ControllerStandIn(device, ID);
    }

    /**
     * Connects as a user does: the dashboard's menu opens Devices, which lists the controller alone;
     * a tap connects. serve starts the service Devices asked for. Devices stays in front.
     */
    static ActivityController<Devices> connect(ActivityController<MainActivity> main, boolean serve) {
        ActivityController<Devices> devices = open(main);
        ListView list = devices.get().findViewById(R.id.devicesList);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertTrue(TestSupport.waitFor(() -> Constants.DEVICE_CONNECTED));
        if (serve)
            startService();
        return devices;
    }

    /** Lets a second of the main looper's time pass. */
    private static boolean idled() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return true;
    }

    /** The dashboard's menu opens Devices, which comes to the front. */
    static ActivityController<Devices> open(ActivityController<MainActivity> main) {
        shadowOf(main.get()).clickMenuItem(R.id.action_open_device_list);
        Intent next = next(Devices.class);
        main.pause();
        return Robolectric.buildActivity(Devices.class, next).setup();
    }

    /** Another device's or the controller's link comes up or goes, as the system tells it. */
    private static void acl(ActivityController<Devices> devices, String action, BluetoothDevice device) {
        devices.get().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the service Devices started, as Android would. */
    static SerialService startService() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SerialService.class.getName(), service.getComponent().getClassName());
        return Robolectric.buildService(SerialService.class, service).create().startCommand(0, 0).get();
    }

    /** Leaves Devices for the dashboard. */
    static void back(ActivityController<Devices> devices, ActivityController<MainActivity> main) {
        devices.pause();
        main.resume();
    }

    /** The started activity of the class; empties the record (the dashboard may have opened Settings). */
    static Intent next(Class<?> cls) {
        Intent intent, found = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName()))
                found = intent;
        }
        assertNotNull(cls.getSimpleName() + " not started", found);
        return found;
    }

    /** The newest snackbar's text view in the activity, or null. */
    static TextView snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.snackbarView(activity);
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static List<String> texts(RecyclerView list, int id) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /** The R/P/A lines of the "relays#pwms#analogs" form of a week list. */
    private static List<String> configLines(String data) {
        String[] parts = data.split("#");
        String[] kinds = {"R,", "P,", "A,"};
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            for (String d : parts[i].split(";"))
                lines.add(kinds[i] + d);
        }
        return lines;
    }
}
