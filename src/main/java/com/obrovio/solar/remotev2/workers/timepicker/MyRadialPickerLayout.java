/*
 * Builds a vertical form with a label and a TimePicker for the start time, then a label and a
 * TimePicker for the stop time, each set to the given hour and minute and to 24-hour or 12-hour
 * view. The getters read the pickers' current values when called, so they reflect whatever the
 * user has changed since construction.
 */
package com.obrovio.solar.remotev2.workers.timepicker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obrovio.solar.remotev2.R;

/**
 * The range picker's view: a start and a stop time picker, one under the other.
 */
public class MyRadialPickerLayout extends LinearLayout {
    private TimePicker startPicker;
    private TimePicker stopPicker;

    public MyRadialPickerLayout(Context context, int startHour, int startMinute, boolean is24Hour, int stopHour, int stopMinute) {
        super(context);
        setOrientation(VERTICAL);
        startPicker = addPicker(R.string.timepicker_start, startHour, startMinute, is24Hour);
        stopPicker = addPicker(R.string.timepicker_stop, stopHour, stopMinute, is24Hour);
    }

    /**
     * Adds a label and then its picker to this layout, so the order of the calls in the
     * constructor is the order on screen. It returns the picker so the getters can read it later.
     */
    private TimePicker addPicker(int label, int hour, int minute, boolean is24Hour) {
        TextView title = new TextView(getContext());
        title.setText(label);
        addView(title);
        TimePicker picker = new TimePicker(getContext());
        picker.setIs24HourView(is24Hour);
        // The hour is 0-23 in both views; for example 17 shows as 5 PM in 12-hour view.
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        addView(picker);
        return picker;
    }

    public int getStartHour() {
        return startPicker.getCurrentHour();
    }

    public int getStartMinute() {
        return startPicker.getCurrentMinute();
    }

    public int getStopHour() {
        return stopPicker.getCurrentHour();
    }

    public int getStopMinute() {
        return stopPicker.getCurrentMinute();
    }
}
