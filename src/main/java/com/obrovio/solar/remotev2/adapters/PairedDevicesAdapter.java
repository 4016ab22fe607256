/*
 * A list adapter that shows each Bluetooth device in the given list by name and hardware address.
 * The list is held by reference, so callers change it and then call notifyDataSetChanged to
 * refresh.
 */
package com.obrovio.solar.remotev2.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrovio.solar.remotev2.R;

import java.util.List;

public class PairedDevicesAdapter extends BaseAdapter {

    Context context;
    List<BluetoothDevice> btDevices;

    public PairedDevicesAdapter(List<BluetoothDevice> data, Context ctx) {

        btDevices = data;
        context = ctx;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return btDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return btDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the index, so it is not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BluetoothDevice device = (BluetoothDevice) getItem(i);
        // A recycled row is reused as it is, and the layout is inflated only when there is none.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.list_item_new, viewGroup, false);
        }

        TextView nameTxt = view.findViewById(R.id.txtDeviceName);
        TextView macTxt = view.findViewById(R.id.txtDeviceAddress);

        nameTxt.setText(device.getName());
        macTxt.setText(device.getAddress());

        return view;
    }
}
