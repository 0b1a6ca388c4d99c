/*
 * A Button bound to one PropertyValue, whose label becomes the button text when the value is set.
 */
package com.jalvebex.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.jalvebex.bridge.PropertyValue;

public class PropertyOptionButton extends Button {

	private PropertyValue propertyValue;
	private Context context;

	public PropertyOptionButton(Context context) {
		super(context);
	}

	public PropertyOptionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PropertyOptionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public PropertyValue getPropertyValue() {
		return propertyValue;
	}
	
	/**
	 * The value must be non-null, since its label is read at once.
	 */
	public void setPropertyValue(PropertyValue value) {
		propertyValue = value;
		this.setText(value.getLabel());
	}
}
