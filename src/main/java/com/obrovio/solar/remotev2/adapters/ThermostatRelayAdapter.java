/*
 * Shows ThermostatRelay items in an AdapterView's selected row (getView) and its drop-down list
 * (getDropDownView, which hands off to getRowView). Each row shows only the relay's name, and the
 * icon view is set INVISIBLE, so it keeps its layout space but draws nothing. Rows cache their
 * TextView and ImageView in a DropdownViewHolder stored as the view's tag, so a recycled row is
 * refilled without looking its views up again.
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
import com.obrovio.solar.remotev2.models.ThermostatRelay;

import java.util.List;

public class ThermostatRelayAdapter extends ArrayAdapter<ThermostatRelay> {
    /**
     * Fetched from the context's layout-inflater service each time a new row is inflated; no
     * method reads it before assigning it.
     */
    private LayoutInflater inflater;

    public ThermostatRelayAdapter(Activity context, int resource, int textViewResourceId, List<ThermostatRelay> objects) {
        // The list is held by ArrayAdapter, and every row method reads its item through
        // getItem(position).
        super(context, resource, textViewResourceId, objects);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ThermostatRelay thermostatRelay = getItem(position);
        DropdownViewHolder holder;

        // A null convertView means there is no row to recycle, so one is inflated with no parent;
        // a non-null one must have come from this adapter, since its tag is cast to
        // DropdownViewHolder.
        if(convertView==null) {
            holder = new DropdownViewHolder();
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowview = inflater.inflate(R.layout.dropdown_sensor_item_collapsed, null, false);
            holder.relayName = rowview.findViewById(R.id.sensorName);
            holder.relayIcon = rowview.findViewById(R.id.sensorIcon);
            rowview.setTag(holder);
            convertView = rowview;
        } else {
            holder = (DropdownViewHolder) convertView.getTag();
        }
        holder.relayName.setText(thermostatRelay.getName());
        // INVISIBLE rather than GONE keeps the icon's space in the row layout.
        holder.relayIcon.setVisibility(View.INVISIBLE);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final ThermostatRelay thermostatRelay = getItem(position);
        DropdownViewHolder holder;

        if(convertView==null) {
            holder = new DropdownViewHolder();
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowview = inflater.inflate(R.layout.dropdown_sensor_item_collapsed, null, false);
            holder.relayName = rowview.findViewById(R.id.sensorName);
            holder.relayIcon = rowview.findViewById(R.id.sensorIcon);
            rowview.setTag(holder);
        } else {
            holder = (DropdownViewHolder) convertView.getTag();
        }
        holder.relayName.setText(thermostatRelay.getName());
        holder.relayIcon.setVisibility(View.INVISIBLE);
        // The view returned is the one getRowView produces: with a null convertView it inflates
        // its own row from dropdown_sensor_item, and with a recycled one it sets the name and icon
        // on that view's holder again.
        return getRowView(convertView, position);
    }

    private View getRowView(View convertView, int position) {
        final ThermostatRelay thermostatRelay = getItem(position);
        DropdownViewHolder holder;

        if (convertView == null) {
            holder = new DropdownViewHolder();
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowview = inflater.inflate(R.layout.dropdown_sensor_item, null, false);
            holder.relayName = rowview.findViewById(R.id.sensorName);
            holder.relayIcon = rowview.findViewById(R.id.sensorIcon);
            rowview.setTag(holder);
            convertView = rowview;
        } else {
            holder = (DropdownViewHolder) convertView.getTag();
        }
        holder.relayName.setText(thermostatRelay.getName());
        holder.relayIcon.setVisibility(View.INVISIBLE);
        return convertView;
    }

    /**
     * Holds the two child views found by id; it is attached with setTag when a row is inflated and
     * read back with getTag when the row is recycled.
     */
    private class DropdownViewHolder {
        TextView relayName;
        ImageView relayIcon;

    }

}
