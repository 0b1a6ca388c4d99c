/*
 * Image view that reacts to preference changes: gridline keys reapply the grid, the "Filename
 * Overlay" key relayouts the overlay, and the watermark keys update the watermark text and its
 * enabled state.
 */
package com.jalvebex.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.jalvebex.ptp.Resources;
import com.jalvebex.util.Preferences;

public class ImageView extends CRImageView {


	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if (key.equals(getContext().getString(Resources.Strings.PREF_GRIDLINES_COLOR)) ||
				key.equals(getContext().getString(Resources.Strings.PREF_NUM_GRIDLINES))) {
			applyGridPrefs();
		}
		if (key.equals("Filename Overlay")) updateFilenameOverlayLayout();

		// A text change also reapplies the enabled flag, while an enabled-flag change only updates
		// the flag.
		if (key.equals(getContext().getString(Resources.Strings.PREF_WATERMARK_TEXT))){

			super.setWatermark(Preferences.getWatermarkText(getContext()));
			setWatermarkEnabled(Preferences.isWatermarkEnabled(getContext()));

		}

		if (key.equals(getContext().getString(Resources.Strings.PREF_WATERMARK_ENABLED)))setWatermarkEnabled(Preferences.isWatermarkEnabled(getContext()));


	}


}
