/*
 * Shows a message either as a colored toast or as a modal alert, chosen by the modal flag;
 * severity sets the toast color, and title appears only in the alert.
 */
package com.jalvebex.gui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MessageHelper
{
	public enum Severity
	{
		INFO,
		WARNING,
		ERROR;
	}
	
	public static void showMessage(String title, String message, Context context, Severity severity, Boolean modal)
	{
		// modal is unboxed here, so it must not be null.
		if (!modal)
		{
			int color = Color.BLUE;
			// INFO keeps blue, ERROR is red and WARNING is orange.
			switch(severity)
			{
			case ERROR:
				color = Color.RED;
				break;
			case WARNING:
				color = Color.argb(255,255,165,0);
				break;
			default:
				break;
			}
			
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			TextView v;
			// When the toast's view is a LinearLayout, its first child is taken as the text and
			// the layout is colored too; any other view is cast straight to TextView.
			if (toast.getView() instanceof LinearLayout)
			{
				LinearLayout layout = (LinearLayout)toast.getView();
				layout.setBackgroundColor(color);
				v = (TextView)layout.getChildAt(0);
			}
			else
			{
				v = (TextView)toast.getView();
			}
			
			v.setTextSize(16);
			v.setBackgroundColor(color);
			v.setTextColor(Color.WHITE);
			
			toast.show();
		}
		else {

			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			
			alert.setTitle(title);
			alert.setMessage(message);
	
			// The Ok handler does nothing, so pressing it only closes the alert.
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
	
			alert.show();
		}
	}
	
}
