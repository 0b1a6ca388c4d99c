package com.jalvebex.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.jalvebex.ptp.Resources;

/**
 * Singleton to handle displaying progress in a modal dialog. This will block
 * interaction with the app until the dialog is dismissed.
 * 
 */
public class ProgressHelper {

	protected static final String TAG = "ProgressHelper";
	private Activity activity;
	private ProgressDialog progressDialog;
	private static ProgressHelper instance;
	/**
	 * Static and shared by all instances. It counts shows made while the dialog was already
	 * visible, and each one absorbs one dismiss. For example, show, show, dismiss leaves it
	 * visible, and a second dismiss hides it.
	 */
	private static int pendingCount;

	/**
	 * Constructor.
	 * 
	 * @param activity parent activity
	 */
	private ProgressHelper(Activity activity) {
		this.activity = activity;
		createDialog();
	}
	
	/**
	 * Constructs the dialog content and sets its properties.
	 */
	private void createDialog() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setIcon(Resources.Drawable.ic_jalvebex_launcher);
		// A new instance starts with no pending shows.
		pendingCount = 0;
	}
	
	/**
	 * Return the single instance of the class, or null if not initialized.
	 */
	public static ProgressHelper getInstance() {
		if (instance == null) {
			return null;
		}
		return instance;
	}
	
	/**
	 * Initializes the instance of this class, dismissing any previous one.
	 * 
	 * @param activity parent activity
	 */
	public static void initialize(Activity activity) {
		// The old dismiss is posted to the old activity's UI thread. The new constructor has
		// already reset pendingCount, so the old dialog normally closes instead of just counting
		// down.
		if (instance != null) {
			instance.dismiss();
		}
		instance = new ProgressHelper(activity);
	}
	
	/**
	 * Dismiss the dialog box.
	 */
	public void dismiss() {
		if (activity == null) {
			return;
		}

		// pendingCount and the dialog are touched only on the UI thread, so no lock is used.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if ( pendingCount  > 0)
				{
					pendingCount--;
					return;
				}

				progressDialog.dismiss();
			}
		});
	}
	
	/**
	 * Displays the dialog box with a specified title and message.
	 */
	public void showMessage(final String title, final String message) {
		// An empty label and null listener hide the positive button.
		showMessageWithButton(title, message, "", null);
	}
	
	/**
	 * Displays the dialog box with a specified title and message, and a
	 * positive button if a listener is given.
	 */
	public void showMessageWithButton(final String title, final String message, final String buttonText, final DialogInterface.OnClickListener listener) {
		if (activity == null) {
			return;
		}

		// Run the code that shows the box on the UI thread
		// since this function may be called from a background thread
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// If the dialog is already showing, just set the text
				if (progressDialog.isShowing()) {
					progressDialog.setTitle(title);
					progressDialog.setMessage(message);
					
					pendingCount++;
				} else {
					progressDialog.setTitle(title);
					progressDialog.setMessage(message);
					progressDialog.setCancelable(false);
					
					if (listener != null)
					{
						progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonText, listener);
						// getButton returns null until the dialog has been created by a first
						// show, hence the null checks.
						Button button = progressDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						if (button != null) {
							button.setVisibility(View.VISIBLE);
						}
					} else
					{
						Button button = progressDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						if (button != null) {
							button.setVisibility(View.GONE);
						}
					}
					progressDialog.show();
				}
			}
		});

	}
}
