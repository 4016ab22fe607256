/*
 * Lets the user edit two hysteresis values, one for the thermostat and one for night mode, as
 * decimals from 0 to 5. Each value is kept in TinyDB as an int in tenths. onCreate reads both,
 * divides them by 10 for display, and only after that attaches a TextWatcher to each field, so
 * filling the fields does not write anything back. Each valid edit is stored at once as the value
 * times ten. An out-of-range edit resets the field to 0.1, stores 1 and shows a toast.
 */
package com.obrovio.solar.remotev2.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.models.TinyDB;

public class ThermostatSettings extends AppCompatActivity {
    EditText thermostatHystVal, nightModeVal;
    TinyDB tinyDB;
    /**
     * Both hold stored values in tenths, so 25 is shown as 2.5.
     */
    int thermostatHyst;
    int nightModeHyst;
    double doubleHist;
    double doubleNight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thermostat_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        thermostatHystVal = findViewById(R.id.thermostatHystValue);
        nightModeVal = findViewById(R.id.nightmodeHystValue);

        tinyDB = new TinyDB(this);

        thermostatHyst = tinyDB.getIntHyst("thermostatHystersis");
        nightModeHyst = tinyDB.getIntHyst("nightmodeHystersis");

        // Dividing as a double turns tenths back into the shown decimal: 25 gives 2.5, and 1 gives
        // 0.1.
        doubleHist = (double) thermostatHyst / 10;
        doubleNight = (double) nightModeHyst / 10;

        // The fields are filled before the watchers below are attached, so these setText calls
        // store nothing.
        thermostatHystVal.setText(String.valueOf(doubleHist));
        nightModeVal.setText(String.valueOf(doubleNight));

        thermostatHystVal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String s1 = s.toString();
                // Empty text and a lone dot are partial entries that Double.parseDouble would
                // reject, so nothing is stored until more is typed.
                if (s1.isEmpty()) return;
                if (s1.equals(".")) return;
                // A dot at index 1 gets a leading zero: "1.5" becomes "01.5", which still parses
                // as 1.5.
                if (s1.indexOf(".") == 1){
                    s1 = "0"+s1;
                }
                Double value = Double.parseDouble(s1);
                // Both ends of the range are inclusive, so 0 and 5 are both accepted.
                if (value >= 0 && value <= 5){
                    // The value times ten is truncated by intValue: 2.5 stores 25, and 1.25 stores
                    // 12.
                    int toWrite = Double.valueOf(value*10).intValue();
                    tinyDB.putInt("thermostatHystersis", toWrite);
                }else{
                    // Setting the text here fires this watcher again with "0.1", which is in range
                    // and stores 1 a second time.
                    thermostatHystVal.setText("0.1");
                    tinyDB.putInt("thermostatHystersis", 1);
                    Toast.makeText(ThermostatSettings.this, getResources().getString(R.string.numberOutOfRange50), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nightModeVal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This watcher follows the same rules as the thermostat field but writes the
                // night-mode key.
                if (s.toString().isEmpty()) return;
                if (s.toString().equals(".")) return;
                String s1 = s.toString();
                if (s1.indexOf(".") == 1){
                    s1 = "0" + s1;
                }
                Double value = Double.parseDouble(s.toString());
                if (value >= 0 && value <= 5){
                    // The value is stored in tenths in the same way, so 0.5 becomes 5.
                    int toWrite = Double.valueOf(value*10).intValue();
                    tinyDB.putInt("nightmodeHystersis", toWrite);
                }else{
                    // As above, the reset text re-enters this watcher and stores 1 again.
                    nightModeVal.setText("0.1");
                    tinyDB.putInt("nightmodeHystersis", 1);
                    Toast.makeText(ThermostatSettings.this, getResources().getString(R.string.numberOutOfRange50), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private int getThermostatHyst(){
        return 0;
    }

    private int getNightModeHyst(){
        return 0;
    }

    @Override
    protected void onPause () {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Nothing needs saving on back, because every valid edit was already stored as it was
        // typed.
        super.onBackPressed();
        onPause();
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Up takes the same back path, so both exits behave alike.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
