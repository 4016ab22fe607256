/*
 * Lists relays as rows, each with a name and a toggle whose background and checked state show
 * whether today's entry for that relay is active and whether its live value is on. Each bind and
 * each click looks the relay up in the shared Constants.workingWeekList by key and weekday. If
 * that lookup throws, the list is reloaded from TinyDB. Tapping a toggle opens a confirmation
 * dialog. Confirming flips the active flag for all seven days, saves the week list, sends the new
 * config through MainActivity and redraws every row.
 */
package com.obrovio.solar.remotev2.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.activities.MainActivity;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.Relay;
import com.obrovio.solar.remotev2.models.RelayObjectNew;
import com.obrovio.solar.remotev2.models.TinyDB;

import java.util.Calendar;
import java.util.List;

public class InfoRelayAdapterNew extends RecyclerView.Adapter<InfoRelayAdapterNew.InfoRelayViewHolder> {

    private List<RelayObjectNew> relayObjects;
    private Context context;

    /**
     * Persistent store used to reload and save the week list.
     */
    private TinyDB tinyDB;
    /**
     * Weekday index fixed at construction, so an adapter kept past midnight still reads the
     * previous day's entries.
     */
    private int day;
    /**
     * Shared across binds and clicks; each use overwrites it with the lookup for the current row.
     */
    private Relay relay;

    public InfoRelayAdapterNew(List<RelayObjectNew> relayObjects, Context context) {
        this.relayObjects = relayObjects;
        this.context = context;
        this.tinyDB = new TinyDB(context);

        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so after the decrement below Sunday
        // maps to 0 and Saturday to 6.
        this.day = calendar.get(Calendar.DAY_OF_WEEK);
        // week list is indexed from 0
        day = day - 1;
    }


    @NonNull
    @Override
    public InfoRelayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_relay_item_led, parent, false);
        return new InfoRelayViewHolder(v);
    }

    @Override
    public long getItemId(int position) {
        // Without stable ids the base implementation returns RecyclerView.NO_ID, so this override
        // only logs that value for each position.
        long id = super.getItemId(position);
        Log.d("STABLE_ID", "pos: "+position+" itemID: "+ id);
        return id;
    }

    @Override
    public void onBindViewHolder(@NonNull InfoRelayViewHolder holder, int position) {

        RelayObjectNew relayObject = relayObjects.get(position);
        holder.name.setText(relayObject.getName());

        String state = relayObjects.get(position).getValue();

        Log.d("RELL", "den: "+day +" poz: "+position+" key: "+relayObject.getKey()+" name: "+relayObject.getName()+" val: "+state);

        // If the lookup throws, for example because the shared week list is not loaded yet, the
        // list is reloaded from TinyDB and the lookup retried once; a second failure propagates
        // out of the bind.
        try {
            relay = getRelayFromConfig(relayObject.getKey(), day);
            Log.d("RELL", "vo try pomina");
        } catch (Exception e) {
            Log.d("RELL", "vo catch pomina");
            e.printStackTrace();

            Constants.workingWeekList = tinyDB.getWeekList();
            relay = getRelayFromConfig(relayObject.getKey(), day);
        }

        Constants.workingWeekList = tinyDB.getWeekList();

        // relay must be non-null here, so every row key must start with a prefix that
        // getRelayFromConfig handles.
        holder.led.setBackground(relay.getIsActiveRelay() == 1 ? context.getResources().getDrawable(R.drawable.relay_toggle_active, null) :
                context.getResources().getDrawable(R.drawable.relay_toggle_inactive, null));

                // An active relay is checked when its value reads as on: for PWM, any value other
                // than "0" and "255"; for other relays, any value other than "0". An inactive
                // relay is always unchecked.
                if (relay.getIsActiveRelay() == 1) {

                    holder.led.setBackground(context.getResources().getDrawable(R.drawable.relay_toggle_active, null));
                    if (relayObject.getPwm()) {
                        if (!state.equals("0") && !state.equals("255")) {
                            holder.led.setChecked(true);
                        } else {
                            if (state.equals("0")) {
                                holder.led.setChecked(false);
                            }
                            else {
                                holder.led.setChecked(false);
                            }
                        }
                    } else {
                        if (state.equals("0")) {
                            holder.led.setChecked(false);
                        } else {
                            holder.led.setChecked(true);
                        }
                    }

                } else {

                    holder.led.setBackground(context.getResources().getDrawable(R.drawable.relay_toggle_inactive, null));
                    holder.led.setChecked(false);
                }


        holder.led.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The lookup is repeated at click time, so the dialog reflects the active flag in
                // the current shared week list rather than the one read during binding.
                try {
                    relay = getRelayFromConfig(relayObject.getKey(), day);
                } catch (Exception e) {
                    e.printStackTrace();

                    Constants.workingWeekList = tinyDB.getWeekList();
                    relay = getRelayFromConfig(relayObject.getKey(), day);
                }


                // keep the toggle unchanged until the dialog is confirmed
                holder.led.setChecked(!holder.led.isChecked());

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                Log.d("CLICKED", "active: "+ relay.getIsActiveRelay()+" type: "+ relay.getRelayType()+" variant: "+ relay.getRelayVariant());

                // The dialog offers the opposite of the current flag: an inactive relay asks to be
                // turned on, an active one asks to be turned off.
                if (relay.getIsActiveRelay() == 0) {
                    builder.setTitle(context.getResources().getString(R.string.turn_relay_on, relayObject.getName()));
                    builder.setMessage(context.getResources().getString(R.string.relay_on_exp, relayObject.getName()));
                    builder.setPositiveButton(context.getResources().getString(R.string.yes), (dialog, which) -> {
                        toggleRelayState(relayObject.getKey(), true);
                        Log.d("CLICKED", "relay key: "+relayObject.getKey());
                        // toggleRelayState has already saved the week list before the config is
                        // sent. notifyDataSetChanged then rebinds all rows so every toggle shows
                        // the new flags.
                        MainActivity.sendNewConfig(context);
                        notifyDataSetChanged();
                    });
                } else {
                    builder.setTitle(context.getResources().getString(R.string.turn_relay_off, relayObject.getName()));
                    builder.setMessage(context.getResources().getString(R.string.relay_off_exp, relayObject.getName()));
                    builder.setPositiveButton(context.getResources().getString(R.string.yes), (dialog, which) -> {
                        toggleRelayState(relayObject.getKey(), false);
                        MainActivity.sendNewConfig(context);
                        notifyDataSetChanged();
                    });
                }

                // The neutral button only closes the dialog, leaving the flag and the toggle as
                // they were.
                builder.setNeutralButton(context.getResources().getString(R.string.no), (dialog, which) -> {
                });

                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

    }

    /**
     * Keys are a three-letter prefix followed by a 1-based number; for example, "pwm2" parses to 2
     * and returns the PWM entry at index 1 for the given day. The number is parsed before the
     * prefix is checked, so a non-numeric suffix throws NumberFormatException. A key with no
     * matching prefix returns null.
     */
    private Relay getRelayFromConfig(String key, int day) {

        int relay_number = Integer.parseInt(String.valueOf(key.substring(3)));

        if (key.contains("rel")) {
            relay_number -=1;
            Log.d("TOGGLE", "vrakam rele: "+relay_number+" za den: "+day);
            return Constants.workingWeekList.getRelay(day, relay_number);
        }
        if (key.contains("pwm")) {
            relay_number -=1;
            Log.d("TOGGLE", "vrakam pwm: "+relay_number+" za den: "+day);
            return Constants.workingWeekList.getPWM(day, relay_number);
        }
        if (key.contains("ana")) {
            relay_number -=1;
            Log.d("TOGGLE", "vrakam ana: "+relay_number+" za den: "+day);
            return Constants.workingWeekList.getAnalog(day, relay_number);
        }
        return null;
    }


    /**
     * Uses the same key format as getRelayFromConfig, but sets the active flag on the matching
     * entry for each of the seven days. A relay is therefore switched for the whole week rather
     * than only today, and the whole week list is then persisted.
     */
    private void toggleRelayState(String key, boolean newState) {


        int relay_number = Integer.parseInt(String.valueOf(key.substring(3)));

        if(key.contains("rel")) {
            relay_number -=1;
            Relay relay;

            for(int i=0; i<7; i++) {
                relay = Constants.workingWeekList.getRelay(i, relay_number);
                relay.setIsActiveRelay(newState ? 1 : 0);
            }
            tinyDB.putWeekList(Constants.workingWeekList);
        }

        if(key.contains("pwm")) {
            relay_number -=1;
            Relay pwm;

            for(int i=0; i<7; i++) {
                pwm = Constants.workingWeekList.getPWM(i, relay_number);
                pwm.setIsActiveRelay(newState ? 1 : 0);
            }
            tinyDB.putWeekList(Constants.workingWeekList);
        }

        if(key.contains("ana")) {
            relay_number -=1;
            Relay ana;

            for(int i=0; i<7; i++) {
                ana = Constants.workingWeekList.getAnalog(i, relay_number);
                ana.setIsActiveRelay(newState ? 1 : 0);
            }
            tinyDB.putWeekList(Constants.workingWeekList);
        }

    }

    private String getRelayName(int position) {

        String relayName = "";
        int relayCount = tinyDB.getRelayNumber();
        int pwmCount = tinyDB.getPwmNumber();
        tinyDB.getAnalogNumber();


        if (position < relayCount) {
            relayName = "rel" + (position + 1);
        } else if (position >= relayCount && position < relayCount + pwmCount) {
            relayName = "pwm" + (position - relayCount + 1);
        } else if (position >= relayCount + pwmCount) {
            relayName = "ana" + (position - relayCount - pwmCount + 1);
        }

        return relayName;

    }

    @Override
    public int getItemCount() {
        return relayObjects.size();
    }

    /**
     * Caches the row's name text and toggle button.
     */
    public static class InfoRelayViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        AppCompatToggleButton led;

        public InfoRelayViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.relayName);
            led = itemView.findViewById(R.id.relay_led_bg);
        }
    }
}
