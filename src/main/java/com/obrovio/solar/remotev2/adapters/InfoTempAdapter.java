/*
 * Shows one gauge card per temperature reading, with a name, an animated dial and a button to hide
 * the card. Binding takes the label from the reading's own name or from a default name chosen by
 * its tag, and sets the dial range from the tag. When the reading is -273, the dial is swapped for
 * a not-available label. Hiding stores true in TinyDB under the tag's Constants key, removes the
 * item from the list passed to the constructor and redraws every card.
 */
package com.obrovio.solar.remotev2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.TemperatureObject;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.github.anastr.speedviewlib.SpeedView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InfoTempAdapter extends RecyclerView.Adapter<InfoTempAdapter.InfoTempViewHolder> {

    private List<TemperatureObject> temperatureObjects;
    /**
     * Renamed labels kept in TinyDB under "item_names".
     */
    private ArrayList<String> renamedItems;
    private Context context;
    private TinyDB tinyDB;

    public InfoTempAdapter(List<TemperatureObject> temperatureObjects, Context context) {
        this.temperatureObjects = temperatureObjects;
        this.context = context;
        this.tinyDB = new TinyDB(context);



        // On first use the stored list is empty, so it is seeded with the default gauge names and
        // written back, leaving a full list for later reads.
        renamedItems = tinyDB.getListString("item_names");

        if (renamedItems.isEmpty()) {
            context.getResources().getStringArray(R.array.gauge_default_names);
            renamedItems = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.gauge_default_names)));
            tinyDB.putListString("item_names", renamedItems);
        }
    }


    @NonNull
    @Override
    public InfoTempViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_temp_item, parent, false);
        return new InfoTempViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull InfoTempViewHolder holder, int position) {

        TemperatureObject temperatureObject = temperatureObjects.get(position);

        // Unnamed sensors take the default name at the index equal to their tag; exhaust (10),
        // temp in 2 (11) and temp out 2 (12) sit in the rename screen's slots 8, 6 and 7.
        if (temperatureObject.getName().isEmpty()) {
            switch (temperatureObject.getTag()) {
                case 10:
                    holder.name.setText(context.getResources().getTextArray(R.array.gauge_default_names)[8]);
                    break;
                case 11:
                    holder.name.setText(context.getResources().getTextArray(R.array.gauge_default_names)[6]);
                    break;
                case 12:
                    holder.name.setText(context.getResources().getTextArray(R.array.gauge_default_names)[7]);
                    break;
                default:
                    // Tags without a special case index the default names directly, so a tag past
                    // the array's end throws ArrayIndexOutOfBoundsException.
                    holder.name.setText(context.getResources().getTextArray(R.array.gauge_default_names)[temperatureObject.getTag()]);
                    break;
            }
        } else {
            holder.name.setText(temperatureObject.getName());
        }


        // The value string must parse as a float; the needle animates to it over 1000 ms.
        holder.tempView.speedTo(Float.valueOf(temperatureObject.getValue()), 1000);
        holder.tempView.setVisibility(View.VISIBLE);

        // -273 marks a sensor that is not connected
        if (temperatureObject.getValue().equals("-273")) {
            holder.gaugeView.setVisibility(View.GONE);
            holder.notAvailable.setVisibility(View.VISIBLE);

        } else {
            holder.gaugeView.setVisibility(View.VISIBLE);
            holder.notAvailable.setVisibility(View.GONE);

            // Dial range depends on the tag, and the section percents mark where the low and
            // medium sections end. Tags 5 and 12 span -50 to 50, so 60% and 90% end the sections
            // at 10 and 40. Tag 10 spans 0 to 500, ending them at 150 and 300. Other tags span 0
            // to 100, ending them at 20 and 80.
            switch (temperatureObject.getTag()) {
                case 5:
                case 12:
                    holder.tempView.setMinSpeed(-50);
                    holder.tempView.setMaxSpeed(50);
                    holder.tempView.setLowSpeedPercent(60);
                    holder.tempView.setMediumSpeedPercent(90);
                    break;
                case 10:
                    holder.tempView.setMinSpeed(0);
                    holder.tempView.setMaxSpeed(500);
                    holder.tempView.setLowSpeedPercent(30);
                    holder.tempView.setMediumSpeedPercent(60);
                    break;
                default:
                    holder.tempView.setMinSpeed(0);
                    holder.tempView.setMaxSpeed(100);
                    holder.tempView.setLowSpeedPercent(20);
                    holder.tempView.setMediumSpeedPercent(80);
                    break;

            }


        }

        // The listener captures the bind-time position. notifyDataSetChanged after each removal
        // rebinds every card, so the captured positions match the shortened list on the next tap.
        holder.hideGauge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tags 0 to 3 use SHOW_SENSOR_1 to SHOW_SENSOR_4, 4 and 5 use SHOW_TEMP_IN and
                // SHOW_TEMP_OUT, and 10, 11 and 12 use SHOW_TEMP_EXAUST, SHOW_TEMP_IN_2 and
                // SHOW_TEMP_OUT_2. Any other tag removes nothing but still triggers a redraw.
                switch (temperatureObject.getTag()) {
                    case 0:
                        tinyDB.putBoolean(Constants.SHOW_SENSOR_1, true);
                        temperatureObjects.remove(position);
                        break;
                    case 1:
                        tinyDB.putBoolean(Constants.SHOW_SENSOR_2, true);
                        temperatureObjects.remove(position);
                        break;
                    case 2:
                        tinyDB.putBoolean(Constants.SHOW_SENSOR_3, true);
                        temperatureObjects.remove(position);
                        break;
                    case 3:
                        tinyDB.putBoolean(Constants.SHOW_SENSOR_4, true);
                        temperatureObjects.remove(position);
                        break;
                    case 4:
                        tinyDB.putBoolean(Constants.SHOW_TEMP_IN, true);
                        temperatureObjects.remove(position);
                        break;
                    case 5:
                        tinyDB.putBoolean(Constants.SHOW_TEMP_OUT, true);
                        temperatureObjects.remove(position);
                        break;
                    case 10:
                        tinyDB.putBoolean(Constants.SHOW_TEMP_EXAUST, true);
                        temperatureObjects.remove(position);
                        break;
                    case 12:
                        tinyDB.putBoolean(Constants.SHOW_TEMP_OUT_2, true);
                        temperatureObjects.remove(position);
                        break;
                    case 11:
                        tinyDB.putBoolean(Constants.SHOW_TEMP_IN_2, true);
                        temperatureObjects.remove(position);
                        break;
                }

                notifyDataSetChanged();

            }

        });

    }


    @Override
    public int getItemCount() {
        return temperatureObjects.size();
    }

    /**
     * Ids equal positions, so after a removal every later card takes a new id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One view type per position means a holder is reused only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Caches the card's label, dial, hide button, not-available text and dial container.
     */
    public static class InfoTempViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        SpeedView tempView;
        ImageView hideGauge;
        TextView notAvailable;
        RelativeLayout gaugeView;

        public InfoTempViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            tempView = itemView.findViewById(R.id.tempGauge);
            hideGauge = itemView.findViewById(R.id.hideGauge);
            notAvailable = itemView.findViewById(R.id.sensorNotAvailable);
            gaugeView = itemView.findViewById(R.id.gaugeView);
        }
    }
}
