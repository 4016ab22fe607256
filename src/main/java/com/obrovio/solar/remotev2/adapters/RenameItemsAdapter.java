/*
 * Lists every nameable item and lets the user rename it and switch its visibility, persisting each
 * change straight into the name map stored by TinyDB. The items are outputs, temperature sensors,
 * external temperature, humidity and pressure readings, one exhaust row and thermostats. Rows form
 * consecutive bands whose end positions fillVariables computes from stored counts.
 * determineTypeDynamic maps a position to its band, and onBindViewHolder builds that band's key,
 * numbered from 1, to look the item up.
 */
package com.obrovio.solar.remotev2.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.models.RenameObject;
import com.obrovio.solar.remotev2.models.TinyDB;

import java.util.HashMap;

public class RenameItemsAdapter extends  RecyclerView.Adapter<RenameItemsAdapter.ViewHolder>  {

    private Context context;
    private LayoutInflater inflater;
    private TinyDB tinyDB;
    private HashMap<String, RenameObject> customNames;
    /**
     * rel, pwm, ana and ruv are raw group counts, and size is the total row count.
     */
    int rel, pwm, ana, ruv, size;
    /**
     * These hold cumulative band ends (exclusive), not counts; exhaust and thermostats both mark
     * the single exhaust row.
     */
    int relayNumber;
    int pwmNumber;
    int analogNumber;
    int sensorNumber;
    int ruuviNumber;
    int ruuviHumidityNumber;
    int ruuviPressureNumber;
    int exhaust;
    int thermostats;



    public RenameItemsAdapter(Context context) {
        this.context = context;
        tinyDB = new TinyDB(context);
        customNames = tinyDB.getRenamedItems();
        Log.d("RINEJM", " customNames: " + customNames.size());
        fillVariables();

    }

    /**
     * Example: 8 relays, 4 PWM, 4 analog, 36 sensors and 8 external sensors give bands 0-7, 8-11,
     * 12-15, 16-51, 52-59, 60-67 and 68-75. Exhaust is row 76, thermostats are rows 77-92, and
     * size is 76 + 16 + 1 = 93.
     */
    private void fillVariables() {
        rel = tinyDB.getRelayNumber();
        pwm = tinyDB.getPwmNumber();
        ana = tinyDB.getAnalogNumber();
        ruv = tinyDB.getRuuviSensorNumber();
        Log.d("RINEJM", " rel: " + rel + " pwm: " + pwm + " ana: " + ana + " ruvi: " + ruv);

        relayNumber = rel;
        pwmNumber = relayNumber + pwm;
        analogNumber = pwmNumber + ana;
        sensorNumber = analogNumber + tinyDB.getSensorNumber();
        ruuviNumber = sensorNumber + tinyDB.getRuuviSensorNumber();
        ruuviHumidityNumber = ruuviNumber + ruv;
        ruuviPressureNumber = ruuviHumidityNumber + ruv;
        exhaust = ruuviPressureNumber;
        thermostats = ruuviPressureNumber;
        // One exhaust row plus one thermostat row for each relay, PWM and analog output.
        size = ruuviPressureNumber + rel + pwm + ana + 1;


        Log.d("RINEJM", " relayNumber: " + relayNumber + " pwmNumber: " + pwmNumber + " analogNumber: " + analogNumber + " sensorNumber: " + sensorNumber);
        Log.d("RINEJM", " ruuviNumber: " + ruuviNumber + " ruuviHumidityNumber: " + ruuviHumidityNumber + " ruuviPressureNumber: " + ruuviPressureNumber  + " exhaust: " + exhaust  + " thermostats: " + thermostats);
        Log.d("RINEJM", " size: " + size);

    }

    // inflates the row layout from the xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.rename_item_list_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        String tag = "";
        String results = "";
        int typeR = determineTypeDynamic(position);
        switch (typeR){
            // Relays start at position 0, so position 0 gives "rel1".
            case 1: tag =  "rel".concat(String.valueOf(position + 1));
            Log.d("KLUC", "rel key: " + tag);
            results = customNames.get(tag).getName();
                Log.d("KLUC", "pomina: " + tag);
                    break;
            case 2: tag =  "pwm".concat(String.valueOf(position - relayNumber + 1));
                        Log.d("KLUC", "pwm key: " + tag);
            results = customNames.get(tag).getName();
                break;
            case 3: tag =  "ana".concat(String.valueOf(position - pwmNumber +1));
                Log.d("KLUC", "ana key: " + tag);
            results = customNames.get(tag).getName();
                break;
            // In the example, position 16 is the first sensor and gives "temp1".
            case 4: tag =  "temp".concat(String.valueOf(position - analogNumber +1));
                Log.d("KLUC", "temp key: " + tag);
                    results = customNames.get(tag).getName();
                 break;
            case 5: tag =  "temp_ext".concat(String.valueOf(position - sensorNumber + 1));
                        Log.d("KLUC", "temp_ext key: " + tag);
            results = customNames.get(tag).getName();
                break;
            case 6: tag =  "hum_ext".concat(String.valueOf(position - ruuviNumber + 1));
                    Log.d("KLUC", "hum_ext key: " + tag);
            results = customNames.get(tag).getName();
                break;
            case 7: tag =  "pres_ext".concat(String.valueOf(position - ruuviHumidityNumber + 1));
                    Log.d("KLUC", "pres_ext key: " + tag);
            results = customNames.get(tag).getName();
                break;
            case 8: tag =  "exhaust".concat(String.valueOf(position - ruuviPressureNumber + 1));
                        Log.d("KLUC", "exhaust key: " + tag);
            results = customNames.get(tag).getName();
                break;
            // The first thermostat row, right after exhaust, gives oder 1. With 8 relays and 4 PWM
            // outputs, oder 1-8 map to thermostat1-8, 9-12 to thermostat22-25 and 13-16 to
            // thermostat26-29.
            case 9: int oder = position - exhaust;
                    // thermostat keys are numbered per output group: relays first, then PWM from 22, analog from 26
                    if (oder <= rel)  {
                        tag =  "thermostat".concat(String.valueOf(oder));
                        Log.d("KLUC", "thermostat key: " + tag);
                    } else if(oder > rel && oder <= (rel + pwm)) {
                            // For example, with 8 relays res is 13, so oder 9 becomes
                            // thermostat22.
                            int res = 21 - rel;
                            oder += res;
                            Log.d("KLUC2", "res: "+ res + " oder: " + oder);
                            tag =  "thermostat".concat(String.valueOf(oder));
                            Log.d("KLUC", "thermostat2 key: " + tag);
                    } else {

                            // For example, with 8 relays and 4 PWM outputs, oder 13 becomes 13 +
                            // 25 - 12 = 26.
                            oder +=25 - rel - pwm;
                            tag =  "thermostat".concat(String.valueOf(oder));
                        Log.d("KLUC", "thermostat3 key: " + tag);
                    }

                    results = customNames.get(tag).getName();
                    break;
        }


        holder.getItemTitle().setText(results);
        // Captured so the listeners below can keep this item's stored position when they replace
        // its object.
        final RenameObject obj = customNames.get(tag);
        holder.getNewItemName().setHint(obj.getName());
        // The tag is set before the watcher below is created, because the watcher reads it once to
        // fix its key.
        holder.getNewItemName().setTag(tag);
        final String finalTag = tag;

        holder.newItemName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    // Writes a fresh object combining the typed text and the current switch state,
                    // then saves the whole map. Returning true consumes every editor action, not
                    // only Done.
                    customNames.put(finalTag, new RenameObject(v.getText().toString(), holder.getVisibleSwitch().isChecked(), obj.getPosition()));
                    tinyDB.putRenamedItems(customNames);
                }
                return true;
            }
        });

        holder.getNewItemName().addTextChangedListener(new TextWatcher() {

            // Initialised when this watcher is created during the bind, so it holds this row's
            // key, not one read later from the view.
            private final String tag = holder.getNewItemName().getTag().toString();

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Each keystroke persists the whole map, keeping the visibility the switch shows.
                customNames.put(tag, new RenameObject(s.toString(), holder.getVisibleSwitch().isChecked(), obj.getPosition()));
                tinyDB.putRenamedItems(customNames);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The checked state is set before this bind's listener is attached, so setting it does not
        // write to storage through the new listener.
        holder.visibleSwitch.setChecked(customNames.get(tag).isVisible());
        holder.visibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Changes the stored object in place rather than replacing it, then saves the
                // whole map.
                customNames.get(finalTag).setVisible(b);
                tinyDB.putRenamedItems(customNames);
            }
        });
    }

    // gets the number of rows
    @Override
    public int getItemCount() {
        return size;
    }

    /**
     * Fixed bands that equal the dynamic ones for 8 relays, 4 PWM, 4 analog, 36 sensors and 8
     * external sensors: exhaust at 76, thermostats after it.
     */
    private int determineType(int position){
        int type = 0;
        if (position < 8) {
            type = 1;
        } else if (position >= 8 && position <12){
            type = 2;
        } else if (position >= 12 &&  position < 16){
            type = 3;
        } else if (position >= 16 && position < 52){
            type = 4;
        } else if (position >= 52 && position < 60){
            type = 5;
        } else if (position >= 60 && position < 68){
            type = 6;
        } else if (position >= 68 && position < 76 ){
            type = 7;
        } else if (position == 76){
            type = 8;
        } else if (position > 76){
            type = 9;
        }
        return type;
    }

    /**
     * A group with a count of 0 gives an empty band, since two boundaries are then equal, so its
     * positions fall through to the next test.
     */
    private int determineTypeDynamic(int position){
        int type = 0;

        if (position < relayNumber) {
            type = 1;
            Log.d("pos", "RELE Vrakam: " +  type);
        } else if (position >= relayNumber && position < pwmNumber) {
            type = 2;
            Log.d("pos", "PWM Vrakam: " +  type);
        } else if (position >= pwmNumber && position < analogNumber){
            type = 3;
            Log.d("pos", "Analog Vrakam: " +  type);
        } else if (position >= analogNumber && position < sensorNumber){
            type = 4;
            Log.d("pos", "Sensor Vrakam: " +  type);
        } else if (position >= sensorNumber &&  position < ruuviNumber){
            type = 5;
            Log.d("pos", "Ruuvi Temperature Vrakam: " +  type);
        } else if (position >= ruuviNumber && position < ruuviHumidityNumber){
            type = 6;
            Log.d("pos", "Ruuvi Humidity Vrakam: " +  type);
        } else if (position >= ruuviHumidityNumber && position < ruuviPressureNumber ){
            type = 7;
            Log.d("pos", "Ruuvi Pressure Vrakam: " +  type);
        } else if (position == exhaust){
            type = 8;
            Log.d("pos", "Exaust Vrakam: " +  type);
        } else if (position > thermostats){
            type = 9;
            Log.d("pos", "Thermostat Vrakam" + type);
        }
        return type;
    }


    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only ever reused at the same
        // position.
        return position;
    }


    /**
     * A non-static inner class, so every holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final EditText newItemName;
        private final TextView itemTitle;
        private final SwitchCompat visibleSwitch;

        public ViewHolder(View itemView) {
            super(itemView);
            newItemName = itemView.findViewById(R.id.editItemNAme);
            itemTitle = itemView.findViewById(R.id.txtTitle);
            visibleSwitch = itemView.findViewById(R.id.switchVisible);
        }

        public EditText getNewItemName() {
            return newItemName;
        }

        public TextView getItemTitle() {
            return itemTitle;
        }

        public SwitchCompat getVisibleSwitch() {
            return visibleSwitch;
        }
    }
}
