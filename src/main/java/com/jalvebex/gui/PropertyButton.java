/*
 * A Button that holds a reference to the PropertyButtonContainer around it, so handlers given the
 * button can reach the container.
 */
package com.jalvebex.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PropertyButton extends Button {

	private PropertyButtonContainer parentContainer;

	public PropertyButton(Context context) {
		super(context);
	}

	public PropertyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PropertyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Set by PropertyButtonContainer right after it inflates the button.
	 */
	public void setParentContainer(PropertyButtonContainer parentContainer) {
		this.parentContainer = parentContainer;
	}
	
	public PropertyButtonContainer getParentContainer() {
		return parentContainer;
	}

}
