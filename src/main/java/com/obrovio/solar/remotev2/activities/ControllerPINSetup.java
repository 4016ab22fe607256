/*
 * Lets the user set a new six-digit controller PIN by typing it twice. A matching pair first
 * registers a receiver for the "controller.pin.changed" broadcast, then starts a background task
 * that sends a time command and a PIN command through Devices.sendConfig. When the broadcast
 * arrives with "CHANGED_PIN", the receiver saves the PIN with TinyDB, hides the progress views and
 * shows the dialog built in createDialog. The field newPinValue carries the PIN from the click
 * handler to the receiver, and the progress views are shared by the task and the receiver.
 */
package com.obrovio.solar.remotev2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.activities.ble.Devices;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.TinyDB;

import java.io.IOException;
import java.io.OutputStream;

public class ControllerPINSetup extends AppCompatActivity {

    /**
     * Assigned only when both entries match and a send starts, and read by the receiver on
     * confirmation, so a later valid click changes which PIN gets saved.
     */
    private String newPinValue;
    private EditText newPin;
    private EditText retypePin;
    private Button changePinBtn;
    private TinyDB tinyDB;
    private ProgressBar progressBar;
    private TextView changingPin;
    private AlertDialog alertDialog;
    /**
     * Guards unregisterReceiver in onDestroy, which throws IllegalArgumentException for a receiver
     * that was never registered; it turns true on the first valid click.
     */
    private Boolean isBroadcastRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controller_pin_setup);
        setSupportActionBar(findViewById(R.id.toolbar));

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //alertDialog used to show info after controller receives new config
        createDialog();
        this.tinyDB = new TinyDB(this);
        this.newPin = findViewById(R.id.editPIN);
        this.retypePin = findViewById(R.id.editRetypePIN);
        changePinBtn = findViewById(R.id.btnCnahgePIN);

        // Entering the retype field before the first field holds exactly six characters clears the
        // first field and sends focus back, so "1234" is wiped and the user starts over.
        retypePin.setOnFocusChangeListener((v, hasFocus) -> {
            Log.d("FOKUS","retypePin Focus: " + hasFocus);

            if(hasFocus){
                if(newPin.getText().length() != 6){

                        newPin.setText("");
                        retypePin.clearFocus();
                        newPin.requestFocus();

                    Toast.makeText(ControllerPINSetup.this, R.string.pin_length, Toast.LENGTH_SHORT).show();
                }
            }
        });


        changePinBtn.setOnClickListener(v -> {
            // This local hides the field of the same name; the field is assigned only in the
            // matching branch below.
            String newPinValue = newPin.getText().toString();
            String newPinRetypedValue = retypePin.getText().toString();

            // Three outcomes: six characters with an equal retype sends the PIN; two six-character
            // entries that differ ("123456" and "123457") give the mismatch toast; anything else
            // ("123456" and "12345") gives the length toast. Both failing cases clear the fields.
            if (newPinValue.length() == 6 && newPinRetypedValue.equals(newPinValue)) {
                Log.e("PINSS", "Menvam PIN");
                //set BroadcastReceiver that will handle response from controller

                IntentFilter mIntentFilter = new IntentFilter("controller.pin.changed");
                // Registered before the task starts, so a quick confirmation from the controller
                // is not missed.
                ControllerPINSetup.this.registerReceiver(pinChangedBroadcastReceiver, mIntentFilter);
                isBroadcastRegistered = true;

                ControllerPINSetup.this.newPinValue = newPinRetypedValue;
                // The Bluetooth writes run in doInBackground, off the UI thread.
                new ChangeControllerPINViaBLE().execute(ControllerPINSetup.this.newPinValue);
            } else if (newPinValue.length() == 6 && newPinRetypedValue.length() == 6) {
                Log.e("PINSS", "NE Menvam PIN vo else");

                Toast.makeText(ControllerPINSetup.this, R.string.pins_dont_match, Toast.LENGTH_SHORT).show();
                newPin.setText("");
                retypePin.setText("");
                newPin.requestFocus();
            } else {
                Log.e("PINSS", "NE Menvam PIN vo if ");

                Toast.makeText(ControllerPINSetup.this, R.string.pin_length, Toast.LENGTH_SHORT).show();
                newPin.setText("");
                retypePin.setText("");
                newPin.requestFocus();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The receiver lives until the screen ends, so a confirmation that arrives while the
        // screen is paused or stopped still stores the new PIN.
        if (isBroadcastRegistered) {
            //add this if statement to avoid exception
            ControllerPINSetup.this.unregisterReceiver(pinChangedBroadcastReceiver);
            isBroadcastRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();

        return super.onSupportNavigateUp();
    }

    /**
     * Runs before the other views are looked up in onCreate, hides the progress views until a send
     * starts, and builds the dialog once so the receiver only has to show it.
     */
    public void createDialog() {
        progressBar = findViewById(R.id.progressBarWifi);
        changingPin = findViewById(R.id.setting_wifi);
        progressBar.setVisibility(View.GONE);
        changingPin.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pin_config);
        builder.setMessage(R.string.pin_config_sent);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        this.alertDialog = builder.create();
    }

    private BroadcastReceiver pinChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the exact extra value "CHANGED_PIN" ends the wait; any other value leaves the
            // progress views showing.
            if (intent.getAction().equals("controller.pin.changed")) {
                String broadcastReceived = intent.getStringExtra("controller.pin.changed");

                if (broadcastReceived.equals("CHANGED_PIN")) {
                    // Saves the PIN from the most recent valid click, not text read from the input
                    // fields.
                    tinyDB.putControllerPin(newPinValue);

                    progressBar.setVisibility(View.GONE);
                    changingPin.setVisibility(View.GONE);
                    alertDialog.show();
                    newPin.setText("");
                    retypePin.setText("");
                }
            }
        }
    };

    /**
     * Takes the PIN as its single parameter and returns whether both lines went out.
     */
    public class ChangeControllerPINViaBLE extends AsyncTask<String, Void, Boolean> {
        private String TAG = "SendNewPIN";
        private OutputStream signOutputStream;


        public ChangeControllerPINViaBLE() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // These views are hidden again by the confirmation broadcast, or by onPostExecute
            // when the send failed.
            progressBar.setVisibility(View.VISIBLE);
            changingPin.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                StringBuilder pinCommand = new StringBuilder();
                // The time command is sent first and the PIN command second, each as its own line;
                // if the first send throws, the PIN is never sent.
                send(Constants.getTime());
                pinCommand.setLength(0);

                // With PIN 123456 the command is "*,123456", and sendConfig adds the newline.
                pinCommand.append("*,").append(params[0]);
                send(pinCommand.toString());

            } catch (Exception e) {

                e.printStackTrace();
                // A false result makes onPostExecute hide the progress views and show the
                // no-connection toast.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The PIN did not go out: the user is told, and nothing waits for a confirmation.
            if (!result) {
                progressBar.setVisibility(View.GONE);
                changingPin.setVisibility(View.GONE);
                Toast.makeText(ControllerPINSetup.this, R.string.no_ble_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only Devices.sendConfig carries the message. Exceptions are logged and passed on, so the
     * caller can tell that a send failed.
     */
    private void send(String msg) throws IOException {
        try {

            SpannableStringBuilder spn = new SpannableStringBuilder(msg + '\n');
            byte[] data = (msg + '\n').getBytes();
            // Only msg is passed on; sendConfig appends the newline itself.
            Devices.sendConfig(msg, this);

        } catch (Exception e) {
            e.printStackTrace();
            // The rethrow reaches doInBackground, which turns it into a false result.
            throw e;
        }
    }
}
