/*
 * Lists the Bluetooth devices found by a scan, using the same row layout as the saved-sensor list
 * with the type label hidden. Tapping a row passes a two-element string array to
 * WirelessSensorConfig.sendNewSensor. The array holds the device address in lower case and a type
 * code. The code is "1" when the shown name contains "Thermocouple" and "0" otherwise, which are
 * the type numbers WirelessSensorAdapter switches on.
 */
package com.obrovio.solar.remotev2.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.activities.WirelessSensorConfig;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.obrovio.solar.remotev2.models.WirelessSensor;

import java.util.List;

public class WirelessSensorScanAdapter extends RecyclerView.Adapter<WirelessSensorScanAdapter.ScanItemViewHolder> {

    private List<BluetoothDevice> btDevices;
    private Context context;
    private String BT_TAG = "bt_scanning";
    private TinyDB tinyDB;
    private List<WirelessSensor> wirelessSensors;

    public WirelessSensorScanAdapter (Context context, List<BluetoothDevice> btDevices) {
        this.btDevices = btDevices;
        this.context = context;
        tinyDB = new TinyDB(context);
        wirelessSensors = tinyDB.getWirelessSensors();
    }
    @NonNull
    @Override
    public ScanItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wireless_sensor_item, parent, false);
        return new ScanItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ScanItemViewHolder holder, int position) {
        BluetoothDevice device = btDevices.get(position);
        holder.itemAddress.setText(device.getAddress());
        // A device that reports no name is shown as "Wireless Sensor". That text has no
        // "Thermocouple", so tapping such a device always sends type "0".
        if (device.getName() == null) holder.itemName.setText("Wireless Sensor");
        else holder.itemName.setText(device.getName());
        // A new listener is set on each bind and replaces the one left by an earlier position on a
        // reused holder. It captures this position's device.
        holder.elementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] sensorParams = new String[2];
                // The address is lowercased before it is sent, so "AA:BB" and "aa:bb" reach
                // sendNewSensor as the same string.
                sensorParams[0] = device.getAddress().toLowerCase();
                // The type is decided from the text shown in the row, not from the device itself.
                // A name of "Thermocouple-01" gives "1", and a row showing "Wireless Sensor" gives
                // "0".
                if (holder.itemName.getText().toString().contains("Thermocouple")) sensorParams[1] = "1";
                else sensorParams[1] = "0";
                WirelessSensorConfig.sendNewSensor(sensorParams);
            }
        });
    }

    @Override
    public int getItemCount() {
        return btDevices.size();
    }

    public static class ScanItemViewHolder extends RecyclerView.ViewHolder {
        TextView itemType;
        TextView itemName, itemAddress;
        ConstraintLayout elementView;
        public ScanItemViewHolder(@NonNull View itemView) {
            super(itemView);
            itemType = itemView.findViewById(R.id.wireless_sensor_type);
            itemName = itemView.findViewById(R.id.wireless_sensor_name);
            itemAddress = itemView.findViewById(R.id.wireless_sensor_address);
            elementView = itemView.findViewById(R.id.wireless_sensor_view);
            // Scan results carry no stored type yet, so the label is removed from the layout for
            // every row.
            itemType.setVisibility(View.GONE);
        }
    }
}
