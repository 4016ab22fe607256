package com.obrovio.solar.remotev2.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.activities.ble.Devices;
import com.obrovio.solar.remotev2.adapters.WirelessSensorAdapter;
import com.obrovio.solar.remotev2.adapters.WirelessSensorScanAdapter;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.obrovio.solar.remotev2.models.WirelessSensor;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored wireless sensors and the devices a Bluetooth scan finds. Tapping a found device
 * adds it to the controller through sendNewSensor.
 */
public class WirelessSensorConfig extends AppCompatActivity {
    // sendNewSensor is static, so it reaches the open screen through this.
    private static WirelessSensorConfig instance;
    TinyDB tinyDB;
    RecyclerView storedSensorsView, foundDevicesView;
    Button btnScan;
    private BluetoothAdapter mBluetoothAdapter;
    private List<BluetoothDevice> foundDevices;
    private WirelessSensorScanAdapter scanAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wireless_sensor_config);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        instance = this;
        tinyDB = new TinyDB(this);
        storedSensorsView = findViewById(R.id.storedSensorsList);
        foundDevicesView = findViewById(R.id.foundDevicesList);
        btnScan = findViewById(R.id.btnScan);

        storedSensorsView.setLayoutManager(new LinearLayoutManager(this));
        showStoredSensors();

        foundDevices = new ArrayList<>();
        scanAdapter = new WirelessSensorScanAdapter(this, foundDevices);
        foundDevicesView.setLayoutManager(new LinearLayoutManager(this));
        foundDevicesView.setAdapter(scanAdapter);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

        btnScan.setOnClickListener(v -> {
            // A new scan starts from an empty list.
            foundDevices.clear();
            scanAdapter.notifyDataSetChanged();
            mBluetoothAdapter.cancelDiscovery();
            mBluetoothAdapter.startDiscovery();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBluetoothAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
        if (instance == this)
            instance = null;
    }

    // A new adapter reads the stored list and the custom names again.
    private void showStoredSensors() {
        storedSensorsView.setAdapter(new WirelessSensorAdapter(this, tinyDB.getWirelessSensors()));
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Discovery can report the same device more than once.
                if (!foundDevices.contains(device)) {
                    foundDevices.add(device);
                    scanAdapter.notifyItemInserted(foundDevices.size() - 1);
                }
            }
        }
    };

    /**
     * Sends "S,<address>,<type>" to the controller, for example "S,aa:bb:cc:dd:ee:ff,0", then stores
     * the sensor as the next position of its type and shows the stored list again.
     */
    public static void sendNewSensor(String[] params) {
        String address = params[0];
        int type = Integer.parseInt(params[1]);
        try {
            Devices.sendConfig("S," + address + "," + type, instance);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<WirelessSensor> sensors = instance.tinyDB.getWirelessSensors();
        // Positions count from 0 within each type.
        int position = 0;
        for (WirelessSensor sensor : sensors) {
            if (sensor.getType() == type)
                position++;
        }
        sensors.add(new WirelessSensor(type, position, address));
        instance.tinyDB.putWirelessSensors(sensors);
        instance.showStoredSensors();
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
