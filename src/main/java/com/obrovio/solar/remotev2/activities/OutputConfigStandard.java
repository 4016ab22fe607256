/*
 * Shows the standard-mode settings for one relay: a list of temperature periods and a slider that
 * picks the input sensor. onCreateView reads the relay, day and position from the arguments, loads
 * the sensor count and custom names from TinyDB, and titles the activity with the day name and the
 * relay's custom name. onViewCreated then builds the period list and wires the slider. Every
 * slider step writes the sensor index into the relay and saves it through
 * workingWeekList.setRelay.
 */
package com.obrovio.solar.remotev2.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.adapters.StandardConfigAdapter;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.Relay;
import com.obrovio.solar.remotev2.models.RenameObject;
import com.obrovio.solar.remotev2.models.TinyDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OutputConfigStandard extends Fragment {

    private StandardConfigAdapter standardConfigAdapter;
    private RecyclerView standardPeriodsRecyclerView;
    private int day, relayPosition;
    private Relay relay;
    private String relayType;
    private Context context;
    private TextView selectedSensorVal;
    private SeekBar sensorSlider;
    private HashMap<String, RenameObject> customNames;
    private int maxSensors;
    private TinyDB tinyDB;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b = getArguments();
        relay = (Relay) b.getSerializable(Constants.BUNDLE_RELAY);
        day = b.getInt(Constants.BUNDLE_DAY);
        relayPosition = b.getInt(Constants.BUNDLE_RELAY_POSITION);
        context = getContext();
        tinyDB = new TinyDB(context);
        // Variant 0, 1 or 2 becomes the letter used as the type code when saving.
        switch (relay.getRelayVariant()) {
            case 0:
                relayType = "R";
                break;
            case 1:
                relayType = "P";
                break;
            case 2:
                relayType = "A";
                break;
        }

        maxSensors = tinyDB.getSensorNumber();
        customNames = tinyDB.getRenamedItems();
        getActivity().setTitle(Constants.getDayName(context, day) + " - " + Constants.getCustomName(context, relayPosition));
        return inflater.inflate(R.layout.fragment_standard, container, false);
    }

    /**
     * Returns the 1-based position of the highest set bit, or 1 when n is 0; for example 0b0101
     * sets positions 1 and 3 and gives 3. The unsigned shift ends the loop even for negative n,
     * which gives 32.
     */
    private static int bitPositions(int n) {
        int out = 1;
        List<Integer> bitPositions = new ArrayList<Integer>();
        int position = 1;
        while (n != 0) {
            if ((n & 1) != 0) bitPositions.add(position);
            ++position;
            n >>>= 1;
        }
        if (bitPositions.size() != 0) {
            out = bitPositions.get(bitPositions.size() - 1);
            if (out <= 0) {
                out = 1;
            }
        }

        return out;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        selectedSensorVal = view.findViewById(R.id.sensor_input_text);
        sensorSlider = view.findViewById(R.id.sensor_input_selector);
        standardPeriodsRecyclerView = view.findViewById(R.id.standard_periods_view);

        // The adapter gets the highest set bit position of the relay's temperature-period mask as
        // its last argument.
        standardConfigAdapter = new StandardConfigAdapter(relay, day, relayPosition, context, bitPositions(relay.getTempPeriods()));
        standardPeriodsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        standardPeriodsRecyclerView.setAdapter(standardConfigAdapter);

        int sensor = relay.getSensor_INPUT1();
        // The slider runs from 0 to maxSensors - 1; with 4 sensors that is 0 to 3.
        sensorSlider.setMax(maxSensors - 1);
        sensorSlider.setProgress(sensor);
        // Sensor indices are zero-based but name keys are one-based, so index 0 looks up "temp1".
        // customNames must hold a key for every index the slider can reach.
        String sensorName = customNames.get("temp" + String.valueOf(sensor + 1)).getName();
        selectedSensorVal.setText(sensorName);

        sensorSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String sensorName = customNames.get("temp" + String.valueOf(i + 1)).getName();
                selectedSensorVal.setText(sensorName);
                relay.setSensor_INPUT1(i);
                // Saving on every progress change means a drag stores each intermediate sensor,
                // not just the one at release.
                Constants.workingWeekList.setRelay(relay, day, relayPosition, relayType, context);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });
    }
}
