/*
 * Shows temperature readings as rows, each with a name, a reading drawn in an asset typeface and a
 * colour picked by row position, a wireless icon for some keys, and a hide button. The list passed
 * in is kept by reference and shortened in place when a row is hidden. Hiding also rewrites that
 * item's visible flag in the name map that TinyDB stores. The constructor loads that map once, and
 * every hide click reads it again before writing.
 */
package com.obrovio.solar.remotev2.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.models.RenameObject;
import com.obrovio.solar.remotev2.models.TemperatureObjectNew;
import com.obrovio.solar.remotev2.models.TinyDB;

import java.util.HashMap;
import java.util.List;

public class InfoTempAdapterNew extends RecyclerView.Adapter<InfoTempAdapterNew.InfoTempViewHolder> {

    private List<TemperatureObjectNew> temperatureObjects;
    private Context context;
    private HashMap<String, RenameObject> customNames;
    private TinyDB tinyDB;

    public static class InfoTempViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView hideGauge;
        TextView temperature;
        RelativeLayout gaugeView;
        ImageView wirelessSensorIcon;


        public InfoTempViewHolder(View itemView) {
            super(itemView);
               name = itemView.findViewById(R.id.name);
               hideGauge = itemView.findViewById(R.id.hideGauge);
               temperature = itemView.findViewById(R.id.temperatureText);
               wirelessSensorIcon = itemView.findViewById(R.id.wirelessIcon);
               gaugeView = itemView.findViewById(R.id.gaugeView);
               // Starts hidden; each bind then sets the icon from the row's key.
               wirelessSensorIcon.setVisibility(View.INVISIBLE);

        }
    }

    public InfoTempAdapterNew(List<TemperatureObjectNew> temperatureObjects, Context context) {
        this.temperatureObjects = temperatureObjects;
        this.context = context;
        tinyDB = new TinyDB(context);

        customNames = tinyDB.getRenamedItems();

    }



    @Override
    public InfoTempViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_temp_item_led, parent, false);
        return new InfoTempViewHolder(v);
    }

    @Override
    public void onBindViewHolder(InfoTempViewHolder holder, final int position) {
        final TemperatureObjectNew temperatureObject = temperatureObjects.get(position);
        // A plain substring test: any key containing "ex" anywhere shows the icon.
        if (temperatureObject.getKey().contains("ex")){
            holder.wirelessSensorIcon.setVisibility(View.VISIBLE);
        } else {
            holder.wirelessSensorIcon.setVisibility(View.INVISIBLE);
        }

        holder.name.setText(temperatureObject.getName());
        // The typeface is built from assets again on every bind, not cached on the holder.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "font/quartz.ttf");
        holder.temperature.setTypeface(myTypeface);

        // Colours cycle yellow, blue, red down the list, e.g. position 4 gives 4 % 3 = 1, so blue.
        switch (position % 3){
            case 0:
                holder.temperature.setTextColor(context.getResources().getColor(R.color.textYellow,null));
                break;
            case 1:
                holder.temperature.setTextColor(context.getResources().getColor(R.color.textBlue, null));
                break;
            case 2:
                holder.temperature.setTextColor(context.getResources().getColor(R.color.textRed, null));
                break;
        }

        String temp = temperatureObject.getValue();
        // Only the exact string "-273" becomes "N/A"; a value such as "-273.0" fails the equals
        // test and is shown as it is.
        if (temp.equals("-273")){
            holder.temperature.setText("N/A");
        } else {
            // Whole numbers get one decimal so every reading has the same shape, e.g. "21" is
            // shown as "21.0" and "21.5" is left as it is.
            if (temp.contains(".")){
                holder.temperature.setText(temp);
            }else {
                holder.temperature.setText(temp + ".0");
            }
        }
        holder.hideGauge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts from the stored map rather than the copy taken in the constructor, so the
                // write below is based on what storage currently holds.
                customNames = tinyDB.getRenamedItems();
                String tag = temperatureObject.getKey();
                RenameObject renameObject = customNames.get(tag);
                renameObject.setVisible(false);
                customNames.remove(tag);
                customNames.put(tag, renameObject);
                tinyDB.putRenamedItems(customNames);
                // Removes by the position captured at bind time; notifyDataSetChanged rebinds
                // every row so each listener captures its new position before the next click.
                temperatureObjects.remove(position);
                notifyDataSetChanged();
            }
        });

    }



    @Override
    public int getItemCount() {
        return temperatureObjects.size();
    }
    @Override
    public long getItemId(int position) {
        // The id is just the position, so it moves with the row after a removal.
        return position;
    }

    /**
     * Each position is its own view type, so a holder is reused only at its position. A hidden row
     * or a new payload can still put another reading there, so each bind sets the icon again.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
