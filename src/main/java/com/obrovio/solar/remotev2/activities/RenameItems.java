/*
 * Lets the user rename seventeen gauge items and choose whether each one is shown, keeping both
 * settings in TinyDB. onCreate loads the name list stored under "item_names", seeding it from the
 * gauge_default_names array when it is empty, and fills each EditText from a fixed slot. It then
 * attaches watchers that copy edits back into the same slot of that in-memory list. Names are
 * written to TinyDB only in onPause, while each visibility switch writes its flag at once. A
 * switch always shows the negation of its stored flag, and its listener stores the negation again.
 * The done menu item, back and up all leave through paths that end in onPause.
 */
package com.obrovio.solar.remotev2.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.models.TinyDB;

import java.util.ArrayList;
import java.util.Arrays;

import static com.obrovio.solar.remotev2.models.Constants.*;

/**
 * State lives in the view fields, the store handle and one working list of names, all rebuilt in
 * each onCreate, so nothing here survives the activity except what was written to TinyDB.
 */
public class RenameItems extends AppCompatActivity {

    /**
     * Created in onCreate and shared by every switch listener and by onPause; names go under the
     * key "item_names" and each visibility flag under its own constant key.
     */
    TinyDB tinyDB;
    ArrayList<Boolean> shouldShowDevice;
    /**
     * Working copy of the names, indexed by slot: 0–3 sensors, 4 tempIn, 5 tempOut, 6 tempIn2, 7
     * tempOut2, 8 tempExaust, 9–11 relays, 12–13 pwm, 14–15 analog, 16 tempIn3.
     */
    ArrayList<String> renamedStrings;
    /**
     * Each EditText edits exactly one slot of renamedStrings; field order differs from slot order,
     * so tempIn3 is slot 16 while tempOut2 is slot 7.
     */
    EditText sensor1,sensor2,sensor3,sensor4;
    EditText tempIn,tempOut,tempIn2,tempIn3,tempOut2,tempExaust;
    EditText relay1, relay2, relay3;
    EditText pwm1, pwm2;
    EditText analog1, analog2;
    /**
     * Each switch is paired with one constant key, and its checked state is always the negation of
     * the boolean stored under that key.
     */
    SwitchCompat showSensor1,showSensor2,showSensor3,showSensor4;
    SwitchCompat showTempIn,showTempOut,showTempIn2,showTempIn3,showTempOut2,showTempExaust;
    SwitchCompat showRelay1, showRelay2, showRelay3;
    SwitchCompat showRelayPwm1, showRelayPwm2, showRelayAnalog1, showRelayAnalog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_items);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is installed as the support action bar first, so the getSupportActionBar
        // calls that follow configure this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Shows the up arrow; pressing it calls onSupportNavigateUp, which routes through the same
        // save path as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sensor1 = findViewById(R.id.rename_sensor_1_val);
        sensor2 = findViewById(R.id.rename_sensor_2_val);
        sensor3 = findViewById(R.id.rename_sensor_3_val);
        sensor4 = findViewById(R.id.rename_sensor_4_val);

        tempIn = findViewById(R.id.rename_temp_in_val);
        tempOut = findViewById(R.id.rename_temp_out_val);
        tempIn2 = findViewById(R.id.rename_temp_in_2_val);
        tempIn3 = findViewById(R.id.rename_temp_in_3_val);
        tempOut2 = findViewById(R.id.rename_temp_out_2_val);
        tempExaust = findViewById(R.id.rename_temp_exaust_val);

        relay1 = findViewById(R.id.rename_relay_1_val);
        relay2 = findViewById(R.id.rename_relay_2_val);
        relay3 = findViewById(R.id.rename_relay_3_val);

        showSensor1 = findViewById(R.id.rename_sensor_1_visibility_switch);
        showSensor2 = findViewById(R.id.rename_sensor_2_visibility_switch);
        showSensor3 = findViewById(R.id.rename_sensor_3_visibility_switch);
        showSensor4 = findViewById(R.id.rename_sensor_4_visibility_switch);

        showTempIn = findViewById(R.id.rename_temp_in_visibility_switch);
        showTempOut = findViewById(R.id.rename_temp_out_visibility_switch);
        showTempIn2 = findViewById(R.id.rename_temp_in_2_visibility_switch);
        showTempIn3 = findViewById(R.id.rename_temp_in_3_visibility_switch);
        showTempOut2 = findViewById(R.id.rename_temp_out_2_visibility_switch);
        showTempExaust = findViewById(R.id.rename_temp_exaust_visibility_switch);

        showRelay1 = findViewById(R.id.rename_relay_1_visibility_switch);
        showRelay2 = findViewById(R.id.rename_relay_2_visibility_switch);
        showRelay3 = findViewById(R.id.rename_relay_3_visibility_switch);

        showRelayPwm1 = findViewById(R.id.rename_pwm_visibility_switch);
        showRelayPwm2 = findViewById(R.id.rename_pwm2_visibility_switch);
        showRelayAnalog1 = findViewById(R.id.rename_analog_visibility_switch);
        showRelayAnalog2 = findViewById(R.id.rename_analog2_visibility_switch);

        pwm1 = findViewById(R.id.rename_pwm_val);
        pwm2 = findViewById(R.id.rename_pwm2_val);
        analog1 = findViewById(R.id.rename_analog_val);
        analog2 = findViewById(R.id.rename_analog2_val);

        tinyDB = new TinyDB(this);
        // The loaded list becomes the one copy that watchers edit and onPause writes back, so slot
        // positions must match the layout of the stored list.
        renamedStrings = tinyDB.getListString("item_names");

        // When nothing has been stored yet, the list is seeded from the default name array and
        // saved at once, so the next launch reads stored names rather than reseeding.
        if(renamedStrings.isEmpty())
        {
            String[] defaultNames = getResources().getStringArray(R.array.gauge_default_names);
            // The resource array is copied into an ArrayList to match the field type, and the
            // watchers later replace entries in it with set().
            renamedStrings = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.gauge_default_names)));

            tinyDB.putListString("item_names",renamedStrings);
        }

        // Slots 0 to 5 are read with no fallback, so a stored list shorter than six entries stops
        // onCreate here.
        sensor1.setText(renamedStrings.get(0));
        sensor2.setText(renamedStrings.get(1));
        sensor3.setText(renamedStrings.get(2));
        sensor4.setText(renamedStrings.get(3));

        tempIn.setText(renamedStrings.get(4));
        tempOut.setText(renamedStrings.get(5));
        // Slots 6 to 8 are guarded: with a stored list of only six entries, get(6) throws
        // IndexOutOfBoundsException and the field shows its own string resource instead; the list
        // itself is not lengthened.
        try {
            tempIn2.setText(renamedStrings.get(6));
        }catch (Exception e)
        {
            tempIn2.setText(getResources().getString(R.string.tempIn2));
        }
        try {
            tempOut2.setText(renamedStrings.get(7));
        }catch (Exception e)
        {
            tempOut2.setText(getResources().getString(R.string.tempOut2));
        }
        try {
            tempExaust.setText(renamedStrings.get(8));
        }catch (Exception e)
        {
            tempExaust.setText(getResources().getString(R.string.tempExaust));
        }

        // Slots 9 to 16 have no fallback, so the stored or default list must hold at least 17
        // entries for onCreate to finish.
        relay1.setText(renamedStrings.get(9));
        relay2.setText(renamedStrings.get(10));
        relay3.setText(renamedStrings.get(11));

        pwm1.setText(renamedStrings.get(12));
        pwm2.setText(renamedStrings.get(13));
        analog1.setText(renamedStrings.get(14));
        analog2.setText(renamedStrings.get(15));
        // tempIn3 reads the last slot, 16, not a slot next to the other temperature inputs.
        tempIn3.setText(renamedStrings.get(16));

        // A stored true shows as unchecked and a stored false as checked. These calls run before
        // any listener is attached, so setting the initial states writes nothing back.
        showSensor1.setChecked(!tinyDB.getBoolean(SHOW_SENSOR_1));
        showSensor2.setChecked(!tinyDB.getBoolean(SHOW_SENSOR_2));
        showSensor3.setChecked(!tinyDB.getBoolean(SHOW_SENSOR_3));
        showSensor4.setChecked(!tinyDB.getBoolean(SHOW_SENSOR_4));

        showTempIn.setChecked(!tinyDB.getBoolean(SHOW_TEMP_IN));
        showTempOut.setChecked(!tinyDB.getBoolean(SHOW_TEMP_OUT));
        showTempIn2.setChecked(!tinyDB.getBoolean(SHOW_TEMP_IN_2));
        showTempIn3.setChecked(!tinyDB.getBoolean(SHOW_TEMP_IN_3));
        showTempOut2.setChecked(!tinyDB.getBoolean(SHOW_TEMP_OUT_2));
        showTempExaust.setChecked(!tinyDB.getBoolean(SHOW_TEMP_EXAUST));

        showRelay1.setChecked(!tinyDB.getBoolean(SHOW_RELAY_1));
        showRelay2.setChecked(!tinyDB.getBoolean(SHOW_RELAY_2));
        showRelay3.setChecked(!tinyDB.getBoolean(SHOW_RELAY_3));

        showRelayPwm1.setChecked(!tinyDB.getBoolean(SHOW_RELAY_PWM_1));
        showRelayPwm2.setChecked(!tinyDB.getBoolean(SHOW_RELAY_PWM_2));
        showRelayAnalog1.setChecked(!tinyDB.getBoolean(SHOW_RELAY_ANALOG_1));
        showRelayAnalog2.setChecked(!tinyDB.getBoolean(SHOW_RELAY_ANALOG_2));


        // Watchers are attached only after all fields are filled, so the setText calls above do
        // not fire them. Each watcher acts only in afterTextChanged, once the edit is complete.
        sensor1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Replaces slot 0 with the full current text; a cleared field stores an empty
                // string. Nothing reaches TinyDB until onPause.
                renamedStrings.set(0, s.toString());
            }
        });

        sensor2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                renamedStrings.set(1, s.toString());
            }
        });

        sensor3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                renamedStrings.set(2, s.toString());
            }
        });

        sensor4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                renamedStrings.set(3, s.toString());
            }
        });

        tempIn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Slot 4 holds the tempIn name; the neighbouring watchers follow the slot table on
                // renamedStrings, not the order of the fields.
                renamedStrings.set(4, s.toString());
            }
        });

        tempOut.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                renamedStrings.set(5, s.toString());
            }
        });

        tempIn2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // tempIn2 writes slot 6, the same slot it was filled from, so a fallback name
                // shown above replaces slot 6 once the user edits it.
                renamedStrings.set(6, s.toString());
            }
        });

        tempIn3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // tempIn3 writes slot 16; slot 7 belongs to tempOut2, so a change to this mapping
                // must keep it in step with the read in onCreate.
                renamedStrings.set(16, s.toString());
            }
        });

        tempOut2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // tempOut2 writes slot 7, matching its read in onCreate.
                renamedStrings.set(7, s.toString());
            }
        });


        tempExaust.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // tempExaust writes slot 8, the last of the guarded slots read in onCreate.
                renamedStrings.set(8, s.toString());
            }
        });

        relay1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Relay names occupy slots 9 to 11, in the same order as their reads in onCreate.
                renamedStrings.set(9, s.toString());
            }
        });

        relay2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                renamedStrings.set(10, s.toString());
            }
        });

        relay3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                renamedStrings.set(11, s.toString());
            }
        });

        pwm1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The pwm names occupy slots 12 and 13.
                renamedStrings.set(12, s.toString());
            }
        });

        pwm2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                renamedStrings.set(13, s.toString());
            }
        });

        analog1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The analog names occupy slots 14 and 15; slot 16 follows them for tempIn3.
                renamedStrings.set(14, s.toString());
            }
        });

        analog2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                renamedStrings.set(15, s.toString());
            }
        });

        // Unlike the names, visibility flags are saved at once on every toggle, so they do not
        // depend on onPause running.
        showSensor1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the negation of the checked state, matching the negation in onCreate:
                // checking stores false, unchecking stores true, and the next launch shows the
                // same switch state.
                tinyDB.putBoolean(SHOW_SENSOR_1,!isChecked);
            }
        });

        showSensor2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinyDB.putBoolean(SHOW_SENSOR_2,!isChecked);
            }
        });

        showSensor3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinyDB.putBoolean(SHOW_SENSOR_3,!isChecked);
            }
        });

        showSensor4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinyDB.putBoolean(SHOW_SENSOR_4,!isChecked);
            }
        });

        showTempIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinyDB.putBoolean(SHOW_TEMP_IN,!isChecked);
            }
        });

        showTempOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinyDB.putBoolean(SHOW_TEMP_OUT,!isChecked);
            }
        });

        showTempIn2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinyDB.putBoolean(SHOW_TEMP_IN_2,!isChecked);
            }
        });

        showTempIn3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinyDB.putBoolean(SHOW_TEMP_IN_3,!isChecked);
            }
        });

        showTempOut2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinyDB.putBoolean(SHOW_TEMP_OUT_2,!isChecked);
            }
        });

        showTempExaust.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinyDB.putBoolean(SHOW_TEMP_EXAUST,!isChecked);
            }
        });


        // Relay switches use the same negated storage as the sensor and temperature switches.
        showRelay1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinyDB.putBoolean(SHOW_RELAY_1,!isChecked);
            }
        });

        showRelay2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinyDB.putBoolean(SHOW_RELAY_2,!isChecked);
            }
        });

        showRelay3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinyDB.putBoolean(SHOW_RELAY_3,!isChecked);
            }
        });

        // The pwm and analog switches store under keys named as relays, and those key constants
        // must stay in step with whatever reads them elsewhere.
        showRelayPwm1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinyDB.putBoolean(SHOW_RELAY_PWM_1,!isChecked);
            }
        });

        showRelayPwm2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinyDB.putBoolean(SHOW_RELAY_PWM_2,!isChecked);
            }
        });

        showRelayAnalog1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinyDB.putBoolean(SHOW_RELAY_ANALOG_1,!isChecked);
            }
        });

        showRelayAnalog2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinyDB.putBoolean(SHOW_RELAY_ANALOG_2,!isChecked);
            }
        });

    }

    /**
     * Inflates menu_socket_id, which supplies the action_done item handled below; returning true
     * makes the menu shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_socket_id, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Done closes the screen with finish(), and the lifecycle then calls onPause, which saves
        // the names.
        if(id == R.id.action_done)
        {
            finish();
            return true;
        }

        // Any other item id falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Writes the whole list every time the screen pauses, so edits survive whether it is left
        // by done, back or up, or is moved to the background. The write happens before
        // super.onPause().
        tinyDB.putListString("item_names",renamedStrings);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity. The explicit onPause call that follows
        // saves the list right away, and the lifecycle onPause writes the same list again
        // afterwards.
        super.onBackPressed();
        onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the up arrow through onBackPressed so that it takes the same save path as back,
        // then returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
