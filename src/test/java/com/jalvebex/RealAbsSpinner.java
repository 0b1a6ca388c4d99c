package com.jalvebex;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * Robolectric's spinner shadow tells the listener of every setSelection at once, the position
 * already selected included, where a device tells it of a changed selection at the next layout.
 * This shadow lets the framework's AbsSpinner run.
 */
@Implements(AbsSpinner.class)
public class RealAbsSpinner extends ShadowAdapterView<android.widget.SpinnerAdapter> {
}
