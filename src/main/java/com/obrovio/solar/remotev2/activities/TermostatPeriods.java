/*
 * Shows a thermostat's period list and lets the user pick which output ("rel", "pwm" or "ana"
 * keys) the thermostat drives and which temperature sensor feeds it. onCreateView reads the
 * renamed-item map and the last selected thermostat key from TinyDB, loads that key's Relay from
 * Constants.workingWeekList, and builds the sensor and output lists. onViewCreated binds those
 * lists to two spinners and sets up the periods RecyclerView. Choosing a different output stores
 * its key and replaces this fragment with a fresh instance so everything reloads for it. Choosing
 * a sensor writes the sensor's value into the held Relay and saves it for the day selected in
 * TinyDB.
 */
package com.obrovio.solar.remotev2.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.adapters.ThermostatPeriodsAdapter;
import com.obrovio.solar.remotev2.adapters.ThermostatRelayAdapter;
import com.obrovio.solar.remotev2.adapters.ThermostatSensorAdapter;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.Relay;
import com.obrovio.solar.remotev2.models.RenameObject;
import com.obrovio.solar.remotev2.models.ThermostatRelay;
import com.obrovio.solar.remotev2.models.ThermostatSensor;
import com.obrovio.solar.remotev2.models.TinyDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TermostatPeriods extends Fragment {
    private RecyclerView periodsRecyclerView;
    private ThermostatPeriodsAdapter thermostatPeriodsAdapter;
    private Context context;
    private TinyDB tinyDB;
    /**
     * Maps item keys such as "rel1" or "temp_ext2" to the RenameObject whose name is displayed;
     * every key looked up below must be present, or getName is called on null and throws.
     */
    private HashMap<String, RenameObject> customNames;
    private List<ThermostatSensor> thermostatSensors;
    private List<ThermostatRelay> thermostatRelays;
    private TextView thermostatName;
    private Spinner sensorSpinner;
    private Spinner relaySpinner;
    private Switch thermostatMainSwitch;
    private Relay relay;
    private ThermostatSensorAdapter thermostatSensorAdapter;
    private ThermostatRelayAdapter thermostatRelayAdapter;
    /**
     * Key of the thermostat being edited, read once per fragment instance; a different choice
     * reaches the screen only through a new instance.
     */
    private String relName;

    public TermostatPeriods() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();

        tinyDB = new TinyDB(context);
        customNames = tinyDB.getRenamedItems();

        relName = tinyDB.getLastSelectedThermostat();

        Log.d("SPINN_onLOad", "od tinydb zemam last selected: "+relName);


        // The sensor spinner's listener later mutates this Relay and saves it back.
        relay = Constants.workingWeekList.getThermostat(0, relName, context);


        // Built here, before inflation, because onViewCreated hands both lists to the spinner
        // adapters and indexes them by spinner position.
        thermostatSensors = prepareSensorsList();
        thermostatRelays = getThermostatNames();

        tinyDB.getLastSelectedThermostat();


        Log.d("TH_PER", "onCreateView");
        return inflater.inflate(R.layout.termostat_fragment_periods, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getContext();

        Log.d("TH_PER", "onViewCreated");

        periodsRecyclerView = view.findViewById(R.id.timer_periods_recycler_view);
        thermostatPeriodsAdapter = new ThermostatPeriodsAdapter(context);
        periodsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        periodsRecyclerView.setAdapter(thermostatPeriodsAdapter);


        thermostatName = view.findViewById(R.id.period_title);
        // The thermostat key is mapped through Constants.getThermostatName to the key whose custom
        // name is shown as the title.
        thermostatName.setText(customNames.get(Constants.getThermostatName(relName)).getName());

        Log.d("SPINN_onLOad", "Constants.getThermostatName: "+Constants.getThermostatName(relName));
        Log.d("SPINN_onLOad", "customNames.get: "+customNames.get(Constants.getThermostatName(relName)).getName());



        relaySpinner = view.findViewById(R.id.thermostat_relay_spinner);
        thermostatRelayAdapter = new ThermostatRelayAdapter((Activity) context, R.layout.dropdown_sensor_item, R.id.sensorName, thermostatRelays);
        relaySpinner.setAdapter(thermostatRelayAdapter);


        // Selects the stored key's position before the listener is attached.
        int selectedRelayItem = getSelectedRelayIndex(tinyDB.getLastSelectedThermostat());
        relaySpinner.setSelection(selectedRelayItem);
        relaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Spinners also report their initial selection; because that position holds the
                // stored key, it lands in the else branch, so a freshly created instance does not
                // reload itself again.
                if (!tinyDB.getLastSelectedThermostat().equals(thermostatRelays.get(i).getKey())) {
                    tinyDB.putLastSlectedThermostat(thermostatRelays.get(i).getKey());
                    Log.d("TH_PER", "last selected relay: "+tinyDB.getLastSelectedThermostat());

                    AppCompatActivity activity = (AppCompatActivity) context;
                    Fragment termostatPeriods = new TermostatPeriods();
                    // Pops the back-stack entry and puts a new instance in the frame, so
                    // onCreateView runs again and reads the key just stored.
                    activity.getSupportFragmentManager().popBackStack();
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.configFrame, termostatPeriods).commit();

                    //update na switchot/osvetluvanje vo layautot
                    Termostat termostat = (Termostat) getActivity();
                    // The host activity is cast to Termostat and its switch is set from the newly
                    // selected output's active flag.
                    Relay zemiRele = Constants.workingWeekList.getThermostat(0,tinyDB.getLastSelectedThermostat(), context);
                    termostat.setSwitch(zemiRele.getIsThermostatActive());

                } else {
                    Log.d("SPINN", "vlegov vo ELSE na ThermostatPeriods");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        sensorSpinner = view.findViewById(R.id.thermostat_sensor_spinner);
        thermostatSensorAdapter = new ThermostatSensorAdapter((Activity) context, R.layout.dropdown_sensor_item, R.id.sensorName, thermostatSensors);
        sensorSpinner.setAdapter(thermostatSensorAdapter);

        // Picks the list entry whose value equals the sensor input stored in the relay.
        int selectedSensorItem = getSelectedSensorIndex(relay.getRuuviSensorInput());
        sensorSpinner.setSelection(selectedSensorItem);
        sensorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Also runs for the spinner's initial selection, which re-saves the value already
                // stored.
                relay.setRuuviSensorInput(thermostatSensors.get(i).getValue());

                Log.d("CHECKED", "ThermostatPeriods saveThermostatToConfig od sensorSpinner.onItemSelected");
                Constants.saveThermostatToConfig(tinyDB.getThermostatSelectedDay(), relay, tinyDB.getLastSelectedThermostat(), context);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Lists external sensors first, then internal ones, and list order is spinner position. With 2
     * external and 2 internal sensors, entries are temp_ext1→36, temp_ext2→37, temp1→0, temp2→1.
     */
    private List<ThermostatSensor> prepareSensorsList() {
        List<ThermostatSensor> sensorList = new ArrayList<>();

        int internalSensorCount = tinyDB.getSensorNumber();

        int internalSensorMax = internalSensorCount + 1;

        int externalSensorMax = tinyDB.getRuuviSensorNumber() + 1;

        for (int i = 1; i < externalSensorMax; i++) {
            String key = "temp_ext" + i;
            sensorList.add(new ThermostatSensor(customNames.get(key).getName(), i+35, key));
        }

        for (int i = 1; i < internalSensorMax; i++) {
            String key = "temp" + i;
            sensorList.add(new ThermostatSensor(customNames.get(key).getName(), i - 1, key));
        }

        return sensorList;
    }

    /**
     * Linear search for the output with the given key; returns its position, or -1 when none
     * matches.
     */
    private int getSelectedRelayIndex(String selectedRelay) {
        for (ThermostatRelay thermostatRelay : thermostatRelays) {
            if (thermostatRelay.getKey().equals(selectedRelay)) {
                return thermostatRelays.indexOf(thermostatRelay);
            }
        }
        return -1;
    }

    /**
     * Linear search for the sensor with the given value; returns its position, or -1 when none
     * matches.
     */
    private int getSelectedSensorIndex(int selectedSenzor) {
        for (ThermostatSensor thermostatSensor : thermostatSensors) {
            if (thermostatSensor.getValue() == selectedSenzor) {
                return thermostatSensors.indexOf(thermostatSensor);
            }
        }
        return -1;
    }

    /**
     * Builds the output list from the stored counts in the order relays, then pwm, then ana. For
     * example, 2 relays, 1 pwm and 0 ana give rel1, rel2, pwm1.
     */
    private List<ThermostatRelay> getThermostatNames() {
        List<ThermostatRelay> relayList = new ArrayList<>();

        int relCount = tinyDB.getRelayNumber();
        int relMax = relCount + 1;

        int pwmCount =  tinyDB.getPwmNumber();
        int pwmMax = pwmCount + 1;

        int anaCount =  tinyDB.getAnalogNumber();
        int anaMax = anaCount + 1;
        for (int i = 1; i < relMax; i++) {
            String key = "rel"+i;
            relayList.add(new ThermostatRelay(customNames.get(key).getName(), key));
        }

        for (int i = 1; i < pwmMax; i++) {

            String key = "pwm"+i;
            relayList.add(new ThermostatRelay(customNames.get(key).getName(), key));
        }

        for (int i = 1; i < anaMax; i++) {

            String key = "ana"+i;
            relayList.add(new ThermostatRelay(customNames.get(key).getName(), key));
        }

        return relayList;
    }


    /**
     * Builds the list from the keys returned by Constants.getActiveRelays(-1, context) instead of
     * from the stored counts.
     */
    private List<ThermostatRelay> getThermostatNamesDynamic() {

        List<ThermostatRelay> relayList = new ArrayList<>();

        for (String reles : Constants.getActiveRelays(-1, context)) {

            relayList.add(new ThermostatRelay(customNames.get(reles).getName(), reles));
        }

        return relayList;
    }
}
