/*
 * Shows and edits the target temperature of whichever time period covers the current clock time,
 * for the thermostat last selected in TinyDB. onCreateView loads that thermostat's Relay and its
 * start and stop arrays, finds the current period and turns the period bitmask into a string of
 * characters. onResume reloads the relay and attaches every listener. The slider and the plus and
 * minus buttons write the temperature, in tenths of a degree, into the relay's per-period array.
 * The mode toggles set the cooling flag and the thermostat toggle flips the current period's bit.
 * Each change is saved through Constants.saveThermostatToConfig for the day stored in TinyDB.
 */
package com.obrovio.solar.remotev2.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.Relay;
import com.obrovio.solar.remotev2.models.RenameObject;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.triggertrap.seekarc.SeekArc;

import java.util.Calendar;
import java.util.HashMap;

public class TermostatTemperature extends Fragment {
    private Context context;
    private TinyDB tinyDB;
    /**
     * Index 0–3 of the period covering now, used to index the temperature array and the
     * activePeriods string.
     */
    private int currentPeriod;
    private HashMap<String, RenameObject> customNames;
    private FloatingActionButton fab;
    private SeekArc thermostatSlider;
    private Button btnMinus;
    private Button btnPlus;
    private ImageButton openPeriods;
    private TextView thermostatName;
    /**
     * One character per period ('1' or '0'), indexed by period number.
     */
    private String activePeriods;
    private TextView thermostatValue;
    private int ruuviSensorInput;
    private int[] thermostatTempHyst;
    private ToggleButton thermostatToggle;
    private TextView currentTemp;
    private ToggleButton heatingToggle;
    private ToggleButton coolingToggle;
    private Double selectedTemperature;
    private int isThermostatActive;
    /**
     * Per-period targets in tenths of a degree; 215 is shown as 21.5.
     */
    private int[] thermostatMaxTemperature;
    /**
     * Start and stop hours and minutes of the four periods, indexed 0–3 as getPeriod scans them.
     */
    private int[] timerHour, timerMinute, timerStop, timerStopMinute;
    private Relay relay;
    private int thermostatPeriods;


    public TermostatTemperature() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        tinyDB = new TinyDB(context);

        customNames = tinyDB.getRenamedItems();

        relay = Constants.workingWeekList.getThermostat(0, tinyDB.getLastSelectedThermostat(), context);

        timerHour = relay.getPeriodStartHourThermostatTemp();
        timerMinute = relay.getPeriodStartMinutesThermostatTemp();
        timerStop = relay.getPeriodStopHourThermostatTemp();
        timerStopMinute = relay.getPeriodStopMinutesThermostatTemp();
        currentPeriod = getPeriod(timerHour, timerMinute, timerStop, timerStopMinute);
        // The bitmask's binary string goes through Constants.addFour before it is indexed by
        // period.
        activePeriods = Constants.addFour(Integer.toBinaryString(relay.getThermostatTempPeriods()));

        thermostatMaxTemperature = relay.getThermostatMaxTemperature();

        return inflater.inflate(R.layout.termostat_fragment_temperature, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        thermostatValue = view.findViewById(R.id.thermometerValue);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "font/quartz.ttf");
        thermostatValue.setTypeface(font);
        // Converts tenths to degrees: 215 / 10f gives "21.5".
        thermostatValue.setText(String.valueOf(thermostatMaxTemperature[currentPeriod] / 10f));

        thermostatName = view.findViewById(R.id.period_title);
        thermostatName.setText(customNames.get(Constants.getThermostatName(tinyDB.getLastSelectedThermostat())).getName());

        thermostatSlider = view.findViewById(R.id.thermostat_seekBar);
        btnMinus = view.findViewById(R.id.btnMinus);
        btnPlus = view.findViewById(R.id.btnPlus);

        openPeriods = view.findViewById(R.id.openPeriods);
        heatingToggle = view.findViewById(R.id.toggleHeatingMode);
        coolingToggle = view.findViewById(R.id.toggleCoolingMode);
        thermostatToggle = view.findViewById(R.id.toggleThermostat);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        relay = Constants.workingWeekList.getThermostat(0, tinyDB.getLastSelectedThermostat(), context);
        activePeriods = Constants.addFour(Integer.toBinaryString(relay.getThermostatTempPeriods()));
        currentPeriod = getPeriod(timerHour, timerMinute, timerStop, timerStopMinute);

        openPeriods.setOnClickListener(open -> {
            AppCompatActivity activity = (AppCompatActivity) context;
            Fragment termostatPeriods = new TermostatPeriods();
            // Added to the back stack as "periods", so Back returns to this screen.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.configFrame, termostatPeriods).addToBackStack("periods").commit();
        });

        // slider steps are 0.5 degrees starting at 10
        Double realMaxTemp = thermostatMaxTemperature[currentPeriod] / 10d;
        // For example, stored 215 becomes 21.5, minus 10 is 11.5, times 2 gives progress 23.
        double progressValue = (realMaxTemp - 10d);
        progressValue *= 2;
        thermostatSlider.setProgress((int) progressValue);

        // Heating and cooling are shown as mutually exclusive, with cooling only when the flag is
        // 1.
        if (relay.getIsCoolingMode() == 1) {
            heatingToggle.setChecked(false);
            coolingToggle.setChecked(true);
        } else {
            heatingToggle.setChecked(true);
            coolingToggle.setChecked(false);
        }

        thermostatToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edits a copy of the string; only the current period's character changes.
                StringBuilder sb = new StringBuilder(activePeriods);

                if (thermostatToggle.isChecked()) {
                    sb.setCharAt(currentPeriod, '1');
                    setAllEnabled();
                } else {
                    sb.setCharAt(currentPeriod, '0');
                    setAllDisabled();
                }
                activePeriods = sb.toString();

                // The string is reversed before it is parsed in base 2, so index i becomes bit i:
                // "1010" reverses to "0101", which is 5.
                relay.setThermostatTempPeriods(Integer.parseInt(sb.reverse().toString(), 2));
                Constants.saveThermostatToConfig(tinyDB.getThermostatSelectedDay(), relay, tinyDB.getLastSelectedThermostat(), context);
            }
        });

        thermostatSlider.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int i, boolean b) {
                // Only the displayed value follows the drag; the new target is stored and saved in
                // onStopTrackingTouch.
                thermostatMaxTemperature = relay.getThermostatMaxTemperature();
                int progress = i;
                selectedTemperature = 0.5 * progress + 10;
                int selectMaxTemp = Double.valueOf(selectedTemperature * 10).intValue();
                thermostatValue.setText(String.valueOf(selectedTemperature));
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                thermostatMaxTemperature = relay.getThermostatMaxTemperature();
                int progress = seekArc.getProgress();
                // Progress 23 gives 0.5 × 23 + 10 = 21.5 °C, stored as 215.
                selectedTemperature = 0.5 * progress + 10;
                int selectMaxTemp = Double.valueOf(selectedTemperature * 10).intValue();
                thermostatValue.setText(String.valueOf(selectedTemperature));
                // Writes into the array the relay returned, then passes it back before saving.
                thermostatMaxTemperature[currentPeriod] = selectMaxTemp;
                relay.setThermostatMaxTemperature(thermostatMaxTemperature);

                Constants.saveThermostatToConfig(tinyDB.getThermostatSelectedDay(), relay, tinyDB.getLastSelectedThermostat(), context);

            }
        });

        btnPlus.setOnClickListener(plus -> {
            // Progress 40 is the top step: 0.5 × 40 + 10 = 30.0 °C.
            if (thermostatSlider.getProgress() < 40) {
                thermostatSlider.setProgress(thermostatSlider.getProgress() + 1);
                int progress = thermostatSlider.getProgress();
                thermostatMaxTemperature = relay.getThermostatMaxTemperature();
                selectedTemperature = 0.5 * progress + 10;
                int selectedPlusMaxTemp = Double.valueOf(selectedTemperature * 10).intValue();
                thermostatValue.setText(String.valueOf(selectedTemperature));
                thermostatMaxTemperature[currentPeriod] = selectedPlusMaxTemp;
                relay.setThermostatMaxTemperature(thermostatMaxTemperature);

                Constants.saveThermostatToConfig(tinyDB.getThermostatSelectedDay(), relay, tinyDB.getLastSelectedThermostat(), context);

            }
        });

        btnMinus.setOnClickListener(minus -> {
            // One notch down is 0.5 °C; for example, progress 23 to 22 stores 210.
            thermostatSlider.setProgress(thermostatSlider.getProgress() - 1);
            int progress = thermostatSlider.getProgress();
            thermostatMaxTemperature = relay.getThermostatMaxTemperature();
            selectedTemperature = 0.5 * progress + 10;
            int selectedMinusMaxTemp = Double.valueOf(selectedTemperature * 10).intValue();
            thermostatValue.setText(String.valueOf(selectedTemperature));
            thermostatMaxTemperature[currentPeriod] = selectedMinusMaxTemp;
            relay.setThermostatMaxTemperature(thermostatMaxTemperature);

            Constants.saveThermostatToConfig(tinyDB.getThermostatSelectedDay(), relay, tinyDB.getLastSelectedThermostat(), context);

        });

        coolingToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecking one mode checks the other, so exactly one toggle stays checked.
                if (coolingToggle.isChecked()) {
                    heatingToggle.setChecked(false);
                    relay.setIsCoolingMode(1);
                } else {
                    heatingToggle.setChecked(true);
                    relay.setIsCoolingMode(0);
                }
                Constants.saveThermostatToConfig(tinyDB.getThermostatSelectedDay(), relay, tinyDB.getLastSelectedThermostat(), context);
            }
        });

        heatingToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (heatingToggle.isChecked()) {
                    coolingToggle.setChecked(false);
                    relay.setIsCoolingMode(0);
                } else {
                    coolingToggle.setChecked(true);
                    relay.setIsCoolingMode(1);
                }
                Constants.saveThermostatToConfig(tinyDB.getThermostatSelectedDay(), relay, tinyDB.getLastSelectedThermostat(), context);
            }
        });

        // The toggle shows whether the current period's character is '1'.
        thermostatToggle.setChecked(activePeriods.charAt(currentPeriod) == '1');

        // With the thermostat inactive, every control including the period toggle is disabled.
        // Otherwise the controls follow the current period's bit.
        if (relay.getIsThermostatActive() == 0) {
            setAllDisabled();
            thermostatToggle.setEnabled(false);
        } else {
            if (activePeriods.charAt(currentPeriod) == '1') {
                setAllEnabled();
            } else {
                setAllDisabled();
            }
        }
    }

    /**
     * Leaves the period toggle enabled so the period can be switched back on.
     */
    private void setAllDisabled() {
        thermostatSlider.setEnabled(false);
        btnMinus.setEnabled(false);
        btnPlus.setEnabled(false);
        coolingToggle.setEnabled(false);
        heatingToggle.setEnabled(false);
    }

    private void setAllEnabled() {
        // Re-enables the period toggle too, which matters after the inactive case disabled it.
        thermostatToggle.setEnabled(true);
        thermostatSlider.setEnabled(true);
        btnMinus.setEnabled(true);
        btnPlus.setEnabled(true);
        coolingToggle.setEnabled(true);
        heatingToggle.setEnabled(true);

        // Re-syncs the slider to the stored target, using the same tenths-to-progress conversion
        // as onResume.
        Double realMaxTemp = thermostatMaxTemperature[currentPeriod] / 10d;
        double progressValue = (realMaxTemp - 10d);
        progressValue *= 2;
        thermostatSlider.setProgress((int) progressValue);

    }

    // Returns the index of the period active now; with none active, opens the periods screen and returns 0
    private int getPeriod(int[] timerHour, int[] timerMinute, int[] timerStop, int[] timerStopMinute) {
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        int currentSecond = calendar.get(Calendar.SECOND);

        int period = -1;

        // Periods are checked in order 0–3; when periods overlap, the lowest index wins.
        for (int i = 0; i < 4; i++) {
            if (isActiveTime(currentHour, currentMinute, currentSecond, timerHour[i], timerMinute[i], timerStop[i], timerStopMinute[i])) {
                period = i;
                break;
            }
        }

        // Returning 0 keeps the caller's array indexing valid while the committed transaction
        // swaps in the periods screen.
        if (period == -1) {
            AppCompatActivity activity = (AppCompatActivity) this.context;
            Fragment termostatPeriods = new TermostatPeriods();
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.configFrame, termostatPeriods).commit();
            return 0;
        }

        return period;
    }

    private boolean isActiveTime(int currentHour, int currentMinute, int currentSecond,
                                 int timerStartHour, int timerStartMinute, int timerEndHour, int timerEndMinute) {
        // A period whose start equals its stop has zero length and is never active.
        if (timerStartHour == timerEndHour && timerStartMinute == timerEndMinute) {
            return false;
        }

        // Active from the start minute through the minute before the stop. In the stop minute,
        // only second 0 counts, or up to second 59 when the stop is 23:59. For 08:00–12:30,
        // 12:30:00 is active and 12:30:01 is not.
        return ((currentHour > timerStartHour
                || (currentHour == timerStartHour && currentMinute > timerStartMinute)
                || (currentHour == timerStartHour && currentMinute == timerStartMinute && currentSecond >= 0))
                && (currentHour < timerEndHour
                || (currentHour == timerEndHour && currentMinute < timerEndMinute))
                || (currentHour == timerEndHour
                && (currentMinute == timerEndMinute
                && currentSecond <= (timerEndHour == 23 && timerEndMinute == 59 ? 59 : 0))));
    }

}
