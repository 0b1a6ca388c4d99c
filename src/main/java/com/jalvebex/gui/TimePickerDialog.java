package com.jalvebex.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvebex.ptp.Resources;

/**
 * A simple dialog containing a {@link MyTimePicker}.
 *
 */
public class TimePickerDialog extends AlertDialog
        implements DialogInterface.OnClickListener, MyTimePicker.OnTimeChangedListener
{

    private final MyTimePicker timePicker;
    private final OnTimeSetListener listener;

    int hour;
    int minute;
    boolean is24Hour;

    /**
     * @param context           Parent.
     * @param listener          How parent is notified.
     * @param hourOfDay         The initial hour.
     * @param minute            The initial minute.
     * @param is24HourView      Whether this is a 24 hour view, or AM/PM.
     */
    public TimePickerDialog(Context context,
                            OnTimeSetListener listener,
                            int hourOfDay, int minute, boolean is24HourView)
    {
        // Theme 0 uses the dialog's default theme.
        this(context, 0, listener, hourOfDay, minute, is24HourView);
    }

    public TimePickerDialog(Context context,
                            int theme,
                            OnTimeSetListener listener,
                            int hourOfDay, int minute, boolean is24HourView) {
        super(context, theme);
        this.listener = listener;
        this.hour = hourOfDay;
        this.minute = minute;
        this.is24Hour = is24HourView;

        setIcon(0);
        setTitle("Set time");

        // The themed context from the dialog is used for inflation, so the picker takes the dialog
        // theme.
        Context themeContext = getContext();

        // Only a positive button is added. Closing the dialog any other way still reports the time
        // through onStop.
        setButton(BUTTON_POSITIVE, "Done", this);

        LayoutInflater inflater =
            (LayoutInflater) themeContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(Resources.Layout.my_time_picker_dialog, null);
        setView(view);
        timePicker = (MyTimePicker) view.findViewById(Resources.Id.timePicker);

        // initialize state
        timePicker.setIs24HourView(is24Hour);
        // The mode is set first so the hour is converted under the final mode.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(this.minute);
        // Installed last, so the initial setters report to the picker's no-op listener rather than
        // this dialog.
        timePicker.setOnTimeChangedListener(this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Pressing Done reports here, and onStop reports again, so the listener can receive
        // onTimeSet twice for one close.
        notifyTimeSet();
    }

    @Override
    public void onTimeChanged(MyTimePicker view, int hourOfDay, int minute) {

    }

    /**
     * The callback interface used to indicate the user is done filling in
     * the time.
     */
    public interface OnTimeSetListener {

        /**
         * @param view      The view associated with this listener.
         * @param hourOfDay The hour that was set.
         * @param minute    The minute that was set.
         */
        void onTimeSet(MyTimePicker view, int hourOfDay, int minute);
    }

    private void notifyTimeSet() {
    	if (listener != null) {
    		// Clearing focus commits a value typed into a picker field before it is read.
    		timePicker.clearFocus();
            listener.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
    	}
    }

    @Override
    protected void onStop() {
    	// Runs on every stop, including back and outside-touch dismissal, so the time is reported
    	// even without Done.
    	notifyTimeSet();
        super.onStop();
    }

    @Override
    public Bundle onSaveInstanceState() {
        // These keys must match those read in onRestoreInstanceState.
        Bundle state = super.onSaveInstanceState();
        state.putInt("hour", timePicker.getCurrentHour());
        state.putInt("minute", timePicker.getCurrentMinute());
        state.putBoolean("is24hour", timePicker.is24HourView());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int hour = savedInstanceState.getInt("hour");
        int minute = savedInstanceState.getInt("minute");
        // The mode is restored before the hour, for the same conversion reason as in the
        // constructor.
        timePicker.setIs24HourView(savedInstanceState.getBoolean("is24hour"));
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }
}
