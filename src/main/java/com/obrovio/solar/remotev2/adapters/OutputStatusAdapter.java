/*
 * Lists every output for one day as a card showing its name and its operating mode. Outputs come
 * in three consecutive groups: relays, then PWM, then analog, with group sizes read from TinyDB. A
 * row position is mapped to its group, to an index within that group, and to a name key such as
 * "pwm2". Clicking a card opens the OutputConfig fragment with the relay, its position and the
 * day.
 */
package com.obrovio.solar.remotev2.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.activities.OutputConfig;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.DayList;
import com.obrovio.solar.remotev2.models.Relay;
import com.obrovio.solar.remotev2.models.RenameObject;
import com.obrovio.solar.remotev2.models.TinyDB;

import java.util.HashMap;

public class OutputStatusAdapter extends RecyclerView.Adapter<OutputStatusAdapter.OutputStatusViewHolder> {


    private Context context;
    private Integer relayNumber;
    private Integer pwmNumber;
    private Integer analogNumber;
    private TinyDB tinyDB;
    private DayList dayList;
    private int day;
    private HashMap<String, RenameObject> customNames;


    public static class OutputStatusViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView operationType;
        ConstraintLayout outputCard;

        public OutputStatusViewHolder(View itemView) {
            super(itemView);
               name = itemView.findViewById(R.id.outputName);
               operationType = itemView.findViewById(R.id.operatinState);
               outputCard = itemView.findViewById(R.id.outputCard);
        }
    }

    public OutputStatusAdapter(Context context, int currentDay) {
        this.context = context;
        tinyDB = new TinyDB(context);
            // Group sizes are read once here; getItemCount and every position mapping depend on
            // them staying in step with the day's lists.
            relayNumber = tinyDB.getRelayNumber();
            pwmNumber = tinyDB.getPwmNumber();
            analogNumber = tinyDB.getAnalogNumber();
            day = currentDay;
            // The relay data for all rows comes from this one day entry, chosen once when the
            // adapter is built.
            dayList = getDayList(currentDay);
            customNames = tinyDB.getRenamedItems();
    }

    @Override
    public OutputStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.output_status_item, parent, false);
        return new OutputStatusViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OutputStatusViewHolder holder, final int position) {


        final String typeOfRelay = getType(position);
        final Relay relay = getRelay(typeOfRelay, position);
        final String itemName = getName(typeOfRelay, position);
        holder.name.setText(itemName);


        // Only an active output (flag 1) shows its mode: type 0 is standard, 1 timer and 2
        // differential. Any other type leaves the text view unchanged.
        if (relay.getIsActiveRelay() == 1){
            switch (relay.getRelayType()) {
                case 0:
                    holder.operationType.setText(context.getResources().getString(R.string.standard));
                    break;
                case 1:
                    holder.operationType.setText(context.getResources().getString(R.string.timer));
                    break;
                case 2:
                    holder.operationType.setText(context.getResources().getString(R.string.differential));
                    break;
                default:
                    break;

            }

        } else {
            holder.operationType.setText(context.getResources().getString(R.string.output_inactive));
        }


        holder.outputCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The context must be an AppCompatActivity, or this cast throws.
                    AppCompatActivity activity = (AppCompatActivity) context;
                    Fragment configFragment = new OutputConfig();
                    Bundle b = new Bundle();
                    b.putSerializable(Constants.BUNDLE_RELAY, relay);
                    // This is the position across all groups, not the index within the output's
                    // own group.
                    b.putSerializable(Constants.BUNDLE_RELAY_POSITION, position);
                    b.putInt(Constants.BUNDLE_DAY,day);
                    configFragment.setArguments(b);
                    // Swaps the config screen into configFrame and pushes it onto the back stack
                    // under "status", so Back returns to this list.
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.configFrame,configFragment).addToBackStack("status").commit();
            }
        });
    }



    @Override
    public int getItemCount() {
        return relayNumber + pwmNumber + analogNumber;
    }


    /**
     * Shifts the day index by one: days 0 to 5 read entries 1 to 6, and day 6 or higher reads
     * entry 0.
     */
    private DayList getDayList(int currentDay) {

        if (currentDay < 6) {
            return Constants.workingWeekList.getDayFromList(currentDay + 1);
        } else {
            return Constants.workingWeekList.getDayFromList(0);
        }
    }


    /**
     * Subtracts the sizes of the earlier groups to reach an index within the group, e.g. with 4
     * relays and 2 PWM outputs, position 5 reads PWM index 1. A type string outside the three
     * cases returns null.
     */
    private Relay getRelay(String type, int position){
        Relay relay = null;
        switch (type){
            case "rel": relay = dayList.getRelayList().get(position);
                break;
            case "pwm": relay = dayList.getPwmList().get(position - relayNumber);
                break;
            case "ana": relay =  dayList.getAnalogList().get(position - (relayNumber + pwmNumber));
                break;
        }
        return relay;
    }

    /**
     * Position bands: [0, relays) are relays, the next pwmNumber positions are PWM, and everything
     * after is analog.
     */
    private String getType(int position){
        String type;
        if (position < relayNumber ) {
            type = "rel";
        } else if (position < relayNumber + pwmNumber){
            type = "pwm";
        } else {
            type = "ana";
        }
        return type;
    }


    /**
     * Keys are numbered from 1 within each group, e.g. with 4 relays and 2 PWM outputs, position 5
     * gives "pwm2" and position 6 gives "ana1".
     */
    private String getName(String typeOfRelay,int position){
        String name;
        String tag;
        if (position < relayNumber ) {

            tag =  typeOfRelay.concat(String.valueOf(position + 1));
            name = customNames.get(tag).getName();

        } else if (position < relayNumber + pwmNumber){

            tag =  typeOfRelay.concat(String.valueOf(position - relayNumber +1));
            name = customNames.get(tag).getName();

        } else {

            tag =  typeOfRelay.concat(String.valueOf(position - (relayNumber + pwmNumber) +1));
            name = customNames.get(tag).getName();

        }

        return name;
    }
}
