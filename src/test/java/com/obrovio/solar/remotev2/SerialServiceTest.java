package com.obrovio.solar.remotev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.obrovio.solar.remotev2.activities.MainActivity;
import com.obrovio.solar.remotev2.activities.ble.Devices;
import com.obrovio.solar.remotev2.activities.ble.SerialService;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.stubs.ControllerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** SerialService's routing of the controller's lines, and the ways a connection ends. */
@RunWith(RobolectricTestRunner.class)
public class SerialServiceTest {

    @Before
    public void setUp() {
        // Constants keeps its statics across tests in one JVM, so a socket or a connected flag
        // left by an earlier test would otherwise leak into this one.
        TestSupport.reset();
    }

    @Test
    public void linesAreBroadcastByKind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Filled as broadcasts are delivered on the main looper, which waitFor idles between its
        // checks.
        List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        // Only these three actions are counted, so a line routed under any other action would keep
        // the count below four and fail the wait.
        IntentFilter filter = new IntentFilter("CONFIG_UPD");
        filter.addAction("controller.pin.changed");
        filter.addAction("com.obrovio.controller.data");
        app.registerReceiver(receiver, filter);

        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The UUID is the standard Serial Port Profile UUID; the socket is stored in Constants
        // before the service starts, because it is the socket the test feeds.
        Constants.btSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The test thread writes as the controller and stays alive while the service reads.
        PipedOutputStream controller = shadowOf(Constants.btSocket).getInputStreamFeeder();
        // Flags 0 and start id 0; the service is created and started directly, without an
        // activity.
        Robolectric.buildService(SerialService.class).create().startCommand(0, 0);
        // The answer to AT+AST=0 comes without a newline, in front of the next line.
        controller.write("CONFIG_UPD=OK\nCHANGED_PIN\nVAL=21.5,40\nAST=0CONFIG_UPD=ERR\n".getBytes(StandardCharsets.UTF_8));
        controller.flush();
        // Four broadcasts are expected, one for each line in the bytes: "CONFIG_UPD=OK",
        // "CHANGED_PIN", "VAL=21.5,40" and "AST=0CONFIG_UPD=ERR".
        assertTrue(TestSupport.waitFor(() -> received.size() == 4));

        // The part after '=' travels in the RESULT extra, so "CONFIG_UPD=OK" arrives as action
        // CONFIG_UPD with RESULT "OK".
        assertEquals("CONFIG_UPD", received.get(0).getAction());
        assertEquals("OK", received.get(0).getStringExtra("RESULT"));
        assertEquals("controller.pin.changed", received.get(1).getAction());
        assertEquals("CHANGED_PIN", received.get(1).getStringExtra("controller.pin.changed"));
        assertEquals("com.obrovio.controller.data", received.get(2).getAction());
        // A data line keeps its whole text, "VAL=" included, and is passed as bytes rather than as
        // a string.
        assertEquals("VAL=21.5,40", new String(received.get(2).getByteArrayExtra("data"), StandardCharsets.UTF_8));
        // The fourth line arrives without its "AST=0" prefix and is routed like a plain CONFIG_UPD
        // answer.
        assertEquals("CONFIG_UPD", received.get(3).getAction());
        assertEquals("ERR", received.get(3).getStringExtra("RESULT"));
    }

    /** The link is lost (the controller's stream ends): the running service clears the connection. */
    @Test
    public void readErrorClearsConnection() throws Exception {
        ControllerStandIn controller = BluetoothTest.standIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        BluetoothTest.connect(main, false);
        SerialService service = BluetoothTest.startService();
        assertTrue(Constants.DEVICE_CONNECTED);
        controller.stop();
        assertTrue(TestSupport.waitFor(() -> !Constants.DEVICE_CONNECTED));
        assertNull(Constants.CONNECTED_DEVICE);
        // After clearing the connection, the service also stops itself.
        assertTrue(TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf()));
    }

    /** Android reports the link gone while Devices is open: the socket is closed, the screen shows it. */
    @Test
    public void aclDisconnectClosesConnection() throws Exception {
        ControllerStandIn controller = BluetoothTest.standIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Devices devices = BluetoothTest.connect(main, true).get();
        BluetoothDevice device = Constants.CONNECTED_DEVICE;
        // The broadcast is sent from the Devices activity, which is open at this point, and it
        // names the connected device.
        devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertTrue(TestSupport.waitFor(() -> !Constants.DEVICE_CONNECTED));
        assertNull(Constants.CONNECTED_DEVICE);
        assertFalse(Constants.btSocket.isConnected());
        // The connected label on the Devices screen is hidden once the link is gone.
        assertEquals(View.GONE, devices.findViewById(R.id.txtConnectedLabel).getVisibility());
        controller.stop();
    }
}
