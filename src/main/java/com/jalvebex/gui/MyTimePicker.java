/*
 * Builds a time-of-day selector from an inflated layout holding an hour NumberPicker, a minute
 * NumberPicker and an AM/PM control, which is either a Button or a two-value NumberPicker. The
 * shown state lives in the pickers plus the isAm flag. getCurrentHour folds them into a 0-23 hour,
 * and setCurrentHour splits a 0-23 hour back into a 1-12 display value and the flag when in
 * 12-hour mode. Each user edit goes through a change listener that carries minute and hour
 * rollovers into the neighbouring control and refreshes the AM/PM control, then ends in
 * notifyTimeChanged. A mode change must reset the hour picker's range before the hour is written
 * back, and accessibility text is formatted through the shared calendar.
 */
package com.jalvebex.gui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.jalvebex.ptp.Resources;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

/**
 * A view for selecting the time of day, in either 24 hour or AM/PM mode. The
 * hour, the minute, and AM/PM (if applicable) can be controlled by
 * vertical spinners.
 */
public class MyTimePicker extends FrameLayout {

    /**
     * A no-op callback set in the constructor.
     */
    private static final OnTimeChangedListener EMPTY_LISTENER = new OnTimeChangedListener()
    {
        @SuppressWarnings("unused")
        @Override
        public void onTimeChanged(MyTimePicker view, int hourOfDay, int minute) {
        }
    };

    /**
     * Use a custom NumberPicker formatting callback to use two-digit minutes
     * strings like "01". Keeping a static formatter etc. is the most efficient
     * way to do this; it avoids creating temporary objects on every call to
     * format().
     */
    private static final TwoDigitFormatter FORMATTER = new TwoDigitFormatter();

    // state
    private boolean is24Hour;
    /**
     * True means AM; it is only read in 12-hour mode, where it picks index 0 or 1 of amPmStrings
     * and decides whether getCurrentHour adds 12.
     */
    private boolean isAm;

    // ui components
    private final NumberPicker hourPicker;
    /**
     * Range 0-59 is set in the constructor, and labels are padded to two digits through FORMATTER.
     */
    private final NumberPicker minutePicker;
    /**
     * Exactly one of amPmPicker and amPmButton is non-null, depending on which view type the
     * layout supplies for the AM/PM id; setEnabled and updateAmPmControl branch on this.
     */
    private final NumberPicker amPmPicker;

    // for 12 hour
    private final Button amPmButton;

    // callbacks
    private OnTimeChangedListener onTimeChangedListener;

    /**
     * Compared in setCurrentLocale so the calendar is rebuilt only when the locale really changes.
     */
    private Locale locale;

    /**
     * Gives the starting time at construction and is reused as scratch by
     * onPopulateAccessibilityEvent, which overwrites its hour and minute.
     */
    private Calendar calendar;

    /**
     * Kept apart from the view's own flag so setEnabled can skip repeated calls; it starts true.
     */
    private boolean enabled = true;

    /**
     * The locale's AM and PM labels with AM first, so index 0 means AM throughout this class.
     */
    private final String[] amPmStrings;

    /**
     * The callback interface used to indicate the time has been adjusted.
     */
    public interface OnTimeChangedListener {

        /**
         * @param view      The view associated with this listener.
         * @param hourOfDay The current hour.
         * @param minute    The current minute.
         */
        void onTimeChanged(MyTimePicker view, int hourOfDay, int minute);
    }

    /**
     * Wires all listeners before any value is set, then applies the mode-dependent hour range and
     * AM/PM control, then loads the current time from the calendar created by setCurrentLocale.
     */
    public MyTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // initialization based on locale
        setCurrentLocale(Locale.getDefault());

        // Inflating with attachToRoot true makes the layout's views children of this frame, so the
        // findViewById calls below find them.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(Resources.Layout.my_time_picker, this, true);

        // hour
        hourPicker = (NumberPicker) findViewById(Resources.Id.hour);
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                onPickerValueChanged();

                // input from the user sets the isAm field
                if (!is24HourView())
                {
                    // In 12-hour mode a step between 11 and 12 in either direction crosses noon or
                    // midnight, so the flag flips: 11 AM stepped up becomes 12 PM, read back as
                    // hour 12, and 12 AM stepped down becomes 11 PM, read back as 23.
                    if (oldVal == 11 && newVal == 12 || oldVal == 12
                            && newVal == 11)
                    {
                        isAm = !isAm;
                        updateAmPmControl();
                    }
                }

                // Sent after any flag flip so listeners see the adjusted hour.
                notifyTimeChanged();
            }
        });

        // minute
        minutePicker = (NumberPicker) findViewById(Resources.Id.minute);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        // Holding a minute arrow repeats the step every 100 ms.
        minutePicker.setOnLongPressUpdateInterval(100);
        minutePicker.setFormatter(FORMATTER);
        minutePicker
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
                {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal)
                    {
                        onPickerValueChanged();

                        int minValue = minutePicker.getMinValue();
                        int maxValue = minutePicker.getMaxValue();

                        // A wrap from 59 to 0 carries one hour forward; a wrap from 0 to 59
                        // borrows one hour back.
                        if (oldVal == maxValue && newVal == minValue)
                        {
                            int newHour = hourPicker.getValue() + 1;
                            // In 12-hour mode reaching 12 crosses noon or midnight: 11:59 AM
                            // wrapping to minute 0 gives hour 12 and flips to PM, so the result is
                            // 12:00 PM.
                            if (!is24HourView() && newHour == 12)
                            {
                                isAm = !isAm;
                                updateAmPmControl();
                            }
                            hourPicker.setValue(newHour);
                        } else if (oldVal == minValue && newVal == maxValue)
                        {
                            int newHour = hourPicker.getValue() - 1;
                            // The reverse case: 12:00 PM wrapping to minute 59 gives hour 11 and
                            // flips to AM, so the result is 11:59 AM.
                            if (!is24HourView() && newHour == 11)
                            {
                                isAm = !isAm;
                                updateAmPmControl();
                            }
                            hourPicker.setValue(newHour);
                        }
                        notifyTimeChanged();
                    }
                });

        // Get the localized am/pm strings and use them in the am/pm control
        amPmStrings = new DateFormatSymbols().getAmPmStrings();
        View amPmView = findViewById(Resources.Id.amPm);
        // The layout decides the AM/PM widget type; any view that is not a Button is cast to
        // NumberPicker.
        if (amPmView instanceof Button)
        {
            amPmPicker = null;
            amPmButton = (Button) amPmView;
            amPmButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View button)
                {
                    button.requestFocus();
                    // Each click toggles between the two labels.
                    isAm = !isAm;
                    updateAmPmControl();
                    notifyTimeChanged();
                }
            });
        } else
        {
            amPmButton = null;
            amPmPicker = (NumberPicker) amPmView;
            amPmPicker.setMinValue(0);
            amPmPicker.setMaxValue(1);
            // Two values, 0 and 1, labelled with the AM and PM strings in that order.
            amPmPicker.setDisplayedValues(amPmStrings);
            amPmPicker
                    .setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
                    {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
                        {
                            onPickerValueChanged();
                            picker.requestFocus();
                            // With only two values every change is a toggle, so the flag flips
                            // instead of reading newVal.
                            isAm = !isAm;
                            updateAmPmControl();
                            notifyTimeChanged();
                        }
                    });
        }

        // update controls to initial state
        updateHourPicker();
        updateAmPmControl();

        // set to current time
        setOnTimeChangedListener(EMPTY_LISTENER);
        // The no-op listener installed just before makes these initial sets notify nothing outside
        // the view.
        setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        setCurrentMinute(calendar.get(Calendar.MINUTE));

        if (!isEnabled())
        {
            setEnabled(false);
        }

        // On API 16 and later a view still at the automatic setting is marked important for
        // accessibility, so its time announcements are reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    public MyTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTimePicker(Context context) {
        this(context, null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Returns early when nothing changes, so the children are touched only on a real change.
        if (this.enabled == enabled) {
            return;
        }
        super.setEnabled(enabled);
        minutePicker.setEnabled(enabled);
        hourPicker.setEnabled(enabled);
        if (amPmPicker != null)
        {
            amPmPicker.setEnabled(enabled);
        } else
        {
            // Relies on amPmButton being set whenever amPmPicker is null.
            amPmButton.setEnabled(enabled);
        }
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the calendar follows the new locale; amPmStrings and FORMATTER keep what they got
        // at construction.
        setCurrentLocale(newConfig.locale);
    }

    /**
     * Sets the current locale.
     *
     * @param locale The current locale.
     */
    private void setCurrentLocale(Locale locale) {
        // On the first call this.locale is null, which no locale equals, so the calendar is always
        // created there.
        if (locale.equals(this.locale)) {
            return;
        }
        this.locale = locale;
        this.calendar = Calendar.getInstance(locale);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The hour is saved in 0-23 form, so restoring it does not depend on isAm.
        return new SavedState(superState, getCurrentHour(), getCurrentMinute());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the parcelable to be the SavedState built by onSaveInstanceState.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Going through setCurrentHour recomputes the display value and flag for whatever mode is
        // active now.
        setCurrentHour(ss.getHour());
        setCurrentMinute(ss.getMinute());
    }

    /**
     * Set the callback that indicates the time has been adjusted by the user.
     *
     * @param onTimeChangedListener the callback, should not be null.
     */
    public void setOnTimeChangedListener(OnTimeChangedListener
                                                 onTimeChangedListener)
    {
        this.onTimeChangedListener = onTimeChangedListener;
    }

    /**
     * @return The current hour in the range (0-23).
     */
    public Integer getCurrentHour() {
        // In 12-hour mode a picker value of 12 gives 0 when AM and 12 when PM, and 3 gives 3 or
        // 15; in 24-hour mode the value is returned unchanged.
        int currentHour = hourPicker.getValue();
        if (is24HourView()) {
            return currentHour;
        } else if (isAm) {
            return currentHour % 12;
        }
        return (currentHour % 12) + 12;
    }

    /**
     * Set the current hour.
     */
    public void setCurrentHour(Integer currentHour) {
        // Null input is ignored, and so is a value equal to the current 0-23 hour, which also
        // skips the notification.
        if (currentHour == null || currentHour == getCurrentHour()) {
            return;
        }
        // Mapping for 12-hour mode: 0 becomes 12 AM, 9 becomes 9 AM, 12 stays 12 PM and 17 becomes
        // 5 PM.
        if (!is24HourView()) {
            // convert [0,23] ordinal to wall clock display
            if (currentHour >= 12) {
                isAm = false;
                if (currentHour > 12) {
                    currentHour = currentHour - 12;
                }
            } else {
                isAm = true;
                if (currentHour == 0) {
                    currentHour = 12;
                }
            }
            updateAmPmControl();
        }
        // In 24-hour mode the 0-23 value goes straight to the picker.
        hourPicker.setValue(currentHour);
        notifyTimeChanged();
    }

    /**
     * Set whether in 24 hour or AM/PM mode.
     *
     * @param is24HourView True = 24 hour mode. False = AM/PM.
     */
    public void setIs24HourView(Boolean is24HourView) {
        // Does nothing when the mode is already the requested one.
        if (this.is24Hour == is24HourView) {
            return;
        }
        // cache the current hour, read in the old mode, since spinner range changes
        int currentHour = getCurrentHour();
        this.is24Hour = is24HourView;
        updateHourPicker();
        // set value after spinner range is updated
        setCurrentHour(currentHour);
        // Shows or hides the AM/PM control for the new mode, because setCurrentHour may return
        // early and refreshes the control only in 12-hour mode.
        updateAmPmControl();
    }

    public boolean is24HourView()
    {
        return is24Hour;
    }

    /**
     * @return The current minute.
     */
    public Integer getCurrentMinute() {
        return minutePicker.getValue();
    }

    /**
     * Set the current minute (0-59).
     */
    public void setCurrentMinute(Integer currentMinute) {
        // An equal value sends no notification.
        if (currentMinute == getCurrentMinute()) {
            return;
        }
        minutePicker.setValue(currentMinute);
        notifyTimeChanged();
    }

    @Override
    public int getBaseline() {
        // Aligns this view's baseline with the hour picker's text.
        return hourPicker.getBaseline();
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Returning true keeps the child pickers from adding their own text, so the event carries
        // only the formatted time.
        onPopulateAccessibilityEvent(event);
        return true;
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);

        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (is24Hour) {
            flags |= DateUtils.FORMAT_24HOUR;
        } else {
            flags |= DateUtils.FORMAT_12HOUR;
        }
        // For hour 15 and minute 5 in 12-hour mode, these fields are written into the calendar and
        // formatted with the 12-hour flag, giving a PM time; the calendar's date fields are left
        // as they were.
        calendar.set(Calendar.HOUR_OF_DAY, getCurrentHour());
        calendar.set(Calendar.MINUTE, getCurrentMinute());
        String selectedDateUtterance = DateUtils.formatDateTime(getContext(),
                calendar.getTimeInMillis(), flags);
        event.getText().add(selectedDateUtterance);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class's name as the event's source class.
        event.setClassName(MyTimePicker.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
    }

    /**
     * Must run before a value is written in a new mode, so the hour picker's range matches that
     * mode when setCurrentHour writes to it.
     */
    private void updateHourPicker()
    {
        if (is24HourView())
        {
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            // In 24-hour mode hours are padded, so 7 shows as 07; in 12-hour mode the formatter is
            // removed and plain numbers show.
            hourPicker.setFormatter(FORMATTER);
        } else
        {
            hourPicker.setMinValue(1);
            hourPicker.setMaxValue(12);
            hourPicker.setFormatter(null);
        }
    }

    /**
     * Set the state of the AM/PM control appropriate to the current {@link #is24HourView() mode}.
     * The {@link #amPmButton}/{@link #amPmPicker} is hidden in 24 hour mode.
     */
    private void updateAmPmControl() {
        if (is24HourView()) {
            if (amPmPicker != null)
            {
                amPmPicker.setVisibility(View.GONE);
            } else
            {
                amPmButton.setVisibility(View.GONE);
            }
        } else {
            // Index 0 is AM and 1 is PM, matching the order of amPmStrings.
            int index = isAm ? 0 : 1;
            if (amPmPicker != null)
            {
                amPmPicker.setValue(index);
                amPmPicker.setVisibility(View.VISIBLE);
            } else {
                amPmButton.setText(amPmStrings[index]);
                amPmButton.setVisibility(View.VISIBLE);
            }
        }
        // Announces the change for accessibility, as notifyTimeChanged also does.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    private void onPickerValueChanged() {
    }

    /**
     * Notifies the listener of the current time.
     */
    private void notifyTimeChanged() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        // The check covers a listener cleared with setOnTimeChangedListener(null).
        if (onTimeChangedListener != null) {
            // The hour passed is in 0-23 form, from getCurrentHour.
            onTimeChangedListener.onTimeChanged(this, getCurrentHour(),
                    getCurrentMinute());
        }
    }

    /**
     * One static instance serves the minute picker and the hour picker in 24-hour mode, and it
     * writes every result into the same reused buffer.
     */
    private static class TwoDigitFormatter implements NumberPicker.Formatter
    {
        final StringBuilder buffer = new StringBuilder();

        // Use one Formatter to keep the formatting context,
        // e.g., thousands separator
        Formatter formatter;

        /**
         * Reused argument array, so format builds no new array per call.
         */
        final Object[] formatArgs = new Object[1];

        TwoDigitFormatter() {
            // The locale is the default one at class initialisation and is not changed later.
            setLocale(Locale.getDefault());
        }

        private void setLocale(Locale locale) {
            formatter = createFormatter(locale);
        }

        @Override
        public String format(int value) {
            formatArgs[0] = value;
            // Clearing first makes each call yield only the new number: 5 becomes "05" and 42
            // stays "42".
            buffer.delete(0, buffer.length());
            formatter.format("%02d", formatArgs);
            // The Formatter's toString returns the buffer's current contents as a string.
            return formatter.toString();
        }

        private Formatter createFormatter(Locale locale) {
            // Binding the Formatter to buffer makes its output land in that buffer.
            return new Formatter(buffer, locale);
        }
    }

    /**
     * Parcelable state holding the 0-23 hour and the minute after the superclass state.
     */
    private static class SavedState extends BaseSavedState
    {

        private final int hour;

        private final int minute;

        private SavedState(Parcelable superState, int hour, int minute) {
            super(superState);
            this.hour = hour;
            this.minute = minute;
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads hour, then minute, in the order writeToParcel writes them.
            this.hour = in.readInt();
            this.minute = in.readInt();
        }

        public int getHour() {
            return hour;
        }

        public int getMinute() {
            return minute;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The order must match the reads in the Parcel constructor.
            dest.writeInt(hour);
            dest.writeInt(minute);
        }

        /**
         * Android rebuilds SavedState from a parcel through this static field.
         */
        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
