/*
 * Shows and edits the differential-control settings of one relay for one day: which sensors are
 * compared, the collector temperature window, the switch-on differential and hysteresis, the
 * sanitary maximum, holiday and anti-frost modes, and a PWM or analog output range. onCreateView
 * reads the relay, day and position from the fragment arguments, and onViewCreated then binds
 * every widget. Each listener writes straight into the shared relay object and then calls
 * saveRelayToConfig, so every edit is pushed to the week list right away. Most listeners are
 * attached before the widget gets its starting value, so that first assignment can already run
 * them.
 */
package com.obrovio.solar.remotev2.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.Relay;
import com.obrovio.solar.remotev2.models.RenameObject;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.obrovio.solar.remotev2.workers.timepicker.MyRadialPickerLayout;
import com.obrovio.solar.remotev2.workers.timepicker.MyTimePickerDialog;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import java.util.HashMap;

/**
 * Fragment holding one relay's differential settings; all state lives in the fields below and is
 * filled in during onCreateView and onViewCreated.
 */
public class OutputConfigDifferential extends Fragment {
    /**
     * Taken from getContext in onCreateView; used for resources, the TinyDB store and the
     * time-picker activity cast.
     */
    private Context context;
    private TinyDB tinyDB;
    /**
     * Working copy of the relay, read from the arguments; every listener edits this one object
     * before saving it.
     */
    private Relay relay;
    /**
     * Day and relay slot from the arguments; they pick the title and the place in the week list
     * where saveRelayToConfig stores the relay.
     */
    private int day;
    private int relayPosition;
    /**
     * Display names keyed "temp" plus a 1-based sensor number, e.g. "temp1"; the sensor pickers
     * look up progress + 1 here.
     */
    private HashMap<String, RenameObject> customNames;
    /**
     * Number of sensors from TinyDB; each sensor picker gets a maximum of maxSensors - 1, so 4
     * sensors give progress 0 to 3.
     */
    private int maxSensors;

    private TextView sensor1Val;
    private SeekBar sensor1Seekbar;
    private TextView sensor2Val;
    private SeekBar sensor2Seekbar;
    private TextView sanitarySensorVal;
    private SeekBar sanitarySensorSeekbar;
    private SwitchCompat drainbackToggle;
    private SwitchCompat sanitarySwitch;
    private ConstraintLayout sanitarySensorView;

    private TextView collectorRangeHeader;
    private CrystalRangeSeekbar collectorRange;
    private TextView collectorMinVal;
    private TextView collectorMaxVal;
    private TextView differentialVal;
    private SeekBar differentialSeekbar;
    private TextView hysteresisVal;
    private SeekBar hysteresisSeekbar;
    private ConstraintLayout sanitaryTempView;
    private TextView sanitaryTempMaxVal;
    private SeekBar sanitaryTempMaxSeekbar;

    private SwitchCompat holidayModeSwitch;
    private ConstraintLayout holidayModeView;
    private SeekBar holidayModeSeekbar;
    private TextView holidayModeVal;
    private TextView holidayModeTimerange;

    private SwitchCompat antiFrostSwitch;
    private ConstraintLayout antiFrostView;
    private SeekBar antiFrostSeekbar;
    private TextView antiFrostVal;


    private ConstraintLayout pwmView;
    private CrystalRangeSeekbar pwmPercentSeekBar;
    private TextView pwmRangeMaxVal;
    private TextView pwmRangeMinVal;
    private TextView pwmRangeHeader;

    private View sanitarySensorDivider;

    /**
     * True for any relay variant other than 0; shows the PWM/analog range block.
     */
    private boolean isPWM;
    /**
     * One-letter code for the relay variant, passed on with every save; set in onCreateView.
     */
    private String relayType;
    /**
     * Only changes the range header text; the block itself is governed by isPWM.
     */
    private boolean isAnalog = false;

    /**
     * Per-relay arrays; only index 0 is read or written here, as the max (on) and min (off) thumbs
     * of the range bar.
     */
    private int[] pwmPercentOn;
    private int[] pwmPercentOff;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getArguments must hold the relay, day and position keys, since they are read without a
        // null check.
        Bundle bundle = getArguments();
        context = getContext();
        tinyDB = new TinyDB(context);

        relay = (Relay) bundle.getSerializable(Constants.BUNDLE_RELAY);
        day = bundle.getInt(Constants.BUNDLE_DAY);
        relayPosition = bundle.getInt(Constants.BUNDLE_RELAY_POSITION);
        customNames = tinyDB.getRenamedItems();

        // Variant 0 is a plain relay; 1 and 2 both count as PWM-style outputs and show the range
        // block.
        isPWM = relay.getRelayVariant() != 0;

        getActivity().setTitle(Constants.getDayName(context, day) + " - " + Constants.getCustomName(context, relayPosition));
        // Variant 0 gives "R", 1 gives "P" and 2 gives "A", and only 2 marks the relay as analog;
        // any other variant leaves relayType null.
        switch (relay.getRelayVariant()){
            case 1:
                relayType = "P";
                break;
            case 2:
                relayType = "A";
                isAnalog = true;
                break;
            case 0:
                relayType = "R";
        }



        maxSensors = tinyDB.getSensorNumber();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_differential, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Widgets are bound only here, once the layout has been inflated and findViewById can find
        // them.
        setUpDifferentialView(view);
    }

    /**
     * Finds every widget, attaches its listener, then loads the relay's stored values. Listeners
     * are mostly attached first, so a starting value that differs from the widget default runs the
     * listener: the label is updated and the relay is saved again unchanged.
     */
    private void setUpDifferentialView(final View view){
        sensor1Val = view.findViewById(R.id.sensor_input_text_1);
        sensor1Seekbar = view.findViewById(R.id.sensor_input_selector_1);
        sensor2Val = view.findViewById(R.id.sensor_input_text_2);
        sensor2Seekbar = view.findViewById(R.id.sensor_input_selector_2);
        sanitarySensorVal = view.findViewById(R.id.sanitary_sensor_selector_value);
        sanitarySensorSeekbar = view.findViewById(R.id.sanitary_sensor_picker_selector);
        drainbackToggle = view.findViewById(R.id.drainback_toggle);
        sanitarySwitch = view.findViewById(R.id.sanitary_sensor_toggle);
        sanitarySensorView = view.findViewById(R.id.sanitary_sensor_view);
        collectorRangeHeader = view.findViewById(R.id.t_collector_max_header);
        sanitarySensorDivider = view.findViewById(R.id.divider3);
        collectorRange = view.findViewById(R.id.t_collector_range_value);
        collectorMinVal = view.findViewById(R.id.collector_temp_min_val);
        collectorMaxVal = view.findViewById(R.id.collector_temp_max_val);
        differentialVal = view.findViewById(R.id.t_solar_diff_value);
        differentialSeekbar = view.findViewById(R.id.t_solar_diff_seekbar);
        hysteresisVal = view.findViewById(R.id.t_solar_hist_value);
        hysteresisSeekbar = view.findViewById(R.id.t_solar_hist_seekbar);
        sanitaryTempView = view.findViewById(R.id.sanitary_temp_view);
        sanitaryTempMaxVal = view.findViewById(R.id.t_san_max_value);
        sanitaryTempMaxSeekbar = view.findViewById(R.id.t_sanitary_seekbar);
        holidayModeSwitch = view.findViewById(R.id.holidaySwitch);
        holidayModeView = view.findViewById(R.id.holiday_mode_view);
        holidayModeSeekbar = view.findViewById(R.id.t_holiday_seekbar);
        holidayModeVal = view.findViewById(R.id.t_holiday_value);
        holidayModeTimerange = view.findViewById(R.id.holiday_time_range_value);
        antiFrostSwitch = view.findViewById(R.id.antifrostSwitch);
        antiFrostView = view.findViewById(R.id.antifrost_view);
        antiFrostSeekbar = view.findViewById(R.id.t_antifrost_seekbar);
        antiFrostVal = view.findViewById(R.id.t_antifrost_value);
        pwmView = view.findViewById(R.id.differential_pwm_view);
        pwmPercentSeekBar = view.findViewById(R.id.differential_pwm_range_seekBar);
        pwmRangeMinVal = view.findViewById(R.id.period_time_pwm_min_val);
        pwmRangeMaxVal = view.findViewById(R.id.period_time_pwm_max_val);
        pwmRangeHeader = view.findViewById(R.id.differential_pwm_on_percentage_header);

        // A SeekBar progress is the 0-based sensor index; with 4 sensors the max is 3 and the
        // labels run from "temp1" to "temp4".
        sensor1Seekbar.setMax(maxSensors - 1);
        // The labels are set by hand first because setProgress(0) on a bar already at 0 does not
        // call the listener, so a relay using sensor index 0 would otherwise show no name.
        sensor1Val.setText(customNames.get("temp" + String.valueOf(1)).getName());
        sensor2Val.setText(customNames.get("temp" + String.valueOf(1)).getName());
        sanitarySensorVal.setText(customNames.get("temp" + String.valueOf(1)).getName());
        sensor1Seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sensor1Val.setText(customNames.get("temp" + String.valueOf(progress + 1)).getName());
                // Stores the 0-based index, not the 1-based name key.
                relay.setSensor_INPUT1(progress);
                saveRelayToConfig();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Runs after the listener is attached, so a non-zero stored index updates the label
        // through the callback.
        sensor1Seekbar.setProgress(relay.getSensor_INPUT1());
        sensor2Seekbar.setMax(maxSensors - 1);
        sensor2Seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sensor2Val.setText(customNames.get("temp" + String.valueOf(progress + 1)).getName());
                relay.setSensor_INPUT2(progress);
                saveRelayToConfig();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sensor2Seekbar.setProgress(relay.getSensor_INPUT2());

        // Turning the sanitary limit on shows both the sanitary sensor picker and the
        // maximum-temperature row; turning it off hides both.
        sanitarySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    sanitarySensorView.setVisibility(View.VISIBLE);
                    sanitaryTempView.setVisibility(View.VISIBLE);
                    relay.setIsTSanMaxActive(1);
                    saveRelayToConfig();

                }else{
                    sanitarySensorView.setVisibility(View.GONE);
                    sanitaryTempView.setVisibility(View.GONE);
                    relay.setIsTSanMaxActive(0);
                    saveRelayToConfig();
                }
            }
        });
        // Visibility is also set here directly because setChecked does not call the listener when
        // the switch already has that state.
        if (relay.getIsTSanMaxActive() == 1){
            sanitarySwitch.setChecked(true);
            sanitarySensorView.setVisibility(View.VISIBLE);
            sanitaryTempView.setVisibility(View.VISIBLE);
        }else{
            sanitarySwitch.setChecked(false);
            sanitarySensorView.setVisibility(View.GONE);
            sanitaryTempView.setVisibility(View.GONE);
        }
        sanitarySensorSeekbar.setMax(maxSensors - 1);
        sanitarySensorSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sanitarySensorVal.setText(customNames.get("temp" + String.valueOf(progress + 1)).getName());
                // The sanitary limit uses the third sensor input, again as a 0-based index.
                relay.setSensor_INPUT3(progress);
                saveRelayToConfig();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sanitarySensorSeekbar.setProgress(relay.getSensor_INPUT3());

        // Drainback turns the collector range into a single minimum. The right thumb is made
        // transparent, the header reads "minimum", the max label is hidden and the sanitary switch
        // is hidden, while the sanitary temperature row stays visible.
        drainbackToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    relay.setIsDrainBackActive(1);
                    saveRelayToConfig();
                    sanitarySwitch.setVisibility(View.GONE);
                    sanitarySensorDivider.setVisibility(View.GONE);
                    sanitarySensorView.setVisibility(View.GONE);
                    sanitaryTempView.setVisibility(View.VISIBLE);
                    collectorRange.setRightThumbColor(context.getResources().getColor(R.color.transparent, null));
                    // The range values are applied again after the thumb color changes, so the bar
                    // is redrawn with the stored minimum and maximum.
                    collectorRange.setMinStartValue(relay.gettCollectorMin()).setMaxStartValue(relay.gettCollectorMax()).apply();
                    collectorRangeHeader.setText(context.getResources().getString(R.string.t_collector_min));
                    collectorMaxVal.setVisibility(View.GONE);
                }else{
                    relay.setIsDrainBackActive(0);
                    saveRelayToConfig();
                    sanitarySwitch.setVisibility(View.VISIBLE);
                    sanitarySensorDivider.setVisibility(View.VISIBLE);
                    collectorRange.setRightThumbColor(context.getResources().getColor(R.color.colorAccent, null));
                    collectorRange.setMinStartValue(relay.gettCollectorMin()).setMaxStartValue(relay.gettCollectorMax()).apply();
                    collectorRangeHeader.setText(context.getResources().getString(R.string.t_collector_max));
                    collectorMaxVal.setVisibility(View.VISIBLE);
                    // With drainback off, the sanitary rows follow the stored sanitary flag again
                    // instead of staying hidden.
                    if (relay.getIsTSanMaxActive() == 1){
                        sanitarySwitch.setChecked(true);
                        sanitarySensorView.setVisibility(View.VISIBLE);
                        sanitaryTempView.setVisibility(View.VISIBLE);
                    }else{
                        sanitarySwitch.setChecked(false);
                        sanitarySensorView.setVisibility(View.GONE);
                        sanitaryTempView.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Sets the drainback layout directly as well, since setChecked calls the listener only
        // when the state actually changes.
        if (relay.getIsDrainBackActive() == 1){
            drainbackToggle.setChecked(true);
            collectorRange.setRightThumbColor(context.getResources().getColor(R.color.transparent, null));
            collectorRange.setMinStartValue(relay.gettCollectorMin()).setMaxStartValue(relay.gettCollectorMax()).apply();
            collectorRangeHeader.setText(context.getResources().getString(R.string.t_collector_min));
            collectorMaxVal.setVisibility(View.GONE);
            sanitarySwitch.setVisibility(View.GONE);
            sanitarySensorDivider.setVisibility(View.GONE);
            sanitarySensorView.setVisibility(View.GONE);
            sanitaryTempView.setVisibility(View.VISIBLE);
        }else{
            drainbackToggle.setChecked(false);
            collectorRange.setRightThumbColor(context.getResources().getColor(R.color.colorAccent, null));
            collectorRange.setMinStartValue(relay.gettCollectorMin()).setMaxStartValue(relay.gettCollectorMax()).apply();
            collectorRangeHeader.setText(context.getResources().getString(R.string.t_collector_max));
            collectorMaxVal.setVisibility(View.VISIBLE);
        }

        // While dragging, only the labels follow the thumbs; the relay is changed and saved only
        // when the drag ends, in finalValue.
        collectorRange.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                collectorMinVal.setText(minValue.toString());
                collectorMaxVal.setText(maxValue.toString());

            }
        });
        collectorRange.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                relay.settCollectorMin(minValue.intValue());
                relay.settCollectorMax(maxValue.intValue());
                saveRelayToConfig();

            }
        });
        // Applied once more now that the listeners are attached, so the min and max labels receive
        // their starting text.
        collectorRange.setMinStartValue(relay.gettCollectorMin()).setMaxStartValue(relay.gettCollectorMax()).apply();

        // Differential shown and stored as progress + 2, so progress 0 means 2 degrees. If
        // hysteresis would reach it, hysteresis is pushed down; e.g. progress 2 shows 4, and a
        // hysteresis of 4 is set to progress 2, which shows 3.
        differentialSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                differentialVal.setText(String.valueOf(progress + 2));
                // Both values are parsed back from the label text, so the labels must already hold
                // whole numbers; they are set before these bars get their first progress.
                if (Integer.valueOf(hysteresisVal.getText().toString()) >= Integer.valueOf(differentialVal.getText().toString())){
                    hysteresisSeekbar.setProgress(progress);
                }
                relay.settSolarDiff(progress + 2);
                saveRelayToConfig();
                Log.d("SLAJDERon", "ON: " + relay.gettSolarDiff() + " OFF: "+ relay.gettSolarHist());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Hysteresis shown and stored as progress + 1. If the differential would not stay above
        // it, the differential is pushed up; e.g. with a differential of 5, hysteresis progress 4
        // shows 5, and the differential bar is set to progress 5, which shows 7.
        hysteresisSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hysteresisVal.setText(String.valueOf(progress + 1));
                if (Integer.valueOf(differentialVal.getText().toString()) <= Integer.valueOf(hysteresisVal.getText().toString())){
                    differentialSeekbar.setProgress(progress + 1);
                }
                relay.settSolarHist(progress + 1);
                saveRelayToConfig();
                Log.d("SLAJDERoff", "ON: " + relay.gettSolarDiff() + " OFF: "+ relay.gettSolarHist());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Labels are filled before the bars are moved because both listeners parse the other bar's
        // label; the stored differential is at least 2 and hysteresis at least 1 for the progress
        // values to be non-negative.
        differentialVal.setText(String.valueOf(relay.gettSolarDiff()));
        hysteresisVal.setText(String.valueOf(relay.gettSolarHist()));
        differentialSeekbar.setProgress(relay.gettSolarDiff() - 2);
        hysteresisSeekbar.setProgress(relay.gettSolarHist() - 1);

        sanitaryTempMaxVal.setText(String.valueOf(relay.gettSanMax()));
        // Sanitary maximum is progress + 10, e.g. progress 50 shows 60. The label follows the
        // drag, but the relay is saved only when the thumb is released.
        sanitaryTempMaxSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sanitaryTempMaxVal.setText(String.valueOf(progress + 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                relay.settSanMax(seekBar.getProgress() + 10);
                saveRelayToConfig();
            }
        });
        // Reverses the offset; a stored 60 gives progress 50.
        sanitaryTempMaxSeekbar.setProgress(relay.gettSanMax() - 10);

        // Holiday mode shows its temperature and time-range rows only while it is switched on.
        holidayModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    relay.setIsHolidayActive(1);
                    saveRelayToConfig();
                    holidayModeView.setVisibility(View.VISIBLE);
                }else {
                    relay.setIsHolidayActive(0);
                    saveRelayToConfig();
                    holidayModeView.setVisibility(View.GONE);
                }
            }
        });
        // Holiday temperature is progress + 10 and, like the sanitary maximum, is saved only on
        // release.
        holidayModeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                holidayModeVal.setText(String.valueOf(progress + 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                relay.settHoliday(seekBar.getProgress() + 10);
                saveRelayToConfig();
            }
        });
        // Tapping the time range opens a two-time picker, sunrise then sunset, seeded with the
        // relay's stored times in 24-hour mode.
        holidayModeTimerange.setOnClickListener(new View.OnClickListener() {

            // Assumes the fragment's context is an Activity, since the dialog is shown through the
            // activity's framework fragment manager.
            final Activity activity = (Activity) context;
            @Override
            public void onClick(View view) {
            
                MyTimePickerDialog.newInstance(new MyTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(MyRadialPickerLayout view, int hourOfDaySunrise, int minuteSunrise, int hourOfDaySunset, int minuteSunset) {
                        // The picked times update the label and all four relay fields before a
                        // single save.
                        holidayModeTimerange.setText(getTimeForDisplay(hourOfDaySunrise, minuteSunrise, hourOfDaySunset, minuteSunset));
                        relay.setSunriseHour(hourOfDaySunrise);
                        relay.setSunriseMinutes(minuteSunrise);

                        relay.setSunsetHour(hourOfDaySunset);
                        relay.setSunsetMinutes(minuteSunset);

                        saveRelayToConfig();

                    }
                }, relay.getSunriseHour(), relay.getSunriseMinutes(), true, relay.getSunsetHour(), relay.getSunsetMinutes())
                        .show(activity.getFragmentManager(), "Timepickerdialog");
            }
        });
        holidayModeTimerange.setText(getTimeForDisplay(relay.getSunriseHour(),
                relay.getSunriseMinutes(), relay.getSunsetHour(), relay.getSunsetMinutes()));
        // Progress is set before the value label, since a stored value of 10 gives progress 0,
        // which may not call the listener.
        holidayModeSeekbar.setProgress(relay.gettHoliday() - 10);
        holidayModeVal.setText(String.valueOf(relay.gettHoliday()));
        if (relay.getIsHolidayActive() == 1){
            holidayModeSwitch.setChecked(true);
            holidayModeView.setVisibility(View.VISIBLE);
        }else {
            holidayModeSwitch.setChecked(false);
            holidayModeView.setVisibility(View.GONE);
        }

        antiFrostSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    relay.setIsAntiFrostActive(1);
                    saveRelayToConfig();
                    antiFrostView.setVisibility(View.VISIBLE);
                }else {
                    relay.setIsAntiFrostActive(0);
                    saveRelayToConfig();
                    antiFrostView.setVisibility(View.GONE);
                }
            }
        });
        // Anti-frost temperature is progress - 40, so progress 35 shows -5 and progress 0 shows
        // -40; it is saved on release.
        antiFrostSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                antiFrostVal.setText(String.valueOf(progress - 40));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                relay.settAntiFrost(seekBar.getProgress() - 40);
                saveRelayToConfig();
            }
        });
        // A stored -5 gives progress 35; the label is then set directly for the same reason as the
        // holiday value.
        antiFrostSeekbar.setProgress(relay.gettAntiFrost() + 40);
        antiFrostVal.setText(String.valueOf(relay.gettAntiFrost()));
        if (relay.getIsAntiFrostActive() == 1){
            antiFrostSwitch.setChecked(true);
            antiFrostView.setVisibility(View.VISIBLE);
        }else {
            antiFrostSwitch.setChecked(false);
            antiFrostView.setVisibility(View.GONE);
        }

        // Same range bar for both output kinds; only the header text differs between analog and
        // PWM.
        if(isAnalog){
            pwmRangeHeader.setText(R.string.analog_range);
        }else{
            pwmRangeHeader.setText(R.string.pwm_range);
        }

        if (isPWM){
            pwmView.setVisibility(View.VISIBLE);
            pwmPercentOn = relay.getPwmPercentOn();
            pwmPercentOff = relay.getPwmPercentOff();

            // Left thumb is the off percentage and right thumb the on percentage, both taken from
            // index 0 of the relay's arrays.
            pwmPercentSeekBar.setMinStartValue(pwmPercentOff[0])
                    .setMaxStartValue(pwmPercentOn[0]).apply();
            pwmPercentSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
                @Override
                public void valueChanged(Number minValue, Number maxValue) {
                    // The arrays are fetched from the relay again on each change, and index 0 is
                    // overwritten before being written back and saved. Unlike the collector bar,
                    // this saves on every value change, not only at the end of a drag.
                    pwmPercentOn = relay.getPwmPercentOn();
                    pwmPercentOff = relay.getPwmPercentOff();

                    pwmPercentOn[0] = maxValue.intValue();
                    pwmPercentOff[0] = minValue.intValue();

                    relay.setPwmPercentOn(pwmPercentOn);
                    relay.setPwmPercentOff(pwmPercentOff);
                    saveRelayToConfig();
                    pwmRangeMaxVal.setText(maxValue.toString());
                    pwmRangeMinVal.setText(minValue.toString());
                }
            });
            // Labels are filled directly from the stored values after the listener is attached.
            pwmRangeMaxVal.setText(String.valueOf(pwmPercentOn[0]));
            pwmRangeMinVal.setText(String.valueOf(pwmPercentOff[0]));
        }else{
            pwmView.setVisibility(View.GONE);
        }

    }

    /**
     * Single save path used by every listener; it hands the relay, its day, its slot, its type
     * code and the context to the shared week list.
     */
    private void saveRelayToConfig(){
        Constants.workingWeekList.setRelay(relay, day, relayPosition, relayType, context);
    }

    /**
     * Formats sunrise and sunset as zero-padded "HH:MM - HH:MM"; any value with one digit gets a
     * leading 0, e.g. (6, 5, 20, 30) gives "06:05 - 20:30".
     */
    private String getTimeForDisplay(int hourOfDaySunrise, int minuteSunrise, int hourOfDaySunset, int minuteSunset){
        String hourOfDaySunriseS = String.valueOf(hourOfDaySunrise);
        if (hourOfDaySunriseS.length() == 1){
            hourOfDaySunriseS = "0" + hourOfDaySunriseS;
        }

        String minuteSunriseS = String.valueOf(minuteSunrise);
        if (minuteSunriseS.length() == 1){
            minuteSunriseS = "0" + minuteSunriseS;
        }
        String hourOfDaySunsetS = String.valueOf(hourOfDaySunset);
        if (hourOfDaySunsetS.length() == 1){
            hourOfDaySunsetS = "0" + hourOfDaySunsetS;
        }

        String minuteSunsetS = String.valueOf(minuteSunset);
        if (minuteSunsetS.length() == 1){
            minuteSunsetS = "0" + minuteSunsetS;
        }

        // Negative or three-digit inputs are not padded or trimmed; only the one-digit case is
        // handled.
        return hourOfDaySunriseS + ":" + minuteSunriseS + " - " + hourOfDaySunsetS + ":" + minuteSunsetS;
    }
}
