/*
 * Lays out an hours, minutes and seconds picker in one centred horizontal row, separated by colon
 * labels, all created in the constructor. Each getter and setter reads or writes one picker
 * directly, and TimePickerDialog seeds the values and reads them back on OK.
 */
package com.obvizo.musclematics.ui.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

/**
 * Picks a duration as hours (0-23), minutes (0-59) and seconds (0-59) with three NumberPickers
 * side by side, built in code.
 */
public class TimePicker extends LinearLayout {
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;

    public TimePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Children are added in call order, which fixes the left-to-right layout: hour, colon,
        // minute, colon, second.
        hourPicker = addPicker(context, 23);
        addSeparator(context);
        minutePicker = addPicker(context, 59);
        addSeparator(context);
        secondPicker = addPicker(context, 59);
    }

    private NumberPicker addPicker(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        // Pads to two digits, so 5 shows as "05"; Locale.US keeps the digits in ASCII whatever the
        // device locale.
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        });
        addView(picker);
        return picker;
    }

    private void addSeparator(Context context) {
        TextView separator = new TextView(context);
        separator.setText(":");
        // Padding values are in pixels, not density-independent units.
        separator.setPadding(8, 0, 8, 0);
        addView(separator);
    }

    public int getCurrentHour() {
        return hourPicker.getValue();
    }

    public void setCurrentHour(int hour) {
        hourPicker.setValue(hour);
    }

    public int getCurrentMinute() {
        return minutePicker.getValue();
    }

    public void setCurrentMinute(int minute) {
        minutePicker.setValue(minute);
    }

    public int getCurrentSeconds() {
        return secondPicker.getValue();
    }

    public void setCurrentSeconds(int seconds) {
        secondPicker.setValue(seconds);
    }
}
