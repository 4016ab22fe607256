/*
 * newInstance keeps the listener and the initial times in fields. onCreateDialog builds a
 * MyRadialPickerLayout from those fields, wraps it in a ScrollView and puts it in an AlertDialog.
 * OK reads the four current values and passes them to the listener together with the layout, while
 * Cancel only closes the dialog.
 */
package com.obrovio.solar.remotev2.workers.timepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ScrollView;

/**
 * Dialog that picks a time range, a start and a stop time, and hands both to the listener on OK.
 */
public class MyTimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(MyRadialPickerLayout view, int startHour, int startMinute, int stopHour, int stopMinute);
    }

    private OnTimeSetListener listener;
    private int startHour, startMinute, stopHour, stopMinute;
    private boolean is24Hour;

    /**
     * is24Hour sits between the start and stop times, in the same order as the
     * MyRadialPickerLayout constructor. For example, newInstance(l, 8, 30, true, 17, 0) opens at
     * 08:30 to 17:00 in 24-hour view.
     */
    public static MyTimePickerDialog newInstance(OnTimeSetListener listener, int startHour, int startMinute, boolean is24Hour, int stopHour, int stopMinute) {
        MyTimePickerDialog dialog = new MyTimePickerDialog();
        dialog.listener = listener;
        dialog.startHour = startHour;
        dialog.startMinute = startMinute;
        dialog.is24Hour = is24Hour;
        dialog.stopHour = stopHour;
        dialog.stopMinute = stopMinute;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is final so the OK lambda can read it, and the values are read when OK is
        // pressed, not when the dialog is built.
        final MyRadialPickerLayout picker = new MyRadialPickerLayout(getActivity(), startHour, startMinute, is24Hour, stopHour, stopMinute);
        // Two pickers can be taller than the screen, so they scroll.
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(picker);
        return new AlertDialog.Builder(getActivity())
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onTimeSet(picker,
                        picker.getStartHour(), picker.getStartMinute(), picker.getStopHour(), picker.getStopMinute()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
