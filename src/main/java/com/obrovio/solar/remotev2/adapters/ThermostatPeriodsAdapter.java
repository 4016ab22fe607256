/*
 * Shows a fixed list of four thermostat periods in a RecyclerView and writes each accepted change
 * straight back to the stored configuration. The constructor loads the last selected thermostat's
 * Relay through TinyDB once. It keeps that relay's active-period bitmask, as a character string,
 * and its per-period arrays as adapter state shared by all rows. onBindViewHolder fills a row from
 * that state by position and wires its listeners: the checkbox rewrites the bitmask, the time
 * range opens a start/stop picker dialog, and two text fields parse temperature and hysteresis.
 * Each listener updates the shared arrays or the relay, then calls
 * Constants.saveThermostatToConfig with the day and thermostat currently selected in TinyDB.
 */
package com.obrovio.solar.remotev2.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.Relay;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.obrovio.solar.remotev2.workers.timepicker.MyRadialPickerLayout;
import com.obrovio.solar.remotev2.workers.timepicker.MyTimePickerDialog;

import java.text.DecimalFormat;

public class ThermostatPeriodsAdapter extends RecyclerView.Adapter<ThermostatPeriodsAdapter.ThermostatPeriodViewHolder> {
    private Context context;
    private TinyDB tinyDB;
    /**
     * The single relay instance every row reads from and writes into; the checkbox and time
     * listeners set values on it directly before saving.
     */
    private Relay relay;
    /**
     * One '0' or '1' character per period, indexed by row position; the checkbox listener keeps it
     * and the relay's integer bitmask in step.
     */
    private String activePeriods;

    /**
     * Start and stop times per period, indexed by row position 0 to 3; the time picker writes into
     * these arrays and then passes the same arrays to the relay setters.
     */
    private int[] thermostatStartHour;
    private int[] thermostatStartMinutes;
    private int[] thermostatStopHour;
    private int[] thermostatStopMinutes;
    /**
     * Temperature and hysteresis are held in tenths: 215 displays as 21.5, and a typed 21.5 is
     * stored as 215.
     */
    private int[] thermostatTemperature;
    private int[] thermostatHysteresis;

    /**
     * Turns tenths back into one decimal place, so 200/10.0 shows as 20.0 rather than 20.
     */
    private DecimalFormat decimalFormat;

    /**
     * Holds one row's views: a collapsed line with the checkbox, time range and temperature, and
     * an expanded panel with the time range, temperature and hysteresis fields.
     */
    public static class ThermostatPeriodViewHolder extends RecyclerView.ViewHolder {
        private CheckBox activePeriodCheckbox;
        private TextView periodTimerangeCollapsed, periodTemperatureCollapsed;
        private ImageButton editPeriod;

        private TextView periodTimerangeExpanded, periodTemperatureExpanded, hysteresisVal;
        private ConstraintLayout expandedView;
        private EditText temperatureInput, hysteresisInput;
        // The watchers of the last bind, removed before the next bind adds its own.
        private TextWatcher temperatureWatcher, hysteresisWatcher;

        public ThermostatPeriodViewHolder(View itemView) {
            super(itemView);

            activePeriodCheckbox = itemView.findViewById(R.id.activePeriodCheckbox);
            periodTimerangeCollapsed = itemView.findViewById(R.id.period_time_text);
            periodTemperatureCollapsed = itemView.findViewById(R.id.period_temperature_val);
            editPeriod = itemView.findViewById(R.id.period_edit_button);

            periodTimerangeExpanded = itemView.findViewById(R.id.time_period_val);
            periodTemperatureExpanded = itemView.findViewById(R.id.temp_period_val);
            hysteresisVal = itemView.findViewById(R.id.hysteresis_period_val);
            expandedView = itemView.findViewById(R.id.expanded_view);
            temperatureInput = itemView.findViewById(R.id.temperatureEditText);
            hysteresisInput = itemView.findViewById(R.id.hysteresisEditText);

            // Rows start collapsed; only the edit button's click listener makes the panel visible.
            expandedView.setVisibility(View.GONE);
        }
    }

    /**
     * State is read once here, so every later bind and listener works on this same relay and these
     * arrays rather than reloading them.
     */
    public ThermostatPeriodsAdapter(Context context) {
        this.context = context;
        tinyDB = new TinyDB(this.context);
        // The thermostat index comes from the last selection stored in TinyDB; each save below
        // passes the same stored index back.
        relay = Constants.workingWeekList.getThermostat(0, tinyDB.getLastSelectedThermostat(), context);

        Log.d("TH_PER_AD", "last selected relay: " + tinyDB.getLastSelectedThermostat());
        // The bitmask becomes a binary string that addFour pads and reverses, so character i is
        // bit i and 1 loads as "1000". The checkbox listener reverses it back before parsing.
        activePeriods = Integer.toBinaryString(relay.getThermostatTempPeriods());
        Log.d("TH_PER_AD", "activePeriods: " + activePeriods);
        activePeriods = Constants.addFour(activePeriods);

        thermostatStartHour = relay.getPeriodStartHourThermostatTemp();
        thermostatStartMinutes = relay.getPeriodStartMinutesThermostatTemp();
        thermostatStopHour = relay.getPeriodStopHourThermostatTemp();
        thermostatStopMinutes = relay.getPeriodStopMinutesThermostatTemp();
        thermostatTemperature = relay.getThermostatMaxTemperature();
        thermostatHysteresis = relay.getThermostatHysteresis();

        decimalFormat = new DecimalFormat("0.0");
    }

    @Override
    public ThermostatPeriodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params resolve against it.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_thermostat_period, parent, false);

        return new ThermostatPeriodViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ThermostatPeriodViewHolder holder, final int position) {
        // The anonymous listeners below keep the position and holder of the bind that created
        // them, so a rebound holder gets fresh listeners with its new position.
        final int period = position;
        final ThermostatPeriodViewHolder holder_ = holder;

        // The last bind's listener is dropped first, so this state is not saved into its period.
        holder.activePeriodCheckbox.setOnCheckedChangeListener(null);
        // charAt(position) relies on the padded string having a character for each position up to
        // 3.
        holder.activePeriodCheckbox.setChecked(activePeriods.charAt(position) == '1');
        Log.d("TH_PER_AD", "load period: " + activePeriods.toString() + " pos: " + position);
        holder.periodTimerangeExpanded.setText("--");
        holder.periodTimerangeCollapsed.setText("--");

        holder.activePeriodCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Worked example: with "1000", checking row 2 gives "1010"; reversed it is "0101",
                // which parses as binary 5, meaning bits 0 and 2 are set.
                StringBuilder sb = new StringBuilder(activePeriods);

                if(isChecked) {
                    sb.setCharAt(period, '1');
                } else {
                    sb.setCharAt(period, '0');
                }

                activePeriods = sb.toString();
                Log.d("TH_PER_AD", "posle period: " + sb.toString());

                sb.reverse();
                // parseInt with radix 2 turns the reversed characters back into the integer mask
                // the relay stores.
                int periodsMask = Integer.parseInt(sb.toString(), 2);

                Log.d("TH_PER_AD", "pred term pers: " + relay.getThermostatTempPeriods());
                relay.setThermostatTempPeriods(periodsMask);
                Log.d("TH_PER_AD", "posle term pers: " + relay.getThermostatTempPeriods());

                Log.d("TH_PER_AD", "vo rele int: " + relay.getTimerPeriods());

                Log.d("TH_PER_AD", "zacuvam rele den: " + tinyDB.getThermostatSelectedDay() + " tip: " + tinyDB.getLastSelectedThermostat());
                Log.d("TH_PER_AD", "saveThermostatToConfig od coolingToggle.onCheckedChanged");

                Log.d("TH_PER_AD", "ThermostatPeriodsAdapter saveThermostatToConfig od holder.activePeriodCheckbox.onCheckedChanged");
                // The day and thermostat are read from TinyDB when the box is clicked, not when
                // the row was bound.
                Constants.saveThermostatToConfig(tinyDB.getThermostatSelectedDay(), relay, tinyDB.getLastSelectedThermostat(), context);
            }
        });

        // Toggles between the collapsed line and the expanded panel, swapping the button icon
        // between edit and close so it shows what the next tap does.
        holder.editPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder_.expandedView.getVisibility() == View.VISIBLE) {
                    holder_.expandedView.setVisibility(View.GONE);
                    holder_.editPeriod.setImageDrawable(context.getDrawable(R.drawable.ic_edit));
                    holder_.periodTimerangeCollapsed.setVisibility(View.VISIBLE);
                    holder_.periodTemperatureCollapsed.setVisibility(View.VISIBLE);
                } else {
                    holder_.expandedView.setVisibility(View.VISIBLE);
                    holder_.editPeriod.setImageDrawable(context.getDrawable(R.drawable.ic_close));
                    holder_.periodTimerangeCollapsed.setVisibility(View.GONE);
                    holder_.periodTemperatureCollapsed.setVisibility(View.GONE);
                }
            }
        });

        // Both time labels use the same formatted range; the placeholders set above only show if
        // this formatting throws.
        holder.periodTimerangeCollapsed.setText(getTimeForDisplay(thermostatStartHour[position], thermostatStartMinutes[position], thermostatStopHour[position], thermostatStopMinutes[position]));

        holder.periodTimerangeExpanded.setText(getTimeForDisplay(thermostatStartHour[position], thermostatStartMinutes[position], thermostatStopHour[position], thermostatStopMinutes[position]));
        Log.d("TH_PER_AD", "mestam tekst na polinjata za sat: " + holder.periodTimerangeCollapsed.getText() + " expanded: " + holder.periodTimerangeExpanded.getText());

        // Stored tenths are divided by 10.0 so the string resource gets one decimal place, e.g.
        // 215 gives 21.5.
        holder.periodTemperatureCollapsed.setText(context.getResources().getString(R.string.tempDegreesFloat, decimalFormat.format(thermostatTemperature[position]/10.0)));

        holder.periodTimerangeExpanded.setOnClickListener(new View.OnClickListener() {
            // This cast runs when the listener object is created during bind, so the adapter must
            // be built with an Activity context or binding throws ClassCastException.
            final Activity activity = (Activity) context; //the Activity that hosts the dialog
            @Override
            public void onClick(View v) {
                // The picker opens on this period's stored start and stop times, and its callback
                // returns a full start and end pair.
                MyTimePickerDialog.newInstance(new MyTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(MyRadialPickerLayout radialPickerLayout, int hourOfDayStart, int minuteStart, int hourOfDayEnd, int minuteEnd) {
                        holder_.periodTimerangeExpanded.setText(getTimeForDisplay(hourOfDayStart, minuteStart, hourOfDayEnd, minuteEnd));
                        holder_.periodTimerangeCollapsed.setText(getTimeForDisplay(hourOfDayStart, minuteStart, hourOfDayEnd, minuteEnd));

                        // The picked times go into the shared arrays at this row's index, and the
                        // whole arrays are then handed to the relay, so the other periods' times
                        // are saved along with it.
                        thermostatStartHour[position] = hourOfDayStart;
                        thermostatStartMinutes[position] = minuteStart;
                        thermostatStopHour[position] = hourOfDayEnd;
                        thermostatStopMinutes[position] = minuteEnd;

                        relay.setPeriodStartHourThermostatTemp(thermostatStartHour);
                        relay.setPeriodStartMinutesThermostatTemp(thermostatStartMinutes);
                        relay.setPeriodStopHourThermostatTemp(thermostatStopHour);
                        relay.setPeriodStopMinutesThermostatTemp(thermostatStopMinutes);

                        Constants.saveThermostatToConfig(tinyDB.getThermostatSelectedDay(), relay, tinyDB.getLastSelectedThermostat(), context);
                    }
                },
                        thermostatStartHour[position],
                        thermostatStartMinutes[position],
                        true,
                        thermostatStopHour[position],
                        thermostatStopMinutes[position])
                        .show(activity.getFragmentManager(), "Timepickerdialog");
            }
        });


        // Hints show the current value in tenths-to-decimal form, so an empty field still tells
        // the user what is stored.
        holder.temperatureInput.setHint(decimalFormat.format(thermostatTemperature[position]/10.0));
        holder.hysteresisInput.setHint(decimalFormat.format(thermostatHysteresis[position]/10.0));

        // Temperature is committed on the keyboard's Next action; the text watcher below also
        // saves while typing.
        holder.temperatureInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_NEXT) {
                    // The array is fetched from the relay again before writing, so the edit lands
                    // in the array the relay currently returns.
                    thermostatTemperature = relay.getThermostatMaxTemperature();

                    String inputTemperature = textView.getText().toString();
                    // Returning true consumes the action, so focus stays in the field when nothing
                    // usable was typed.
                    if(inputTemperature.isEmpty() || inputTemperature.equals(".")) return true; //if edittext is empty, do nothing

                    if(inputTemperature.indexOf(".") == 1) inputTemperature = "0" + inputTemperature;

                    Double newTemperature = Double.parseDouble(inputTemperature);
                    // Accepted range is 10 to 30 inclusive; 9.9 and 30.1 both fall to the reset
                    // branch.
                    if(newTemperature >= 10 && newTemperature <= 30) {
                        // intValue truncates toward zero after scaling, so 22.57 becomes 225.7 and
                        // is stored as 225.
                        int newTemperatureInt = Double.valueOf(newTemperature*10).intValue();
                        thermostatTemperature[position] = newTemperatureInt;
                        holder_.periodTemperatureCollapsed.setText(context.getResources().getString(R.string.tempDegreesFloat, decimalFormat.format(thermostatTemperature[position]/10.0)));
                        Constants.saveThermostatToConfig(tinyDB.getThermostatSelectedDay(), relay, tinyDB.getLastSelectedThermostat(), context);
                        // Returning false lets the framework run the default Next action, moving
                        // focus on after a successful save.
                        return false;
                    } else {
                        // Clearing the text fires the text watcher with an empty string, which it
                        // ignores, so the reset does not save anything.
                        holder_.temperatureInput.setText("");
                        holder_.temperatureInput.setHint(decimalFormat.format(thermostatTemperature[position]/10.0));
                        holder_.periodTemperatureCollapsed.setText(context.getResources().getString(R.string.tempDegreesFloat, decimalFormat.format(thermostatTemperature[position]/10.0)));
                        Toast.makeText(context, context.getResources().getString(R.string.numberOutOfRange20), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        holder.hysteresisInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Hysteresis is committed on Done rather than Next, matching its place as the last
                // field in the panel.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    thermostatHysteresis = relay.getThermostatHysteresis();

                    String inputHysteresis = textView.getText().toString();
                    if(inputHysteresis.isEmpty() || inputHysteresis.equals(".")) return true; //if edittext is empty, do nothing

                    if(inputHysteresis.indexOf(".") == 1) inputHysteresis = "0" + inputHysteresis;

                    Double newHysteresis = Double.parseDouble(inputHysteresis);
                    // Accepted range is 0 to 5 inclusive; 1.5 is stored as 15 and 5.1 is rejected
                    // with a toast.
                    if(newHysteresis >= 0 && newHysteresis <= 5) {
                        int newHysteresisInt = Double.valueOf(newHysteresis*10).intValue();
                        thermostatHysteresis[position] = newHysteresisInt;
                        Constants.saveThermostatToConfig(tinyDB.getThermostatSelectedDay(), relay, tinyDB.getLastSelectedThermostat(), context);
                        // False lets the Done action run its default handling once the value is
                        // saved.
                        return false;
                    } else {
                        holder_.hysteresisInput.setText("");
                        holder_.hysteresisInput.setHint(decimalFormat.format(thermostatHysteresis[position]/10.0));
                        Toast.makeText(context, context.getResources().getString(R.string.numberOutOfRange50), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        holder.temperatureInput.removeTextChangedListener(holder.temperatureWatcher);
        holder.hysteresisInput.removeTextChangedListener(holder.hysteresisWatcher);
        holder.temperatureInput.addTextChangedListener(holder.temperatureWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable inputTemperature) {
                // The reset branches below clear the field, which re-enters this watcher with
                // empty text; this return ends that second pass.
                if(inputTemperature.toString().isEmpty()) return;

                // A single character is never checked, so typing 2 then 5 waits for "25", which is
                // in range and saved as 250; each later keystroke is checked again, so "25." saves
                // 250 and "25.5" saves 255.
                if(inputTemperature.toString().length() > 1) {
                    thermostatTemperature = relay.getThermostatMaxTemperature();
                    try {
                        Double newTemperature = Double.parseDouble(inputTemperature.toString());
                        // Because every partial entry past one character is checked, an entry such
                        // as "9." is rejected and cleared before a further digit can be typed.
                        if (newTemperature >= 10 && newTemperature <= 30) {
                            int newTemperatureInt = Double.valueOf(newTemperature * 10).intValue();
                            thermostatTemperature[position] = newTemperatureInt;
                            holder_.periodTemperatureCollapsed.setText(context.getResources().getString(R.string.tempDegreesFloat, decimalFormat.format(thermostatTemperature[position] / 10.0)));
                            Constants.saveThermostatToConfig(tinyDB.getThermostatSelectedDay(), relay, tinyDB.getLastSelectedThermostat(), context);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.numberOutOfRange20), Toast.LENGTH_SHORT).show();
                            holder_.temperatureInput.setText("");
                            holder_.temperatureInput.setHint(decimalFormat.format(thermostatTemperature[position] / 10.0));
                            holder_.periodTemperatureCollapsed.setText(context.getResources().getString(R.string.tempDegreesFloat, decimalFormat.format(thermostatTemperature[position] / 10.0)));
                        }
                    }catch (NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.numberOutOfRange20), Toast.LENGTH_SHORT).show();
                        holder_.temperatureInput.setText("");
                        holder_.temperatureInput.setHint(decimalFormat.format(thermostatTemperature[position] / 10.0));
                        holder_.periodTemperatureCollapsed.setText(context.getResources().getString(R.string.tempDegreesFloat, decimalFormat.format(thermostatTemperature[position] / 10.0)));
                    }
                }
            }
        });

        holder.hysteresisInput.addTextChangedListener(holder.hysteresisWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable inputHysteresis) {
                // Empty text, including the pass triggered by the reset below, is skipped so
                // clearing the field never saves.
                if(inputHysteresis.toString().isEmpty()) return;

                // Unlike the temperature watcher, every length is checked here, including a single
                // character.
                thermostatHysteresis = relay.getThermostatHysteresis();

                if(inputHysteresis.toString().equals(".")) {
                    // A lone point becomes "0.", which parses as 0.0; that is in range, so typing
                    // "." alone saves a hysteresis of 0.
                    inputHysteresis = new SpannableStringBuilder("0.");
                }

                try {
                    Double newHysteresis = Double.parseDouble(inputHysteresis.toString());
                    // Worked example: typing 2, ., 5 saves 20, then 20 again for "2.", then 25 for
                    // "2.5"; typing 6 is out of range and clears the field.
                    if (newHysteresis >= 0 && newHysteresis <= 5) {
                        int newHysteresisInt = Double.valueOf(newHysteresis * 10).intValue();
                        thermostatHysteresis[position] = newHysteresisInt;
                        Constants.saveThermostatToConfig(tinyDB.getThermostatSelectedDay(), relay, tinyDB.getLastSelectedThermostat(), context);

                    } else {
                        holder_.hysteresisInput.setText("");
                        holder_.hysteresisInput.setHint(decimalFormat.format(thermostatHysteresis[position] / 10.0));
                        Toast.makeText(context, context.getResources().getString(R.string.numberOutOfRange50), Toast.LENGTH_SHORT).show();
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    holder_.hysteresisInput.setText("");
                    holder_.hysteresisInput.setHint(decimalFormat.format(thermostatHysteresis[position] / 10.0));
                    Toast.makeText(context, context.getResources().getString(R.string.numberOutOfRange50), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // When the relay's thermostat flag is 0, the row's checkbox and edit button are disabled,
        // so the period can be neither toggled nor expanded.
        if(relay.getIsThermostatActive() == 0) {
            holder.activePeriodCheckbox.setEnabled(false);
            holder.editPeriod.setEnabled(false);
        }
    }

    /**
     * Pads each part to two digits and joins them as a range, e.g. (7, 5, 18, 30) gives "07:05 -
     * 18:30"; values of 10 or more are left as they are.
     */
    private String getTimeForDisplay(int hourOfDayStart, int minuteStart, int hourOfDayEnd, int minuteEnd) {
        String startHour = String.valueOf(hourOfDayStart);
        String startMinutes = String.valueOf(minuteStart);
        String stopHour = String.valueOf(hourOfDayEnd);
        String stopMinutes = String.valueOf(minuteEnd);

        if(startHour.length() == 1) startHour = "0" + startHour;
        if(startMinutes.length() == 1) startMinutes = "0" + startMinutes;
        if(stopHour.length() == 1) stopHour = "0" + stopHour;
        if(stopMinutes.length() == 1) stopMinutes = "0" + stopMinutes;

        return startHour + ":" + startMinutes + " - " + stopHour + ":" + stopMinutes;
    }

    @Override
    public int getItemCount() {
        // The list always has four rows, so activePeriods and each period array must hold at least
        // four entries for the position lookups in onBindViewHolder.
        return 4;
    }
}
