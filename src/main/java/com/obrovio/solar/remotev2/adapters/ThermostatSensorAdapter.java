/*
 * Shows ThermostatSensor items in an AdapterView's selected row (getView, from
 * dropdown_sensor_item_collapsed) and in its drop-down list (getDropDownView through getRowView,
 * from dropdown_sensor_item). Both paths set the sensor's name and show the icon only when the
 * sensor key contains "ex". Otherwise the icon is left INVISIBLE, so it keeps its space. A
 * DropdownViewHolder kept as each row's tag lets recycled rows be refilled without new view
 * lookups.
 */
package com.obrovio.solar.remotev2.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.models.ThermostatSensor;

import java.util.List;

public class ThermostatSensorAdapter extends ArrayAdapter<ThermostatSensor> {
    /**
     * Reassigned from the layout-inflater service on every new inflation and read only right after
     * that.
     */
    LayoutInflater inflater;

    public ThermostatSensorAdapter(Activity context, int resource, int textViewResourceId, List<ThermostatSensor> objects) {
        super(context, resource, textViewResourceId, objects);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ThermostatSensor thermostatSensor = getItem(position);
        DropdownViewHolder holder;

        // With no view to recycle, a collapsed row is inflated with no parent and its views are
        // cached in a new holder; a recycled view must carry this adapter's holder as its tag.
        if(convertView==null) {
            holder = new DropdownViewHolder();
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowview = inflater.inflate(R.layout.dropdown_sensor_item_collapsed, null, false);
            holder.sensorName = rowview.findViewById(R.id.sensorName);
            holder.sensorIcon = rowview.findViewById(R.id.sensorIcon);
            rowview.setTag(holder);
            convertView = rowview;
        } else {
            holder = (DropdownViewHolder) convertView.getTag();
        }
        holder.sensorName.setText(thermostatSensor.getName());
        // A plain, case-sensitive substring test: keys "ex2" or "hex" show the icon, "EX1" does
        // not. getKey must not return null, since contains is called on its result.
        if (thermostatSensor.getKey().contains("ex")) {
            holder.sensorIcon.setVisibility(View.VISIBLE);
        } else {
            holder.sensorIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the expanded layout through getRowView; the parent argument is not
        // used.
        return getRowView(convertView, position);
    }

    private View getRowView(View convertView, int position) {
        final ThermostatSensor thermostatSensor = getItem(position);
        DropdownViewHolder holder;

        // Same recycling rule as getView, but new rows come from dropdown_sensor_item, so
        // drop-down rows and the selected row use different layouts.
        if (convertView == null) {
            holder = new DropdownViewHolder();
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowview = inflater.inflate(R.layout.dropdown_sensor_item, null, false);
            holder.sensorName = rowview.findViewById(R.id.sensorName);
            holder.sensorIcon = rowview.findViewById(R.id.sensorIcon);
            rowview.setTag(holder);
            convertView = rowview;
        } else {
            holder = (DropdownViewHolder) convertView.getTag();
        }
        holder.sensorName.setText(thermostatSensor.getName());
        if (thermostatSensor.getKey().contains("ex")) {
            holder.sensorIcon.setVisibility(View.VISIBLE);
        } else {
            holder.sensorIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the name and icon views of one row so recycled rows skip findViewById.
     */
    private class DropdownViewHolder {
        TextView sensorName;
        ImageView sensorIcon;

    }

}
