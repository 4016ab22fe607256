/*
 * Lists the timer periods of one relay for one day in a RecyclerView and writes every edit
 * straight back to that relay. setUpArrays reads the relay's start and stop times, PWM values and
 * active-period bitmask once, at construction. onBindViewHolder then wires each row's active
 * switch, time picker, add and remove buttons and, for non-zero relay variants, the range seekbar
 * and minute fields. Each listener updates the relay, partly through arrays also held as fields,
 * and calls saveRelayToConfig, which hands the relay to Constants.workingWeekList with the day,
 * relay position and type letter. The row count is numberOfPeriods, which only the add and remove
 * buttons change.
 */
package com.obrovio.solar.remotev2.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

public class TimerConfigAdapter extends RecyclerView.Adapter<TimerConfigAdapter.TimerConfigViewHolder> {

    private final String TAG = "TimerConfigAdapter_TAG";

    /**
     * Indexed by row position, like the other period arrays; taken from the relay in setUpArrays
     * and edited in place by the time picker.
     */
    private int[] periodStartHour;
    private int[] periodStartMinutes;
    private int[] periodStopHour;
    private int[] periodStopMinutes;
    /**
     * Active-period bitmask from the relay, with bit i for the row at position i; it is read only
     * to build activePeriods.
     */
    private int timerPeriods;
    /**
     * True for every non-zero relay variant, so analog relays (variant 2) also get the PWM
     * controls.
     */
    private boolean isPWM;
    private boolean isAnalog = false;
    private Relay relay;
    private int[] pwmPercentOn;
    private int[] pwmPercentOff;
    private int[] pwmPeriodToggle;
    private int[] pwmMinutesOff;
    private int[] pwmMinutesOn;
    /**
     * At least six '0'/'1' characters, one per period, with index 0 as the first period; each
     * row's active switch reads and writes its own character.
     */
    private String activePeriods;
    private Context context;
    private TinyDB tinyDB;
    /**
     * Rows shown; the add button is offered only below six and remove only above one, but the
     * constructor value is used as given.
     */
    private int numberOfPeriods;
    /**
     * Type letter passed with every save: "R" for variant 0, "P" for 1, "A" for 2; any other
     * variant leaves it null.
     */
    private String relayType;
    private int day;
    private int relayPosition;

    public TimerConfigAdapter(Context c, Relay relay, int day, int relayPosition, int numberOfPeriods) {
        this.numberOfPeriods = numberOfPeriods;
        this.context = c;
        this.tinyDB = new TinyDB(c);
        this.relay = relay;
        this.day = day;
        this.relayPosition = relayPosition;
        setUpArrays();
    }

    private void setUpArrays() {

        switch (relay.getRelayVariant()) {
            case 0: {
                relayType = "R";
                break;
            }
            case 1: {
                relayType = "P";
                break;
            }
            case 2: {
                relayType = "A";
                isAnalog = true;
                break;
            }
        }

        this.isPWM = relay.getRelayVariant() != 0;
        this.timerPeriods = relay.getTimerPeriods();
        this.periodStartHour = relay.getPeriodStartHour();
        this.periodStartMinutes = relay.getPeriodStartMinutes();
        this.periodStopHour = relay.getPeriodStopHour();
        this.periodStopMinutes = relay.getPeriodStopMinutes();
        // For variant 0 these PWM fields stay null, and the PWM branch of onBindViewHolder never
        // runs.
        if (isPWM) {
            this.pwmPercentOn = relay.getPwmPercentOn();
            this.pwmPercentOff = relay.getPwmPercentOff();
            this.pwmPeriodToggle = relay.getPwmPeriodToggle();
            this.pwmMinutesOff = relay.getPwmMinutesOff();
            this.pwmMinutesOn = relay.getPwmMinutesOn();
        }
        // Example: timerPeriods 5 gives "101", and addSix turns that into "101000", so positions 0
        // and 2 show as active.
        this.activePeriods = Integer.toBinaryString(this.timerPeriods);
        this.activePeriods = addSix(activePeriods);
    }
    /*
        Holds the views of one timer period row and sets the PWM or analog labels.
     */
    public static class TimerConfigViewHolder extends RecyclerView.ViewHolder {
        SwitchCompat periodActiveSwitch;
        TextView timerSelectedValue;
        CrystalRangeSeekbar pwmRangeSeekbar;
        TextView timerPwmMaxValue;
        TextView timerPwmMinValue;
        SwitchCompat pwmScheduleToggle;
        EditText pwmMinutesOn;
        EditText pwmMinutesOff;
        TextView pwmMinutesOnHeader;
        TextView pwmMinutesOffHeader;
        TextView pwmRangeSliderHeader;
        ConstraintLayout pwmView;
        ConstraintLayout pwmScheduleView;
        Button addPeriodBtn;
        Button removePeriodBtn;

        /**
         * Analog rows get the analog labels and, since isPWM is also true for them, the PWM panel.
         * The schedule panel starts GONE, and onBindViewHolder shows it when the period's toggle
         * is 1.
         */
        public TimerConfigViewHolder(View v, boolean isPWM, boolean isAnalog) {
            super(v);
            pwmView = v.findViewById(R.id.pwm_timer_view);
            periodActiveSwitch = v.findViewById(R.id.timer_period_switch);
            timerSelectedValue = v.findViewById(R.id.time_range_timer_value);
            pwmRangeSeekbar = v.findViewById(R.id.period_time_pwm_range_seekBar);
            timerPwmMinValue = v.findViewById(R.id.period_time_pwm_min_val);
            timerPwmMaxValue = v.findViewById(R.id.period_time_pwm_max_val);
            pwmScheduleToggle = v.findViewById(R.id.period_time_pwm_period_toggle);
            pwmMinutesOn = v.findViewById(R.id.period_time_pwm_period_on_value);
            pwmMinutesOff = v.findViewById(R.id.period_time_pwm_period_off_value);
            pwmScheduleView = v.findViewById(R.id.timer_pwm_schedule_view);
            addPeriodBtn = v.findViewById(R.id.addStandardPeriod);
            removePeriodBtn = v.findViewById(R.id.removeStandardPeriod);
            pwmMinutesOnHeader = v.findViewById(R.id.period_time_pwm_period_on_header);
            pwmMinutesOffHeader = v.findViewById(R.id.period_time_pwm_period_off_header);
            pwmRangeSliderHeader = v.findViewById(R.id.period_time_pwm_range_header);

            if (isAnalog) {
                pwmScheduleToggle.setText(R.string.analogPeriods);
                pwmMinutesOffHeader.setText(R.string.analogMinutesOff);
                pwmMinutesOnHeader.setText(R.string.analogMinutesOn);
                pwmRangeSliderHeader.setText(R.string.analog_range);
            } else {
                pwmScheduleToggle.setText(R.string.pwmPeriods);
                pwmMinutesOffHeader.setText(R.string.pwmMinutesOff);
                pwmMinutesOnHeader.setText(R.string.pwmMinutesOn);
                pwmRangeSliderHeader.setText(R.string.pwm_range);
            }

            if (isPWM) {
                pwmView.setVisibility(View.VISIBLE);
                pwmScheduleView.setVisibility(View.GONE);
            } else {
                pwmView.setVisibility(View.GONE);
            }
        }
    }

    /*
        Inflates one timer period row.
     */
    @Override
    public TimerConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, as RecyclerView
        // expects; viewType, which equals the position here, is not used.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timer_period, parent, false);
        return new TimerConfigViewHolder(v, isPWM, isAnalog);
    }

    /**
     * Every listener captures this row's position and holder and writes through to the relay at
     * once; because each position has its own view type, a holder is only rebound at the position
     * it was created for.
     */
    @Override
    public void onBindViewHolder(final TimerConfigViewHolder holder, final int position) {
        // periodNumber is 1-based and is used only for button visibility. The arrays and
        // activePeriods are indexed by position.
        int periodNumber = position + 1;

        /*
            Only the last period shows the add button (while fewer than six) and the remove button (when more than one).
         */
        if (periodNumber < 6 && periodNumber == numberOfPeriods) {
            holder.addPeriodBtn.setVisibility(View.VISIBLE);
        } else holder.addPeriodBtn.setVisibility(View.GONE);
        // Example: with numberOfPeriods 3, only the row at position 2 shows buttons, and it shows
        // both; with 6 the last row shows only remove, and with 1 only add.
        if (periodNumber == numberOfPeriods && periodNumber > 1) {
            holder.removePeriodBtn.setVisibility(View.VISIBLE);
        } else holder.removePeriodBtn.setVisibility(View.GONE);

        holder.addPeriodBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the count changes: the new row shows whatever the relay's arrays already
                // hold at that index, and its active bit is left as it was.
                numberOfPeriods++;
                notifyDataSetChanged();
            }
        });

        holder.removePeriodBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder sb = new StringBuilder(activePeriods);
                // Clears this period's bit before the row is dropped. Example: "101000" with
                // position 2 cleared becomes "100000", is reversed to "000001" and parses as 1.
                sb.setCharAt(position, '0');
                activePeriods = sb.toString();
                // reverse runs after activePeriods is copied, so the field keeps its index-0-first
                // order while parseInt gets the most-significant-first form.
                relay.setTimerPeriods(Integer.parseInt(sb.reverse().toString(), 2));
                saveRelayToConfig();
                numberOfPeriods--;
                notifyDataSetChanged();
            }
        });

        holder.periodActiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StringBuilder sb = new StringBuilder(activePeriods);
                if (isChecked) {
                    sb.setCharAt(position, '1');
                } else sb.setCharAt(position, '0');

                activePeriods = sb.toString();
                relay.setTimerPeriods(Integer.parseInt(sb.reverse().toString(), 2));
                saveRelayToConfig();
            }
        });

        // The listener is attached above, so if the switch held the other state this call fires
        // it; the listener then writes back the same bit and saves once more.
        holder.periodActiveSwitch.setChecked(activePeriods.charAt(position) == '1');

        holder.timerSelectedValue.setText(getTimeForDisplay(periodStartHour[position], periodStartMinutes[position], periodStopHour[position], periodStopMinutes[position]));


        holder.timerSelectedValue.setOnClickListener(new View.OnClickListener() {
            // Evaluated when the listener is created during binding, so the context given to the
            // constructor must be an Activity or binding throws ClassCastException.
            final Activity activity = (Activity) context;

            @Override
            public void onClick(View view) {
                // The dialog opens on the period's current times. On confirmation, all four arrays
                // are written at this position and passed whole to the relay before saving.
                MyTimePickerDialog.newInstance(new MyTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(MyRadialPickerLayout view, int startHour, int startMinute, int stopHour, int stopMinute) {
                        holder.timerSelectedValue.setText(getTimeForDisplay(startHour, startMinute, stopHour, stopMinute));
                        periodStartHour[position] = startHour;
                        periodStartMinutes[position] = startMinute;
                        periodStopHour[position] = stopHour;
                        periodStopMinutes[position] = stopMinute;
                        relay.setPeriodStartHour(periodStartHour);
                        relay.setPeriodStartMinutes(periodStartMinutes);
                        relay.setPeriodStopHour(periodStopHour);
                        relay.setPeriodStopMinutes(periodStopMinutes);
                        saveRelayToConfig();
                    }
                }, periodStartHour[position], periodStartMinutes[position], true, periodStopHour[position], periodStopMinutes[position])
                        .show(activity.getFragmentManager(), "Timepickerdialog");

            }
        });
        if (isPWM) {
            // Reads the relay, not the pwmPeriodToggle field; 1 shows the on/off minutes schedule,
            // and any other value hides it.
            if (relay.getPwmPeriodToggle()[position] == 1) {
                holder.pwmScheduleToggle.setChecked(true);
                holder.pwmScheduleView.setVisibility(View.VISIBLE);
            } else {
                holder.pwmScheduleToggle.setChecked(false);
                holder.pwmScheduleView.setVisibility(View.GONE);
            }

            // The on percent is the seekbar's upper thumb, and the off percent its lower thumb.
            int percentMax = relay.getPwmPercentOn()[position];
            int percentMin = relay.getPwmPercentOff()[position];

            holder.pwmScheduleToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int[] pwmToggle = relay.getPwmPeriodToggle();
                    if (isChecked) {
                        holder.pwmScheduleView.setVisibility(View.VISIBLE);
                        pwmToggle[position] = 1;

                    } else {
                        holder.pwmScheduleView.setVisibility(View.GONE);
                        pwmToggle[position] = 0;
                    }
                    relay.setPwmPeriodToggle(pwmToggle);
                    saveRelayToConfig();
                }
            });

            holder.pwmMinutesOn.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!s.toString().isEmpty()) {
                        int pwmVal = Integer.parseInt("" + s.toString());
                        pwmMinutesOn = relay.getPwmMinutesOn();
                        // Accepts 1 to 255 minutes. Typing 300 or 0 puts the stored value back
                        // into the field and shows the pwmSchecTime message, and an emptied field
                        // changes nothing.
                        if (pwmVal > 0 && pwmVal < 256) {
                            pwmMinutesOn[position] = Integer.parseInt(s.toString());
                            relay.setPwmMinutesOn(pwmMinutesOn);
                            saveRelayToConfig();
                        } else {
                            holder.pwmMinutesOn.setText(String.valueOf(pwmMinutesOn[position]));
                            Toast.makeText(context, context.getResources().getString(R.string.pwmSchecTime), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            holder.pwmMinutesOff.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!s.toString().isEmpty()) {
                        int pwmVal = Integer.parseInt("" + s.toString());
                        pwmMinutesOff = relay.getPwmMinutesOff();
                        // The same 1 to 255 rule as the on-minutes field, applied to the off
                        // minutes.
                        if (pwmVal > 0 && pwmVal < 256) {
                            pwmMinutesOff[position] = Integer.parseInt(s.toString());
                            relay.setPwmMinutesOff(pwmMinutesOff);
                            saveRelayToConfig();
                        } else {
                            holder.pwmMinutesOff.setText(String.valueOf(pwmMinutesOff[position]));
                            Toast.makeText(context, context.getResources().getString(R.string.pwmSchecTime), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The thumbs are set and applied before the listener below is attached.
            holder.pwmRangeSeekbar.setMinStartValue(percentMin)
                    .setMaxStartValue(percentMax)
                    .apply();
            holder.pwmRangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
                @Override
                public void valueChanged(Number minValue, Number maxValue) {
                    pwmPercentOn = relay.getPwmPercentOn();
                    pwmPercentOff = relay.getPwmPercentOff();
                    // The upper thumb goes to the on percent and the lower to the off percent;
                    // both arrays are saved together before the labels are refreshed.
                    pwmPercentOn[position] = maxValue.intValue();
                    pwmPercentOff[position] = minValue.intValue();
                    relay.setPwmPercentOn(pwmPercentOn);
                    relay.setPwmPercentOff(pwmPercentOff);
                    saveRelayToConfig();
                    holder.timerPwmMaxValue.setText(String.valueOf(maxValue.intValue()));
                    holder.timerPwmMinValue.setText(String.valueOf(minValue.intValue()));
                }
            });

            holder.timerPwmMaxValue.setText(String.valueOf(percentMax));
            holder.timerPwmMinValue.setText(String.valueOf(percentMin));
            // These setText calls come after the watchers are attached, so they pass through
            // onTextChanged, and a stored value from 1 to 255 is saved again.
            holder.pwmMinutesOn.setText(String.valueOf(relay.getPwmMinutesOn()[position]));
            holder.pwmMinutesOff.setText(String.valueOf(relay.getPwmMinutesOff()[position]));
        }
    }

    @Override
    public int getItemCount() {
        // The add button stops at six, matching the six characters addSix guarantees in
        // activePeriods.
        return numberOfPeriods;
    }

    // Pads the binary string to six digits and reverses it, so index 0 is the first period.
    private String addSix(String binary) {
        StringBuilder sb = new StringBuilder(binary);
        // diff is zero or negative when the string already has six or more digits, and then no
        // padding is added; insert(0, 0) adds the character '0'. Example: "11" becomes "000011",
        // reversed to "110000".
        int diff = 6 - sb.length();
        for (int i = 0; i < diff; i++) {
            sb.insert(0, 0);
        }
        return sb.reverse().toString();
    }

    private void saveRelayToConfig() {
        // Called after every edit; it passes the relay itself with the day and relay position from
        // the constructor and the relayType from setUpArrays.
        Constants.workingWeekList.setRelay(this.relay, day, relayPosition, relayType, context);
    }

    private String getTimeForDisplay(int sh, int sm, int eh, int em) {
        String startHour = String.valueOf(sh);
        String startMinute = String.valueOf(sm);
        String stopHour = String.valueOf(eh);
        String stopMinute = String.valueOf(em);

        // Only single digits are padded: (7, 5, 18, 30) gives "07:05 - 18:30".
        if (startHour.length() == 1) {
            startHour = "0" + startHour;
        }
        if (startMinute.length() == 1) {
            startMinute = "0" + startMinute;
        }
        if (stopHour.length() == 1) {
            stopHour = "0" + stopHour;
        }
        if (stopMinute.length() == 1) {
            stopMinute = "0" + stopMinute;
        }
        return startHour + ":" + startMinute + " - " + stopHour + ":" + stopMinute;

    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so RecyclerView never reuses one row's holder at another
        // position.
        return position;
    }
}
