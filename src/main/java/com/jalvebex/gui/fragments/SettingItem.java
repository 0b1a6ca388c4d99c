/*
 * One row of a settings list: its layout, title, help text, row type and initial value, plus empty
 * callbacks that anonymous subclasses override to react to the row's controls.
 */
package com.jalvebex.gui.fragments;

import android.view.View;
import android.widget.TextView;

import com.jalvebex.ptp.Resources;

public class SettingItem
{
	Object value;
	private String title;
	private String description;
	CaptureOptionsAdapter.ItemType type;
	int layoutId;
	/**
	 * Stays null until code outside this class assigns it; until then setTitle only stores the
	 * text.
	 */
	View view;
	private TextView titleView;

	public SettingItem(int layoutId, String title, CaptureOptionsAdapter.ItemType type, Object value, String description)
	{
		this.layoutId = layoutId;
		// view is still null here, so this call only stores the title.
		setTitle(title);
		this.title = title;
		this.value = value;
		this.type = type;
		this.description = description;
	}
	
	public void setTitle(String text)
	{
		this.title = text;
		if (view == null)
			return;
		// The title TextView is looked up once per row and then reused.
		if (titleView == null)
		{
			titleView = (TextView) view.findViewById(Resources.Id.textView);
		}
		if (titleView != null)
		{
			titleView.setText(text);
		}
	}
	public String getTitle()
	{
		return title;
	}
	public String getDescription()
	{
		return description;
	}
	/**
	 * Each callback does nothing by default, so a row overrides only the ones for its own control.
	 */
	public void onPrimaryAction() {}
	public void onSecondaryAction() {}
	public void onSwitchChanged(boolean checked) {}
	public void onTextChanged(String text) {}
	public void onSpinnerChanged(String item) {}
	public void onRelatedItemChanged(SettingItem key)
	{
	}
}
