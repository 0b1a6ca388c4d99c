/*
 * A preference that edits a time of day with a 24-hour MyTimePicker and persists it as an
 * hour:minute string.
 */
package com.jalvebex.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * DialogPreference to show the time picker. Value is stored as "hour:minute".
 *
 */
public class TimePreference extends DialogPreference
{
	private int hour = 0;
	private int minute = 0;
	
	private MyTimePicker picker = null;
	
	/**
	 * Splits on the colon: "07:30" gives 7 here and 30 from parseMinute. Text that is not a number
	 * throws NumberFormatException, and parseMinute also needs a colon.
	 */
	public static int parseHour(String time) {
		String[] pieces = time.split(":");
		return Integer.parseInt(pieces[0]);
	}
	
	public static int parseMinute(String time) {
		String[] pieces = time.split(":");
		return Integer.parseInt(pieces[1]);
	}

	public TimePreference(Context ctxt, AttributeSet attrs) {
		this(ctxt, attrs, 0);
	}

	public TimePreference(Context ctxt, AttributeSet attrs, int defStyle) {
		super(ctxt, attrs, defStyle);

		setPositiveButtonText("Set");
		setNegativeButtonText("Cancel");

	}

	@Override
	protected View onCreateDialogView() {
		picker = new MyTimePicker(getContext());
		picker.setIs24HourView(true);	
		return(picker);
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		// Loads the values read by onSetInitialValue or saved on the last positive close.
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			hour = picker.getCurrentHour();
			minute = picker.getCurrentMinute();
			
			// No zero padding: 7 and 5 are stored as "7:5", which the parsers read back as the
			// same values.
			String time = String.valueOf(hour)+":"+String.valueOf(minute);
			
			// A change listener that returns false keeps the old persisted value.
			if (callChangeListener(time)) {
				persistString(time);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return(a.getString(index));
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		String time = null;

		if (restoreValue) {
			if (defaultValue == null) {
				// With no default given and nothing stored, the time is midnight.
				time = getPersistedString("00:00");
			}
			else {
				time = getPersistedString(defaultValue.toString());
			}
		}
		else {
			time = defaultValue.toString();
		}

		hour = parseHour(time);
		minute = parseMinute(time);
	}
}
