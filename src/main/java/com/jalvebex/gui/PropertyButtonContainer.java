/*
 * Shows a camera property's current value on an inflated button, either as a drawable found by
 * name or, when no drawable matches, as text over the button. Each constructor inflates the same
 * layout and links the inner PropertyButton back to this container. setProperty and
 * setPropertyWithValue store the property and take the enabled state from its writability, and
 * click listeners are passed on to the inner button.
 */
package com.jalvebex.gui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvebex.ptp.Resources;
import com.jalvebex.util.PropertyUtil;

/**
 * A container for a Button that displays a state for a camera property.  
 *
 */
public class PropertyButtonContainer extends FrameLayout {

	private TextView propertyText;	
	private PropertyButton propertyButton;
	private android.widget.ImageView propertyImage;
	private PropertyUtil property;
	private Context context;

	/**
	 * Inflates the layout into this frame and gives the button a back-reference, so click handlers
	 * can reach this container.
	 */
	public PropertyButtonContainer(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(Resources.Layout.property_button_layout, this, true);
        propertyButton = (PropertyButton)findViewById(Resources.Id.propertyButton);
        propertyButton.setParentContainer(this);
        propertyImage = (android.widget.ImageView)findViewById(Resources.Id.propertyImage);
        propertyText = (TextView)findViewById(Resources.Id.propertyTextView);
	}	

	public PropertyButtonContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(Resources.Layout.property_button_layout, this, true);
        propertyButton = (PropertyButton)findViewById(Resources.Id.propertyButton);
        propertyButton.setParentContainer(this);
        propertyImage = (android.widget.ImageView)findViewById(Resources.Id.propertyImage);
        propertyText = (TextView)findViewById(Resources.Id.propertyTextView);
	}	
	
	public PropertyButtonContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(Resources.Layout.property_button_layout, this, true);
        propertyButton = (PropertyButton)findViewById(Resources.Id.propertyButton);
        propertyButton.setParentContainer(this);
        propertyImage = (android.widget.ImageView)findViewById(Resources.Id.propertyImage);
        propertyText = (TextView)findViewById(Resources.Id.propertyTextView);
	}
	
	/**
	 * Changes the height of the inner frame from the layout, not of this container.
	 */
	public void setHeight(int height) {
		FrameLayout layout = (FrameLayout)findViewById(Resources.Id.propertyButtonFrame);
		ViewGroup.LayoutParams parms = layout.getLayoutParams();
		parms.height = height;
		layout.setLayoutParams(parms);
	}
	
	public PropertyUtil getProperty() {
		return property;
	}
	
	public void setProperty(PropertyUtil value) {
		setPropertyWithValue(value, value.getStringValue());
		// Enables the button only for writable properties; setPropertyWithValue has already set
		// this container's enabled state the same way.
		propertyButton.setEnabled(value.isWritable());
		
		// this property code is always shown disabled
		if (value.getPropertyCode() == 53512) {
			propertyButton.setEnabled(false);
		}
	}
	
	public void setPropertyWithValue(PropertyUtil value, String stringValue) {
		property = value;
		setEnabled(value.isWritable());
		
		// The drawable name is the property name and value joined by an underscore, lower-cased,
		// with spaces and hyphens turned into underscores: name "White Balance" with value "Auto"
		// looks up "white_balance_auto".
		String imageName = (value.getName() + "_" + stringValue).toLowerCase();
		imageName = imageName.replace(" ", "_");
		imageName = imageName.replace("-", "_");
		int id = this.getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
		// getIdentifier returns 0 when the app package has no drawable of that name.
		if (id != 0) {
			// ok to use image
			propertyText.setText(null);
			propertyImage.setImageDrawable(this.getResources().getDrawable(id));
			
			Drawable d = this.getResources().getDrawable(id);
			// Bounds are half the drawable's intrinsic size, and the scale arguments use 85% of
			// the button's current width and height.
			double imgScale = 0.5;
			d.setBounds(0, 0, (int)(d.getIntrinsicWidth()*imgScale), (int)(d.getIntrinsicHeight()*imgScale));
			float imgWidthPercent = 0.85f;
			float imgHeightPercent = 0.85f;
			ScaleDrawable sd = new ScaleDrawable(d, 0, propertyButton.getWidth()*imgWidthPercent, propertyButton.getHeight()*imgHeightPercent);

			propertyButton.setCompoundDrawables(null, sd, null, null);

			// Places the drawable above the button's text, with one pixel of padding.
			propertyButton.setCompoundDrawablesWithIntrinsicBounds(null, sd, null, null);
			propertyButton.setCompoundDrawablePadding(1);
		}
		else {
			// no matching image found. Display the text itself.
			propertyText.setText(stringValue);
			// Raised above the button so the text is not hidden behind it.
			propertyText.bringToFront();
			propertyButton.setCompoundDrawables(null, null, null, null);
			propertyImage.setImageDrawable(null);
		}
	}
	
	public void setColorFilter(int color, PorterDuff.Mode mode) {		
		propertyButton.getBackground().setColorFilter(color, mode);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
        // Clicks are handled by the inner button, so the listener receives the PropertyButton,
        // whose getParentContainer leads back here.
        propertyButton.setOnClickListener(l); 
	}
	
	public CharSequence getText() {
		// Empty when an image was found, since the text is cleared in that case.
		return propertyText.getText();
	}
	
	public void setTextSize(int size) {
		propertyText.setTextSize(size);
	}
}
