/*
 * Shows a serial number and email form and, when its register button is tapped, posts both values
 * as a StringPair on the default EventBus for another subscriber to handle.
 */
package com.jalvebex.gui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jalvebex.event.StringPair;
import com.jalvebex.ptp.Resources;

import org.greenrobot.eventbus.EventBus;

public class RegistrationFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = RegistrationFragment.class.getName();

	private Button registerButton;

	private EditText serialNumberField;
	private EditText emailField;

	// EventBus.
	private EventBus eventBus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(Resources.Layout.registration_fragment, container, false);

		// Button
		registerButton = (Button) view.findViewById(Resources.Id.buttonDoRegister);
		registerButton.setOnClickListener(this);

		serialNumberField = (EditText) view.findViewById(Resources.Id.editTextSerialNumber);
		emailField = (EditText) view.findViewById(Resources.Id.editTextEmailAddress);

		eventBus = EventBus.getDefault();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// The serial is upper-cased before posting, and a null email text becomes an empty string.
		// Any exception while reading the fields or posting is caught and dropped, so nothing is
		// sent and nothing is shown.
		if (v.getId() == Resources.Id.buttonDoRegister) {
			try {
				String serial = serialNumberField.getText().toString().toUpperCase();
				String email = emailField.getText() != null ? emailField.getText().toString() : "";

				StringPair ev = new StringPair(serial, email);
				eventBus.post(ev);
			} catch (Exception e) {

			}
		}
	}
}
