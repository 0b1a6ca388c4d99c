/*
 * Supplies one button per valid value of a camera property to an adapter view, reading the labels,
 * the current value and the property code from the shared PropertyUtil on every call, so the view
 * reflects that object's present state. getView builds a new button for each row and tints the one
 * whose label equals the current string value. Tapping a button posts a CameraBinding with that
 * row's value code on the default EventBus. getCurrentIndex gives the position of the current
 * value, so a caller can select it.
 */
package com.jalvebex.gui;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvebex.bridge.PropertyValue;
import com.jalvebex.event.CameraBinding;
import com.jalvebex.event.CameraInfoEvent;
import com.jalvebex.util.ImageUtils;
import com.jalvebex.util.PropertyUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ChoiceAdapter extends BaseAdapter {

	private PropertyUtil cameraState;
	private Activity activity;
	private EventBus eventBus;

	public ChoiceAdapter(Activity activity, PropertyUtil cameraState) {
		super();
		this.cameraState = cameraState;
		this.activity = activity;
		this.eventBus = EventBus.getDefault();
	}

	@Override
	public int getCount() {
		return cameraState.getValidValues().size();
	}

	@Override
	public Object getItem(int position) {
		return valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns the label rather than the PropertyValue, so getItem yields a String.
	 */
	public String valueAt(int pos) {
		return cameraState.getValidValues().get(pos).getLabel();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String string = cameraState.getValidValues().get(position).getLabel();
		String currentValue = cameraState.getStringValue();
		// convertView is never reused; every call builds a fresh container.
		final PropertyButtonContainer button = new PropertyButtonContainer(activity);

		final PropertyValue value = cameraState.getValidValues().get(position);

		double heightdensity = activity.getResources().getDisplayMetrics().density;
		// Converts 36 dp to pixels: at density 2.0 this is 72 px, at 1.5 it is 54 px.
		button.setHeight((int) Math.round(heightdensity * 36));

		CameraInfoEvent camerainfo = eventBus.getStickyEvent(CameraInfoEvent.class);

		// Needs the sticky CameraInfoEvent. When the property code matches the code for the
		// connected model, fixed heights not scaled by density replace the 36 dp
		// height.
		if (camerainfo != null && cameraState.getPropertyCode() == PropertyUtil.getPropertyCodeForModel(camerainfo.getCameraInfo().getModel())) {
			if (ImageUtils.isTablet(activity)) {
				button.setHeight(65);
			} else {
				button.setHeight(55);
			}
		}

		// The match is by label text, so at most the rows whose label equals the current string
		// get the tint.
		if (currentValue.equals(string)) {
			button.setColorFilter(0xFFFF7777, PorterDuff.Mode.MULTIPLY);
		}
		button.setPropertyWithValue(cameraState, string);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captures this row's final PropertyValue, so each listener posts its own code and
				// not that of the last row built.
				eventBus.post(new CameraBinding(cameraState, value.getCode(), true));
			}
		});


		return button;

	}


	/**
	 * Compares labels with the current string value and returns 0 when nothing matches or the list
	 * is empty, the same result as a match at the first row.
	 */
	public int getCurrentIndex() {
		ArrayList<PropertyValue> propValues = cameraState.getValidValues();
		String currentValue = cameraState.getStringValue();
		
		int result = 0;

		for (int i = 0; i < propValues.size(); i++) {
			String pn = propValues.get(i).getLabel();
			if (currentValue.equals(pn)) {
				result = i;
				break;
			}
		}
		return result;

	}

}
