package com.jalvebex.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.jalvebex.bridge.PropertyValue;

/**
 * A Button for one selectable PropertyValue, labelled with that value's label.
 */
public class PropertyOptionButton extends Button {

	private PropertyValue propertyValueName;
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
	
	public PropertyValue getPropertyValueName() {
		return propertyValueName;
	}
	
	/**
	 * value must be non-null, since its label is read at once.
	 */
	public void setPropertyValueName(PropertyValue value) {
		propertyValueName = value;
		this.setText(value.getLabel());
	}
}
