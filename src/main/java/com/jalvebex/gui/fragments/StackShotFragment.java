/*
 * Drives a StackShot focus-stacking rail through PtpLibrary from one tab. Press-and-hold arrows
 * jog the rail, the seek bar sets its speed, and the start button runs a whole stack in a
 * background task that reports each shot to a feedback panel. In distance mode the start and end
 * markers and the step size give the shot count; otherwise the chosen count and step give the
 * total distance, and updateStackUi recomputes the distance text, button colours and start button
 * after each input change. Listeners and the EventBus subscription are attached in onResume and
 * removed in onPause, so onCreateView must run first. The markers and the connection probe are
 * static, shared by every instance and kept when the view is rebuilt.
 */
package com.jalvebex.gui.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvebex.bridge.JalveBexInfo;
import com.jalvebex.event.EnabledState;
import com.jalvebex.event.FocusState;
import com.jalvebex.event.LiveViewEvent;
import com.jalvebex.event.MovieEvent;
import com.jalvebex.event.SettingEntry;
import com.jalvebex.ptp.PtpLibrary;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.ExtendedEditText;
import com.jalvebex.util.ImageUtils;
import com.jalvebex.util.ProgressTask;
import com.sun.jna.ptr.FloatByReference;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StackShotFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener,
		SeekBar.OnSeekBarChangeListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
	public static String TAG = StackShotFragment.class.getName();

	private ImageButton stepUpButton;
	private ImageButton stepDownButton;

	private Spinner shotCountSpinner;
	private ExtendedEditText stepSizeEditText;

	private Button startFocusButton;
	private Button setStartButton;
	private Button setEndButton;

	private TextView distanceText;

	private SeekBar stackSeekBar;

	private FrameLayout feedbackFrame;
	private TextView feedbackText;
	private Button cancelButton;

	/**
	 * The three toggles exist only on phones and stay null on tablets; every access to these
	 * fields checks for null.
	 */
	private ToggleButton liveViewToggle;

	private ToggleButton movieToggle;

	private ToggleButton focusToggle;

	/**
	 * Parsed from the text box by updateStackUi, 0 when empty or unparsable; startFocusStack reads
	 * it later from its background task.
	 */
	private float stepSize;
	/**
	 * Read from the spinner in incremental mode, derived from the markers in distance mode.
	 */
	private int shotCount;
	/**
	 * Loaded from preferences on each onResume.
	 */
	private boolean distanceMode;

	/**
	 * Package-private so SetSpeedTask can post errors through it.
	 */
	EventBus eventBus;
	private SharedPreferences preferences;

	// Float.MIN_VALUE marks a position that has not been set
	private static float startPosition = Float.MIN_VALUE;
	private static float endPosition = Float.MIN_VALUE;

	/**
	 * Cached result of one probe; connectionChecked stays true until resetConnection, so repeated
	 * calls do not reopen the device.
	 */
	private static boolean stackShotConnected;
	private static boolean connectionChecked;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(Resources.Layout.stackshot_tab_fragment,
				container, false);

		stepDownButton = (ImageButton) view.findViewById(Resources.Id.imageButtonStackShotDown);
		stepUpButton = (ImageButton) view.findViewById(Resources.Id.imageButtonStackShotUp);

		stepSizeEditText = (ExtendedEditText) view.findViewById(Resources.Id.editTextStepSize);
		shotCountSpinner = (Spinner) view.findViewById(Resources.Id.spinnerNumShots);

		startFocusButton = (Button) view.findViewById(Resources.Id.buttonStartFocusStacking);
		setStartButton = (Button) view.findViewById(Resources.Id.buttonSetStackShotSetStart);
		setEndButton = (Button) view.findViewById(Resources.Id.buttonSetStackShotSetEnd);

		distanceText = (TextView) view.findViewById(Resources.Id.stackShotDistancetextView);

		stackSeekBar = (SeekBar) view.findViewById(Resources.Id.stackShotSeekBar);
		
		// Feedback group
		feedbackFrame = (FrameLayout) view.findViewById(Resources.Id.frameStackShotFeedback);
		feedbackFrame.setVisibility(View.GONE);
		feedbackText = (TextView) view.findViewById(Resources.Id.textViewStackshotFeedback);
		cancelButton = (Button) view.findViewById(Resources.Id.buttonCancelStackShot);

		if (!ImageUtils.isTablet(getActivity())) {
			liveViewToggle = (ToggleButton) view.findViewById(Resources.Id.toggleButtonLiveView);
			movieToggle = (ToggleButton) view.findViewById(Resources.Id.toggleButtonMovie);
			focusToggle = (ToggleButton) view.findViewById(Resources.Id.toggleButtonFocus);
		}

		eventBus = EventBus.getDefault();
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Entries run from "0" to "199", so an entry's position equals its count; getPosition in
		// updateStackUi finds n at position n and returns -1 for any count outside that range.
		List<String> possibleShotCounts = new ArrayList<String>();
		for (int i = 0; i < 200; i++) {
			possibleShotCounts.add(Integer.toString(i));
		}

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
		                                                                    android.R.layout.simple_spinner_item,
		                                                                    possibleShotCounts);
		shotCountSpinner.setAdapter(spinnerArrayAdapter);

		return view;
	}

	private void showFocusProgress(final int focusCount, final int totalCount) {
		// A fragment that has left its activity has no screen to update.
		Activity activity = getActivity();
		if (activity == null)
			return;
		// Called from the stack task's background thread and from library progress callbacks, so
		// view changes are posted to the UI thread. Matching counts hide the panel: (0, 10) shows
		// "Completed 0 of 10 shots", and the final (0, 0) hides it.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (focusCount == totalCount) {
					feedbackFrame.setVisibility(View.GONE);
				} else {
					feedbackFrame.setVisibility(View.VISIBLE);
					feedbackText.setText(String.format("Completed %d of %d shots", focusCount,
					                                   totalCount));
				}
			}
		});
	}

	@Override
	public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
		// Only the search and done actions recompute; returning false leaves the action unconsumed
		// for the default editor handling.
		if (keyCode == EditorInfo.IME_ACTION_SEARCH || keyCode == EditorInfo.IME_ACTION_DONE) {
			updateStackUi();
		}
		return false;
	}

	@Override
	public void onResume() {
		// Clicks, touches, seek bar drops and spinner choices are wired here and cleared in
		// onPause, so they have no effect while the fragment is paused.
		stepDownButton.setOnTouchListener(this);
		stepUpButton.setOnTouchListener(this);

		// Registering replays the sticky live view, movie and focus events, so the toggles match
		// the current state.
		eventBus.register(this);

		startFocusButton.setOnClickListener(this);
		setStartButton.setOnClickListener(this);
		setEndButton.setOnClickListener(this);

		stackSeekBar.setOnSeekBarChangeListener(this);
		shotCountSpinner.setOnItemSelectedListener(this);

		cancelButton.setOnClickListener(this);

		stepSizeEditText.setOnEditorActionListener(this);

		stepSizeEditText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false lets the back key continue to its other handlers after the
				// recompute.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					updateStackUi();
				}
				return false;
			}
		});

		stepSizeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
            public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					updateStackUi();
				}
            }
        });
		
		// Tablet does not have these buttons
        if (!ImageUtils.isTablet(getActivity())) {
			if (liveViewToggle != null) {
				liveViewToggle.setOnClickListener(this);
			}
			if (movieToggle != null) {
				movieToggle.setOnClickListener(this);
			}
			if (focusToggle != null) {
				focusToggle.setOnClickListener(this);
			}
		}

		String distanceModeString = getActivity().getString(Resources.Strings.PREF_STACK_SHOT_MODE);
		// A missing preference defaults to distance mode; any stored value other than "Distance"
		// selects incremental mode.
		distanceMode = preferences.getString(distanceModeString, "Distance").equals("Distance");
		updateModeButtons(distanceMode);

		super.onResume();
	}

	@Override
	public void onPause() {
		stepUpButton.setOnTouchListener(null);
		stepDownButton.setOnTouchListener(null);

		eventBus.unregister(this);

		startFocusButton.setOnClickListener(null);
		setStartButton.setOnClickListener(null);
		setEndButton.setOnClickListener(null);

		stackSeekBar.setOnSeekBarChangeListener(null);
		shotCountSpinner.setOnItemSelectedListener(null);

		stepSizeEditText.setOnFocusChangeListener(null);
		stepSizeEditText.setOnEditorActionListener(null);
		
		cancelButton.setOnClickListener(null);

		if (!ImageUtils.isTablet(getActivity())) {
			if (liveViewToggle != null) {
				liveViewToggle.setOnClickListener(null);
			}
			if (movieToggle != null) {
				movieToggle.setOnClickListener(null);
			}
			if (focusToggle != null) {
				focusToggle.setOnClickListener(null);
			}
		}

		super.onPause();
	}

	private void moveStackShot(final int direction) {

		class MoveTask extends ProgressTask<Void, Void, Integer> {

			@Override
			protected Integer doInBackground(Void... params) {
				// The direction is the number from the pressed arrow's tag; the rail keeps moving
				// until stopStackShot runs on release.
				return PtpLibrary.INSTANCE.StackShot_MoveInDirection(direction);
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != 1) {
					eventBus.post(new SettingEntry("Failed to move StackShot speed", null,
					                               MessageHelper.Severity.ERROR, false));
				}
			}
		}

		MoveTask moveTask = new MoveTask();
		moveTask.setTitle(null);
		moveTask.execute();
	}

	private void stopStackShot() {

		class StopTask extends ProgressTask<Void, Void, Integer> {

			@Override
			protected Integer doInBackground(Void... params) {
				return PtpLibrary.INSTANCE.StackShot_Stop();
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != 1) {
					eventBus.post(new SettingEntry("Failed to stop StackShot speed", null,
					                               MessageHelper.Severity.ERROR, false));
				}
			}
		}

		StopTask stopTask = new StopTask();
		stopTask.setTitle(null);
		stopTask.execute();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();

		// Down starts a move in the tag's direction and up or cancel stops it, so the rail moves
		// only while a finger is on the arrow. The tag must be a numeric string or parseInt
		// throws. Returning true consumes every touch event, on any view.
		if (id == Resources.Id.imageButtonStackShotUp || id == Resources.Id.imageButtonStackShotDown) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int direction = Integer.parseInt((String)v.getTag());
				moveStackShot(direction);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopStackShot();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			}
		}
		return true;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The speed is sent once when the finger lifts, not on each progress change.
		SetSpeedTask speedTask = new SetSpeedTask(this, seekBar);
		speedTask.setTitle(null);
		speedTask.execute();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		updateStackUi();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.equals(stepSizeEditText) && !hasFocus) {
			updateStackUi();
		}
	}

	public void startFocusStack() {

		// Read on the UI thread before the task starts; the entries set in onCreateView are all
		// numeric strings.
		final int count = Integer.parseInt((String)shotCountSpinner.getSelectedItem());

		String triggerMode = getActivity().getString(Resources.Strings.PREF_STACK_SHOT_TRIGGER_MODE);
		// Defaults to "USB"; any other stored value turns the cable trigger on in the task below.
		final boolean usbTrigger = preferences.getString(triggerMode, "USB").equals("USB");

		class FocusStackTask extends ProgressTask<Void, Void, Integer> {

			@Override
			protected Integer doInBackground(Void... params) {
				int stackResult = 0;

				// Shows the panel at 0 of count; with a count of 0 it hides it instead.
				showFocusProgress(0, count);

				// The USB trigger sends 0, any other mode sends 1.
				PtpLibrary.INSTANCE.StackShot_SetUseCableTrigger(!usbTrigger ? (byte)1 : (byte)0);

				// distanceMode and stepSize are read here on the background thread, when the task
				// runs rather than when the button was pressed.
				if (distanceMode) {
					stackResult = PtpLibrary.INSTANCE.StackShot_TakeStartToEndStack(count,
					                                                                new PtpLibrary.ProgressCallback() {
						                                                                @Override
						                                                                public void callback(int value) {
							                                                                showFocusProgress(value, count);
						                                                                }
					                                                                });
				} else {
					stackResult = PtpLibrary.INSTANCE.StackShot_TakeIncrementalStack(count,
					                                                                stepSize,
					                                                                new PtpLibrary.ProgressCallback() {
						                                                                @Override
						                                                                public void callback(int value) {
							                                                                showFocusProgress(value, count);
						                                                                }
					                                                                });
				}

				// A positive library result means success. It is folded to 1 or 0 to match the
				// check in onPostExecute.
				if (stackResult <= 0) {
					return 0;
				} else {
					return 1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				// The final (0, 0) call hides the feedback panel whether or not the stack
				// succeeded.
				hideProgress();
				if (result != 1) {
					eventBus.post(new SettingEntry("Failed to complete focus stack", null,
					                               MessageHelper.Severity.ERROR, true));
				}
				showFocusProgress(0, 0);
			}
		}

		FocusStackTask stackTask = new FocusStackTask();
		stackTask.setTitle(null);
		stackTask.execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == Resources.Id.buttonStartFocusStacking) {
			startFocusStack();
		} else if (id == Resources.Id.buttonSetStackShotSetStart) {
			// The start and end tasks write the static markers from the background thread, then
			// recolour the buttons in onPostExecute on the UI thread.
			class SetStartTask extends ProgressTask<Void, Void, Integer> {

				@Override
				protected Integer doInBackground(Void... params) {
					FloatByReference position = new FloatByReference();
					// A positive return means the position was filled in. Otherwise the marker is
					// cleared, so the button shows red. The return value of 1 is not checked by
					// onPostExecute.
					if (PtpLibrary.INSTANCE.StackShot_SetStartPosition(position) > 0) {
						startPosition = position.getValue();
					} else {
						startPosition = Float.MIN_VALUE;
					}
					return 1;
				}

				@Override
				protected void onPostExecute(Integer result) {
					hideProgress();
					updateStackUi();
				}

			}

			SetStartTask task = new SetStartTask();
			task.setTitle("Setting start point...");
			task.execute();
		} else if (id == Resources.Id.buttonSetStackShotSetEnd) {
			class SetEndTask extends ProgressTask<Void, Void, Integer> {

				@Override
				protected Integer doInBackground(Void... params) {
					FloatByReference position = new FloatByReference();
					if (PtpLibrary.INSTANCE.StackShot_SetEndPosition(position) > 0) {
						endPosition = position.getValue();
					} else {
						endPosition = Float.MIN_VALUE;
					}
					return 1;
				}

				@Override
				protected void onPostExecute(Integer result) {
					hideProgress();
					updateStackUi();
				}

			}

			SetEndTask task = new SetEndTask();
			task.setTitle("Setting end point...");
			task.execute();
		} else if (id == Resources.Id.buttonCancelStackShot) {
			// Called directly on the UI thread, not in a task, and its result is ignored.
			PtpLibrary.INSTANCE.StackShot_CancelStack();
		} else if (id == Resources.Id.toggleButtonLiveView) {
			onLiveViewToggled(v);
		} else if (id == Resources.Id.toggleButtonMovie) {
			onMovieToggled(v);
		} else if (id == Resources.Id.toggleButtonFocus) {
			onFocusToggled(v);
		} else if (id == Resources.Id.spinnerNumShots) {
			updateStackUi();
		}
	}

	private void onLiveViewToggled(View v) {
		ToggleButton toggleButton = (ToggleButton)v;
		eventBus.post(new LiveViewEvent(toggleButton.isChecked(), true));
	}

	private void onMovieToggled(View v) {
		ToggleButton toggleButton = (ToggleButton)v;
		eventBus.post(new MovieEvent(toggleButton.isChecked(), true, false));
	}

	private void onFocusToggled(View v) {
		ToggleButton toggleButton = (ToggleButton)v;
		eventBus.post(new EnabledState(toggleButton.isChecked()));
	}

	/**
	 * Requests are skipped, so only reported state moves the toggle. setChecked does not fire the
	 * click listener, so syncing here does not post a new event.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEvent(LiveViewEvent event) {
		if (event.isRequest()) {
			return;
		}

		// Tablet does not have this button
		if (liveViewToggle != null) {
			if (event.isEnabled() != liveViewToggle.isChecked()) {
				liveViewToggle.setChecked(event.isEnabled());
			}
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEvent(MovieEvent event) {
		if (event.isRequest()) {
			return;
		}

		// Tablet does not have this button
		if (movieToggle != null) {
			if (event.isEnabled() != movieToggle.isChecked()) {
				movieToggle.setChecked(event.isEnabled());
			}
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEvent(FocusState event) {
		// Tablet does not have this button
		if (focusToggle != null) {
			// Checked follows auto focus; enabled follows whether the focus mode can be changed.
			focusToggle.setChecked(event.getAutoFocus());
			focusToggle.setEnabled(event.getFocusChangeSupported());
		}
	}

	/**
	 * Distance mode derives the count, so the spinner is locked and the marker buttons are
	 * enabled; incremental mode is the reverse.
	 */
	private void updateModeButtons(boolean distanceMode) {
		if (distanceMode) {
			shotCountSpinner.setEnabled(false);
			setStartButton.setEnabled(true);
			setEndButton.setEnabled(true);
		} else {
			shotCountSpinner.setEnabled(true);
			setStartButton.setEnabled(false);
			setEndButton.setEnabled(false);
		}
	}

	private void updateStackUi() {
		// If the field had focus, clearing it fires the focus listener set in onResume, which runs
		// this method once more before this pass continues.
		stepSizeEditText.clearFocus();

		// Unset markers tint their button red, set markers green.
		if (endPosition == Float.MIN_VALUE) {
			setEndButton.getBackground().setColorFilter(Color.RED, Mode.MULTIPLY);
		} else {
			setEndButton.getBackground().setColorFilter(Color.GREEN, Mode.MULTIPLY);
		}
		if (startPosition == Float.MIN_VALUE) {
			setStartButton.getBackground().setColorFilter(Color.RED, Mode.MULTIPLY);
		} else {
			setStartButton.getBackground().setColorFilter(Color.GREEN, Mode.MULTIPLY);
		}

		// get the focus step setting; a partial number such as "." counts as none
		stepSize = 0;
		if (stepSizeEditText.getText().length() > 0) {
			try {
				stepSize = Float.parseFloat(stepSizeEditText.getText().toString());
			} catch (NumberFormatException e) {
				// stays 0
			}
		}

		// Only incremental mode reads the count from the spinner; distance mode computes it below.
		if (!distanceMode) {
			// get integer number in shot count box
			String shotCountString = (String) shotCountSpinner.getSelectedItem();
			if (shotCountString == null || shotCountString.length() == 0) {
				shotCount = 0;
			} else {
				shotCount = Integer.parseInt(shotCountString);
			}
		}

		if (startPosition == Float.MIN_VALUE ||
				endPosition == Float.MIN_VALUE ||
				!distanceMode) {
			// start or end not set, or not in distance mode: compute the total from user defined values
			float totalDistance = (shotCount - 1) * stepSize;
			if (totalDistance <= 0) {
				// values are not valid
				distanceText.setText("");
				startFocusButton.setEnabled(false);
			} else {
				// values are valid, cue the user
				distanceText.setText(String.format("%.2f mm", totalDistance));
				startFocusButton.setEnabled(true);
			}
		} else {
			// Example: start 2.0 and end 6.5 with step 0.5 show "4.50 mm" and give (int)(4.5 /
			// 0.5) + 1 = 10 shots; a step of 0.4 gives (int)11.25 + 1 = 12. An end before the
			// start gives a negative count, so start stays disabled.
			float totalDistance = endPosition - startPosition;
			distanceText.setText(String.format("%.2f mm", totalDistance));

			if (stepSize == 0) {
				shotCount = 0;
			} else {
				shotCount = (int) ((endPosition - startPosition) / stepSize) + 1;
			}
			String shotCountString = Integer.toString(shotCount);
			ArrayAdapter<String> adapter = (ArrayAdapter<String>) shotCountSpinner.getAdapter();
			int position = adapter.getPosition(shotCountString);
			// A changed selection fires onItemSelected and re-runs this method once. The second
			// pass selects the same entry and stops. A count without an entry cannot be started.
			shotCountSpinner.setSelection(position);
			startFocusButton.setEnabled(shotCount > 0 && position >= 0);
		}
	}

	public static boolean isStackShotConnected() {
		// Probes at most once between resets: a hardware version below 7 skips the probe and
		// reports false; otherwise the device is opened and counts as connected when
		// StackShot_IsConnected returns a positive value.
		if (!connectionChecked) {
			connectionChecked = true;
			stackShotConnected = false;
			if (JalveBexInfo.getHardwareVersion() >= 7) {
				PtpLibrary.INSTANCE.StackShot_Open();
				if (PtpLibrary.INSTANCE.StackShot_IsConnected() > 0) {
					stackShotConnected = true;
				}
			}
		}
		return stackShotConnected;
	}

	/**
	 * MainTabsFragment calls this on any connection state other than CONNECTED, so the next check
	 * probes again.
	 */
	public static void resetConnection() {
		connectionChecked = false;
	}
}
