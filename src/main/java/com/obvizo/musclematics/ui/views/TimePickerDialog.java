package com.obvizo.musclematics.ui.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * An AlertDialog holding a {@link TimePicker}. OK reports the chosen hours, minutes and seconds to
 * the listener; Cancel reports nothing.
 */
public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * Receives the value chosen in a TimePickerDialog.
     */
    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    private final TimePicker timePicker;
    private final OnTimeSetListener callback;

    /**
     * @param is24HourView accepted for the usual time picker signature; the picker shows a
     *                     duration, so its hours always run 0-23
     */
    public TimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
                            int seconds, boolean is24HourView) {
        super(context);
        this.callback = callBack;
        timePicker = new TimePicker(getContext());
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        timePicker.setCurrentSeconds(seconds);
        setView(timePicker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && callback != null) {
            // Commits a value typed into a picker's text field before it is read.
            timePicker.clearFocus();
            callback.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute(),
                    timePicker.getCurrentSeconds());
        }
    }
}
