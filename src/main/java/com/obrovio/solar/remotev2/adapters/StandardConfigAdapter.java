/*
 * Shows a relay's standard daily periods as a list, one row per period, and writes each edit back
 * to the relay and the working-week configuration. setUpArrays copies the relay's per-period
 * arrays and its active-period bitmask into the adapter, with the bitmask turned into a
 * six-character string (activePeriods) where index i is bit i. onBindViewHolder fills each row
 * from those arrays and attaches listeners that change the array slot for that row, pass the array
 * back to the relay and call saveRelayToConfig. The add and remove buttons change numberOfPeriods,
 * which getItemCount returns, and then rebind every row.
 */
package com.obrovio.solar.remotev2.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.Relay;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.obrovio.solar.remotev2.workers.timepicker.MyRadialPickerLayout;
import com.obrovio.solar.remotev2.workers.timepicker.MyTimePickerDialog;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

/**
 * The Relay is shared: getters supply the arrays and setters take them back. Each edit calls
 * saveRelayToConfig, so every change is stored straight away.
 */
public class StandardConfigAdapter extends RecyclerView.Adapter<StandardConfigAdapter.StandardConfigViewHolder> {

    private final String TAG = "StanConfigAdap_TAG";
    private Relay relay;
    private Context context;
    /**
     * day and relayPosition are only passed on to the configuration store so it knows which slot
     * the relay belongs to.
     */
    private int day, relayPosition;
    private TinyDB tinyDB;
    private int standardPeriodSum;
    private String relayType;
    private int[] periodStartHour;
    private int[] periodStartMinutes;
    private int[] periodStopHour;
    private int[] periodStopMinutes;
    private int[] tempMin;
    private int[] tempMax;
    private int[] pwmPercentOn;
    private int[] pwmPercentOff;
    private boolean isPWM;
    private boolean isAnalog = false;
    /**
     * Holds tempPeriods as bits, least significant bit first and padded to at least six
     * characters. For example, tempPeriods 5 becomes "101000", so periods 0 and 2 are active.
     */
    private String activePeriods;
    /**
     * Number of rows shown. The add and remove buttons keep it between 1 and 6.
     */
    private int numberOfPeriods;

    public StandardConfigAdapter(Relay relay, int day, int relayPosition,
                                 Context context, int numberOfPeriods) {
        this.numberOfPeriods = numberOfPeriods;
        this.relay = relay;
        this.day = day;
        this.relayPosition = relayPosition;
        this.context = context;

        // Must run before any view holder is created, because onCreateViewHolder reads isPWM and
        // isAnalog, which it sets.
        setUpArrays();
    }

    @NonNull
    @Override
    public StandardConfigViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_standard_period_timer, parent, false);
        // viewType is ignored; every row uses the same layout. The PWM and analog flags are fixed
        // for this adapter, so they are passed in once per holder.
        return new StandardConfigViewHolder(view, isPWM, isAnalog);
    }

    @Override
    public void onBindViewHolder(@NonNull StandardConfigViewHolder holder, final int position) {
        // Rows are counted from 1 in the UI, while the arrays and activePeriods are indexed from 0
        // by position.
        final int displayPosition = position + 1;

        // Only the last row gets an add button, and only while there are fewer than six rows. That
        // matches the six characters of activePeriods.
        if (displayPosition < 6 && displayPosition == numberOfPeriods) {
            holder.addPeriodBtn.setVisibility(View.VISIBLE);
        } else {
            holder.addPeriodBtn.setVisibility(View.GONE);
        }

        // Only the last row can be removed, and never when it is the only row, so at least one
        // period stays.
        if (displayPosition == numberOfPeriods && displayPosition > 1) {
            holder.removePeriodBtn.setVisibility(View.VISIBLE);
        } else {
            holder.removePeriodBtn.setVisibility(View.GONE);
        }

        holder.addPeriodBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding a row does not change any bit. The new row's switch shows whatever bit is
                // already stored for that position.
                numberOfPeriods++;
                notifyDataSetChanged();
            }
        });

        holder.removePeriodBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the active bit of the removed row before dropping it, so a hidden period
                // is not left active. Reversing turns the LSB-first string back into normal
                // binary: "110000" with index 1 cleared becomes "100000", which reverses to
                // "000001", giving 1.
                StringBuilder builder = new StringBuilder(activePeriods);
                builder.setCharAt(position, '0');
                activePeriods = builder.toString();
                relay.setTempPeriods(Integer.parseInt(builder.reverse().toString(), 2));
                saveRelayToConfig();

                numberOfPeriods--;
                notifyDataSetChanged();
            }
        });

        holder.standardPeriodHeader.setText(context.getResources().getString(R.string.period, displayPosition));

        //set period active or not
        holder.activePeriodSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same round trip as for removal. For example, "100000" with index 2 set becomes
                // "101000", which reverses to "000101", giving 5.
                StringBuilder builder = new StringBuilder(activePeriods);
                if (isChecked) {
                    builder.setCharAt(position, '1');
                } else {
                    builder.setCharAt(position, '0');
                }
                activePeriods = builder.toString();
                relay.setTempPeriods(Integer.parseInt(builder.reverse().toString(), 2));
                saveRelayToConfig();
            }
        });
        // The listener is attached before this call. CompoundButton runs it when the checked state
        // actually changes, and it then writes the same bit back and saves.
        holder.activePeriodSwitch.setChecked(activePeriods.charAt(position) == '1');

        //set period all day when first period
        if (position == 0) {
            holder.allDaySwitch.setVisibility(View.VISIBLE);

            // Period 0 counts as all day exactly when it spans 00:00 to 23:59. In that case the
            // time range and add button are locked for that row.
            if (periodStartHour[0] == 0 && periodStartMinutes[0] == 0 &&
                    periodStopHour[0] == 23 && periodStopMinutes[0] == 59) {
                holder.allDaySwitch.setChecked(true);
                holder.addPeriodBtn.setEnabled(false);
                holder.standardPeriodTimeRangeValue.setEnabled(false);
            } else {
                holder.allDaySwitch.setChecked(false);
            }
        } else {
            holder.allDaySwitch.setVisibility(View.GONE);
        }

        holder.allDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning all day on makes period 0 cover the whole day with only bit 0 set in
                // tempPeriods; turning it off also leaves only bit 0 set. Either way every row is
                // rebound so its switches and buttons follow.
                if (isChecked) {
                    // Turning all day on overwrites period 0 with the full-day span. tempPeriods
                    // is set to 1, so only period 0 stays active, and addSix("1") gives "100000"
                    // to match.
                    periodStartHour[0] = 0;
                    periodStartMinutes[0] = 0;
                    periodStopHour[0] = 23;
                    periodStopMinutes[0] = 59;
                    relay.setPeriodStartHourTemp(periodStartHour);
                    relay.setPeriodStartMinutesTemp(periodStartMinutes);
                    relay.setPeriodStopHourTemp(periodStopHour);
                    relay.setPeriodStopMinutesTemp(periodStopMinutes);
                    relay.setTempPeriods(1);
                    activePeriods = addSix("1");
                    saveRelayToConfig();
                    notifyDataSetChanged();
                } else {
                    // Turning all day off resets period 0 to 00:00-00:00. Only bit 0 is kept
                    // active, as in the on branch.
                    periodStartHour[0] = 0;
                    periodStartMinutes[0] = 0;
                    periodStopHour[0] = 0;
                    periodStopMinutes[0] = 0;
                    relay.setPeriodStartHourTemp(periodStartHour);
                    relay.setPeriodStartMinutesTemp(periodStartMinutes);
                    relay.setPeriodStopHourTemp(periodStopHour);
                    relay.setPeriodStopMinutesTemp(periodStopMinutes);
                    relay.setTempPeriods(1);
                    activePeriods = addSix("1");
                    saveRelayToConfig();

                    holder.addPeriodBtn.setEnabled(true);
                    holder.standardPeriodTimeRangeValue.setEnabled(true);
                    // Shows the reset times at once. The notifyDataSetChanged that follows rebinds
                    // the row from the same arrays.
                    holder.standardPeriodTimeRangeValue.setText(getTimeForDisplay(periodStartHour[position],
                            periodStartMinutes[position], periodStopHour[position], periodStopMinutes[position]));
                    notifyDataSetChanged();
                }

            }
        });

        //set Temperature range
        holder.temperatureRange.setMinStartValue(tempMin[position])
                .setMaxStartValue(tempMax[position])
                .apply();
        // The labels show the stored values, because the seekbar listeners below only fire when
        // the user drags.
        holder.temperatureMinVal.setText(String.valueOf(tempMin[position]));
        holder.temperatureMaxVal.setText(String.valueOf(tempMax[position]));

        //set Period Timer values
        holder.standardPeriodTimeRangeValue.setText(getTimeForDisplay(periodStartHour[position],
                periodStartMinutes[position], periodStopHour[position], periodStopMinutes[position]));

        //Open Time Range Select
        holder.standardPeriodTimeRangeValue.setOnClickListener(new View.OnClickListener() {
            // The context must be an Activity, because the dialog is shown through its fragment
            // manager. Any other Context fails this cast when the row is first clicked.
            final Activity activity = (Activity) context;

            @Override
            public void onClick(View v) {
                MyTimePickerDialog.newInstance(new MyTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(MyRadialPickerLayout view, int PeriodStartHour,
                                          int PeriodStartMinutes, int PeriodStopHour, int PeriodStopMinutes) {
                        holder.standardPeriodTimeRangeValue.setText(getTimeForDisplay(PeriodStartHour,
                                PeriodStartMinutes, PeriodStopHour, PeriodStopMinutes));
                        // These arrays came from the relay getters in setUpArrays. They are
                        // updated in place and then passed back through the setters below.
                        periodStartHour[position] = PeriodStartHour;
                        periodStartMinutes[position] = PeriodStartMinutes;
                        periodStopHour[position] = PeriodStopHour;
                        periodStopMinutes[position] = PeriodStopMinutes;

                        // Picking 00:00-23:59 for the first period turns the all-day switch on,
                        // and any other range turns it off. That keeps the switch consistent with
                        // the check made at bind time.
                        if (position == 0) {
                            if (PeriodStartHour == 0 && PeriodStartMinutes == 0 &&
                                    PeriodStopHour == 23 && PeriodStopMinutes == 59) {
                                holder.allDaySwitch.setChecked(true);
                            } else {
                                holder.allDaySwitch.setChecked(false);
                            }
                        }

                        relay.setPeriodStartHourTemp(periodStartHour);
                        relay.setPeriodStartMinutesTemp(periodStartMinutes);
                        relay.setPeriodStopHourTemp(periodStopHour);
                        relay.setPeriodStopMinutesTemp(periodStopMinutes);

                        saveRelayToConfig();
                    }
                }, periodStartHour[position], periodStartMinutes[position],
                        true, periodStopHour[position], periodStopMinutes[position])
                        .show(activity.getFragmentManager(), "Timepickerdialog");
            }
        });

        //get new temperatures every time it changes
        holder.temperatureRange.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // Updates only the labels while the thumb moves. Nothing is saved until the touch
                // ends.
                holder.temperatureMinVal.setText(String.valueOf(minValue));
                holder.temperatureMaxVal.setText(String.valueOf(maxValue));
            }
        });

        //save temperature values when touch of range seek bar is raised
        holder.temperatureRange.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                holder.temperatureMinVal.setText(String.valueOf(minValue));
                holder.temperatureMaxVal.setText(String.valueOf(maxValue));

                // Reads fresh arrays from the relay before writing this row's slot, so only index
                // position changes in the stored values.
                tempMin = relay.getTempMin();
                tempMax = relay.getTempMax();
                tempMin[position] = minValue.intValue();
                tempMax[position] = maxValue.intValue();

                relay.setTempMin(tempMin);
                relay.setTempMax(tempMax);
                saveRelayToConfig();
            }
        });

        //set PWM/Analog range values
        if (isPWM) {
            holder.pwmRange.setMinStartValue(pwmPercentOff[position])
                    .setMaxStartValue(pwmPercentOn[position])
                    .apply();
            holder.pwmRangeMinVal.setText(String.valueOf(pwmPercentOff[position]));
            holder.pwmRangeMaxVal.setText(String.valueOf(pwmPercentOn[position]));

            //get new value every time it changes
            holder.pwmRange.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
                @Override
                public void valueChanged(Number minValue, Number maxValue) {
                    holder.pwmRangeMinVal.setText(String.valueOf(minValue));
                    holder.pwmRangeMaxVal.setText(String.valueOf(maxValue));
                }
            });

            //save new value when touch is raised
            holder.pwmRange.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
                @Override
                public void finalValue(Number minValue, Number maxValue) {
                    holder.pwmRangeMinVal.setText(String.valueOf(minValue));
                    holder.pwmRangeMaxVal.setText(String.valueOf(maxValue));

                    // As with temperature, the arrays are fetched from the relay again and only
                    // this row's slot is replaced before saving.
                    pwmPercentOff = relay.getPwmPercentOff();
                    pwmPercentOn = relay.getPwmPercentOn();

                    pwmPercentOff[position] = minValue.intValue();
                    pwmPercentOn[position] = maxValue.intValue();

                    relay.setPwmPercentOff(pwmPercentOff);
                    relay.setPwmPercentOn(pwmPercentOn);

                    saveRelayToConfig();
                }
            });
        }
    }

    /**
     * Looks up the row's views once. The PWM/analog section is shown or hidden here, not per bind,
     * because the flags do not change for this adapter.
     */
    public static class StandardConfigViewHolder extends RecyclerView.ViewHolder {
        TextView standardPeriodHeader, standardPeriodTimeRangeValue,
                temperatureMinVal, temperatureMaxVal, pwmRangeMinVal, pwmRangeMaxVal, standardPwmRangeHeader;
        SwitchCompat activePeriodSwitch, allDaySwitch;
        CrystalRangeSeekbar temperatureRange, pwmRange;
        ConstraintLayout pwmView;
        Button addPeriodBtn, removePeriodBtn;

        public StandardConfigViewHolder(@NonNull View itemView, boolean isPwm, boolean isAnalog) {
            super(itemView);
            standardPeriodHeader = itemView.findViewById(R.id.standard_period_header);
            activePeriodSwitch = itemView.findViewById(R.id.standard_period_active);
            allDaySwitch = itemView.findViewById(R.id.period_all_day);
            standardPeriodTimeRangeValue = itemView.findViewById(R.id.standard_period_time_range_value);
            temperatureRange = itemView.findViewById(R.id.standard_period_temp_range_seekBar);
            temperatureMinVal = itemView.findViewById(R.id.standard_period_temp_min_val);
            temperatureMaxVal = itemView.findViewById(R.id.standard_period_temp_max_val);
            pwmView = itemView.findViewById(R.id.standard_period_pwm_view);
            addPeriodBtn = itemView.findViewById(R.id.addStandardPeriod);
            removePeriodBtn = itemView.findViewById(R.id.removeStandardPeriod);

            pwmRange = itemView.findViewById(R.id.standard_period_pwm_range_seekBar);
            pwmRangeMinVal = itemView.findViewById(R.id.standard_period_pwm_min_val);
            pwmRangeMaxVal = itemView.findViewById(R.id.standard_period_pwm_max_val);
            standardPwmRangeHeader = itemView.findViewById(R.id.standard_period_pwm_range_header);
            // Analog relays reuse the PWM range widgets with a different header. Only the label
            // text differs.
            if (isAnalog) {
                standardPwmRangeHeader.setText(R.string.analog_range);
            } else {
                standardPwmRangeHeader.setText(R.string.pwm_range);
            }


            if (isPwm)
                pwmView.setVisibility(View.VISIBLE);
            else
                pwmView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Changed by the add and remove buttons, followed by notifyDataSetChanged.
        return numberOfPeriods;
    }

    private void setUpArrays() {
        // Variant 0 is "R", 1 is "P" and 2 is "A" (which also sets isAnalog). This switch has no
        // default, so any other variant leaves relayType null.
        switch (relay.getRelayVariant()) {
            case 0: relayType = "R"; break;
            case 1: relayType = "P"; break;
            case 2:
                relayType = "A";
                isAnalog = true;
                break;
        }
        // Any non-zero variant, analog included, counts as PWM here, so it gets the range section.
        isPWM = relay.getRelayVariant() != 0;

        standardPeriodSum = relay.getTempPeriods();

        periodStartHour = relay.getPeriodStartHourTemp();
        periodStartMinutes = relay.getPeriodStartMinutesTemp();
        periodStopHour = relay.getPeriodStopHourTemp();
        periodStopMinutes = relay.getPeriodStopMinutesTemp();

        tempMin = relay.getTempMin();
        tempMax = relay.getTempMax();
        // PWM arrays are only read when that section is shown. For variant 0 they stay null, which
        // is why the PWM binding is guarded by isPWM.
        if (isPWM) {
            pwmPercentOn = relay.getPwmPercentOn();
            pwmPercentOff = relay.getPwmPercentOff();
        }

        // For example, tempPeriods 6 gives "110" and then "011000", so periods 1 and 2 are active.
        activePeriods = Integer.toBinaryString(standardPeriodSum);
        activePeriods = addSix(activePeriods);
    }

    /**
     * Pads the binary string on the left to six digits, then reverses it so index i is bit i.
     * Example: "11" becomes "000011" and then "110000". A string already six or more characters
     * long is only reversed, because buffer_len is then zero or negative. insert(0, 0) adds the
     * character '0'.
     */
    private String addSix(String binary) {
        StringBuilder buffer = new StringBuilder(binary);
        int buffer_len = 6 - buffer.length();
        for (int i = 0; i < buffer_len; i++) {
            buffer.insert(0, 0);
        }
        return buffer.reverse().toString();
    }

    private void saveRelayToConfig() {
        // Stores the whole relay under its day and position in the shared working-week list.
        // relayType is passed along with it.
        Constants.workingWeekList.setRelay(relay, day, relayPosition, relayType, context);
    }

    /**
     * Pads each single-digit part with a leading zero. For example, 7, 5, 18, 30 gives "07:05 -
     * 18:30".
     */
    private String getTimeForDisplay(int PeriodStartHour, int PeriodStartMinutes,
                                     int PeriodStopHour, int PeriodStopMinutes) {
        String startHour = String.valueOf(PeriodStartHour);
        String startMinutes = String.valueOf(PeriodStartMinutes);
        String stopHour = String.valueOf(PeriodStopHour);
        String stopMinutes = String.valueOf(PeriodStopMinutes);

        if (startHour.length() == 1) startHour = "0" + startHour;
        if (startMinutes.length() == 1) startMinutes = "0" + startMinutes;
        if (stopHour.length() == 1) stopHour = "0" + stopHour;
        if (stopMinutes.length() == 1) stopMinutes = "0" + stopMinutes;

        return startHour + ":" + startMinutes + " - " + stopHour + ":" + stopMinutes;
    }

    /**
     * Returns a separate view type for each position, so RecyclerView only reuses a holder for the
     * same row. onCreateViewHolder still inflates the same layout for every type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
