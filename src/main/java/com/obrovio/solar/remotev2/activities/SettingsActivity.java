/*
 * Fills a form from TinyDB when the screen is created and writes the form back only when done is
 * chosen. The keys it reads and writes are "socket_id", "controller_hash", "auto_download_config"
 * and "house_sensor". onPause sets "first_run" on its own, whether or not anything was saved.
 */
package com.obrovio.solar.remotev2.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.models.TinyDB;

/**
 * Controller id, controller hash, automatic configuration download and the house sensor number.
 * The fields are saved by the done item; leaving the screen in any way marks the first run as done.
 */
public class SettingsActivity extends AppCompatActivity {
    TinyDB tinyDB;
    EditText editControllerId, editControllerHash, editHouseSensor;
    SwitchCompat autoDownloadSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // TinyDB must exist before the fields below are filled from it.
        tinyDB = new TinyDB(this);
        editControllerId = findViewById(R.id.editControllerId);
        editControllerHash = findViewById(R.id.editControllerHash);
        editHouseSensor = findViewById(R.id.editHouseSensor);
        autoDownloadSwitch = findViewById(R.id.switchAutoDownload);

        editControllerId.setText(tinyDB.getString("socket_id"));
        editControllerHash.setText(tinyDB.getString("controller_hash"));
        // The stored house sensor is an int, so it is turned into text for the field.
        editHouseSensor.setText(String.valueOf(tinyDB.getHouseSensor()));
        autoDownloadSwitch.setChecked(tinyDB.getBoolean("auto_download_config"));
    }

    @Override
    protected void onPause() {
        // onPause also runs when another screen covers this one, so the flag can be set before the
        // user leaves.
        super.onPause();
        // MainActivity stops opening this screen on its own once the first run is done.
        tinyDB.putBoolean("first_run", true);
    }

    private void saveSettings() {
        // Fields are stored exactly as typed, empty text included; only the house sensor is
        // checked.
        tinyDB.putString("socket_id", editControllerId.getText().toString());
        tinyDB.putString("controller_hash", editControllerHash.getText().toString());
        tinyDB.putBoolean("auto_download_config", autoDownloadSwitch.isChecked());
        // An empty field keeps the stored house sensor.
        String houseSensor = editHouseSensor.getText().toString();
        // Non-empty text goes to Integer.parseInt, which throws NumberFormatException for input
        // such as "12a" or "3000000000".
        if (!houseSensor.isEmpty())
            tinyDB.putInt("house_sensor", Integer.parseInt(houseSensor));
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_socket_id, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // This is the only path that saves; back and Up close the screen without writing the
            // fields.
            saveSettings();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
