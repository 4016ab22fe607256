/*
 * Shows the saved wireless sensors as rows of the wireless_sensor_item layout, each with a type
 * label, a display name and the sensor address. Display names come from a map read once from
 * TinyDB's renamed items when the adapter is built, so a rename made later appears only in a new
 * adapter. Sensor type 0 looks its name up under a "temp_ext" key built from its position, and
 * type 1 always uses "exhaust1".
 */
package com.obrovio.solar.remotev2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.models.RenameObject;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.obrovio.solar.remotev2.models.WirelessSensor;

import java.util.HashMap;
import java.util.List;

public class WirelessSensorAdapter extends RecyclerView.Adapter<WirelessSensorAdapter.WirelessSensorViewHolder> {

    private Context context;
    private List<WirelessSensor> wirelessSensors;
    private TinyDB tinyDB;
    /**
     * Snapshot of the renamed items taken in the constructor. onBindViewHolder only reads it and
     * never reloads it.
     */
    private HashMap<String, RenameObject> customNames;

    public WirelessSensorAdapter(Context context, List<WirelessSensor> wirelessSensors) {
        this.context = context;
        tinyDB = new TinyDB(context);
        customNames = tinyDB.getRenamedItems();
        this.wirelessSensors = wirelessSensors;
    }

    @NonNull
    @Override
    public WirelessSensorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wireless_sensor_item, parent, false);
        return new WirelessSensorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WirelessSensorViewHolder holder, int position) {
        WirelessSensor sensor = wirelessSensors.get(position);
        // A type other than 0 or 1 matches no case, so neither the type label nor the name is
        // written for that row.
        switch (sensor.getType()) {
            // Ruuvi sensor
            case 0:
                holder.sensorType.setText(context.getResources().getString(R.string.ruuvi));
                // The stored position is zero-based but the name keys start at 1. A sensor at
                // position 0 reads "temp_ext1", and one at position 2 reads "temp_ext3".
                int index = sensor.getPosition()+1;
                String key = "temp_ext"+index;
                holder.sensorName.setText(customNames.get(key).getName());
                break;
            // Thermocouple sensor
            case 1:
                holder.sensorType.setText(R.string.thermocouple);
                holder.sensorName.setText(customNames.get("exhaust1").getName());
                break;
        }
        // The address is written for every sensor, whatever its type.
        holder.sensorAddress.setText(sensor.getSensorAddress());
    }

    @Override
    public int getItemCount() {
        return wirelessSensors.size();
    }

    /**
     * Looks up the three text views once for each inflated row, so a rebind only sets their text.
     */
    public static class WirelessSensorViewHolder extends RecyclerView.ViewHolder {
        private TextView sensorType;
        private TextView sensorName;
        private TextView sensorAddress;
        public WirelessSensorViewHolder(@NonNull View itemView) {
            super(itemView);
            sensorType = itemView.findViewById(R.id.wireless_sensor_type);
            sensorName = itemView.findViewById(R.id.wireless_sensor_name);
            sensorAddress = itemView.findViewById(R.id.wireless_sensor_address);
        }
    }
}
