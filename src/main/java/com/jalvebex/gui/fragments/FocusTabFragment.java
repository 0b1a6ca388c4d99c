/*
 * Provides manual focus steps and focus stacking. Six step buttons each post a CountValue taken
 * from the button's tag. The start button reads both spinners and runs a stack through the native
 * library on a ProgressTask background thread. Per-shot progress is shown in a feedback frame, and
 * a SettingEntry reports the result. The cancel button only asks the library to stop. Sticky
 * LiveViewEvent and MovieEvent confirmations enable or disable the controls. Live view also
 * governs the stacking controls, while movie mode governs only the step buttons. Spinner positions
 * are kept in static fields from onPause to the next onResume, and a static flag tells other code
 * whether a stack is running.
 */
package com.jalvebex.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvebex.CRApplication;
import com.jalvebex.ptp.PtpLibrary;
import com.jalvebex.ptp.Resources;
import com.jalvebex.event.CountValue;
import com.jalvebex.event.EnabledState;
import com.jalvebex.event.FocusState;
import com.jalvebex.event.ImageSizeOption;
import com.jalvebex.event.LiveViewEvent;
import com.jalvebex.event.MovieEvent;
import com.jalvebex.event.SettingEntry;
import com.jalvebex.util.Preferences;
import com.jalvebex.util.ImageUtils;
import com.jalvebex.util.ProgressTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FocusTabFragment extends Fragment implements View.OnClickListener {

    public static String TAG = FocusTabFragment.class.getName();

    /**
     * Static, so isFocusStackRunning answers without an instance. It is true from the start of the
     * background work until onPostExecute.
     */
    private static boolean focusStackRunning;

    private Spinner stepSizeSpinner, shotsSpinner;

    private Button startButton, cancelButton;

    private FrameLayout focusDisabledFrame, focusStackDisabledFrame, focusFeedbackFrame;

    private TextView focusStackFeedbackText;

    private ToggleButton movieToggle, liveViewToggle, focusToggle;

    private ImageButton focusDownNeg1Button, focusUp1Button, focusDownNeg2Button, focusUp2Button, focusDownNeg3Button, focusUp3Button;

    private EventBus eventBus;

    /**
     * Static, so the selections survive this fragment being recreated. They are saved in onPause
     * and restored in onResume, and start at 0, the first entry.
     */
    private static int savedStepSizePosition, savedShotsPosition;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(Resources.Layout.focus_tab_fragment, container, false);

        focusDownNeg1Button = (ImageButton) rootView.findViewById(Resources.Id.imageButtonFocusDownNeg1);
        focusDownNeg2Button = (ImageButton) rootView.findViewById(Resources.Id.imageButtonFocusDownNeg2);
        focusDownNeg3Button = (ImageButton) rootView.findViewById(Resources.Id.imageButtonFocusDownNeg3);
        focusUp1Button = (ImageButton) rootView.findViewById(Resources.Id.imageButtonFocusUp1);
        focusUp2Button = (ImageButton) rootView.findViewById(Resources.Id.imageButtonFocusUp2);
        focusUp3Button = (ImageButton) rootView.findViewById(Resources.Id.ImageButtonFocusUp3);
        stepSizeSpinner = (Spinner) rootView.findViewById(Resources.Id.spinnerstepSize);
        shotsSpinner = (Spinner) rootView.findViewById(Resources.Id.SpinnerNumShots);
        startButton = (Button) rootView.findViewById(Resources.Id.buttonStartFocusStacking);
        focusDisabledFrame = (FrameLayout) rootView.findViewById(Resources.Id.frameFocusDisabled);
        focusStackDisabledFrame = (FrameLayout) rootView.findViewById(Resources.Id.frameFocusStackDisabled);
        if (!ImageUtils.isTablet(getActivity())) {
            liveViewToggle = (ToggleButton) rootView.findViewById(Resources.Id.toggleButtonLiveView);
            movieToggle = (ToggleButton) rootView.findViewById(Resources.Id.toggleButtonMovie);
            focusToggle = (ToggleButton) rootView.findViewById(Resources.Id.toggleButtonFocus);
        }
        // Every focus and stacking control starts disabled until a confirmed LiveViewEvent or
        // MovieEvent enables it.
        focusDownNeg1Button.setEnabled(false);
        focusDownNeg2Button.setEnabled(false);
        focusDownNeg3Button.setEnabled(false);
        focusUp1Button.setEnabled(false);
        focusUp2Button.setEnabled(false);
        focusUp3Button.setEnabled(false);
        stepSizeSpinner.setEnabled(false);
        shotsSpinner.setEnabled(false);
        startButton.setEnabled(false);
        focusStackDisabledFrame.setVisibility(View.GONE);
        focusFeedbackFrame = (FrameLayout) rootView.findViewById(Resources.Id.frameFocusFeedback);
        focusFeedbackFrame.setVisibility(View.GONE);
        focusStackFeedbackText = (TextView) rootView.findViewById(Resources.Id.textViewFocusStackFeedback);
        cancelButton = (Button) rootView.findViewById(Resources.Id.buttonCancelFocusStack);
        // Fetched here because onResume registers with it before anything else assigns it.
        eventBus = EventBus.getDefault();
        return rootView;
    }

    @Override
    public void onResume() {
        focusDownNeg1Button.setOnClickListener(this);
        focusDownNeg2Button.setOnClickListener(this);
        focusDownNeg3Button.setOnClickListener(this);
        focusUp1Button.setOnClickListener(this);
        focusUp2Button.setOnClickListener(this);
        focusUp3Button.setOnClickListener(this);
        // Registering replays the sticky LiveViewEvent, MovieEvent and FocusState, which sets the
        // enabled state of the controls just built.
        eventBus.register(this);
        startButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        if (!ImageUtils.isTablet(getActivity())) {
            if (liveViewToggle != null)
                liveViewToggle.setOnClickListener(this);
            if (movieToggle != null)
                movieToggle.setOnClickListener(this);
            if (focusToggle != null)
                focusToggle.setOnClickListener(this);
        }
        // Restoring the spinners here brings back the choices made before the last pause.
        stepSizeSpinner.setSelection(savedStepSizePosition);
        shotsSpinner.setSelection(savedShotsPosition);
        super.onResume();
    }

    @Override
    public void onPause() {
        focusDownNeg1Button.setOnClickListener(null);
        focusDownNeg2Button.setOnClickListener(null);
        focusDownNeg3Button.setOnClickListener(null);
        focusUp1Button.setOnClickListener(null);
        focusUp2Button.setOnClickListener(null);
        focusUp3Button.setOnClickListener(null);
        eventBus.unregister(this);
        startButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
        if (!ImageUtils.isTablet(getActivity())) {
            if (liveViewToggle != null)
                liveViewToggle.setOnClickListener(null);
            if (movieToggle != null)
                movieToggle.setOnClickListener(null);
            if (focusToggle != null)
                focusToggle.setOnClickListener(null);
        }
        savedStepSizePosition = stepSizeSpinner.getSelectedItemPosition();
        savedShotsPosition = shotsSpinner.getSelectedItemPosition();
        super.onPause();
    }

    /**
     * Called from the background task and from the native progress callback, so the view changes
     * are posted to the UI thread.
     */
    private void showFocusStackProgress(
            final int currentShot,
            final int totalShots) {

        // A fragment that has left its activity has no screen to update.
        final Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            public void run()
            {
                // Reaching the total hides the frame. With 10 shots, (0, 10) shows "Completed 0 of
                // 10 shots" and (10, 10) hides the frame; the final call with (0, 0) also hides
                // it.
                if (currentShot == totalShots) {
                    // we are done, hide the feedback view
                    focusFeedbackFrame.setVisibility(View.GONE);
                } else {
                    focusFeedbackFrame.setVisibility(View.VISIBLE);
                    focusStackFeedbackText.setText(String.format("Completed %d of %d shots", currentShot, totalShots));
                }
            }
        });
    }

    public static boolean isFocusStackRunning() {
        return focusStackRunning;
    }

    private void startFocusStack(final int stepSizeIndex, final int numShots) {

        final Context context = this.getActivity();

        // A local class, so it can use numShots, stepSizeIndex and context directly from the
        // enclosing call.
        class FocusStackTask extends ProgressTask<Void, Void, Integer> {

            @Override protected Integer doInBackground(final Void... params) {

                showFocusStackProgress(0, numShots);

                // Set after the first progress update and cleared only in onPostExecute, including
                // after a cancel.
                focusStackRunning = true;
                final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final String prefCaptureActions = sharedPrefs.getString(getActivity().getString(Resources.Strings.PREF_CAPTURE_ACTIONS), "None");
                // Any capture action other than "None" is overwritten with "None" and saved; the
                // setting is not put back after the stack.
                if (!prefCaptureActions.equalsIgnoreCase("None")) {
                    final SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString(getActivity().getString(Resources.Strings.PREF_CAPTURE_ACTIONS), "None");
                    editor.apply();
                }

                // The additional delay in milliseconds is passed as the delay argument of the
                // native call.
                final int additionalDelayMs = Preferences.getAdditionalDelayMs(context);
                final PtpLibrary.ProgressCallback callback = new PtpLibrary.ProgressCallback() {@Override public void callback(final int current) {showFocusStackProgress(current, numShots);}};
                // Returns only when the stack ends or is cancelled; in the meantime the callback
                // reports each completed shot count.
                final int resultCode = PtpLibrary.INSTANCE.PtpGenericInterface_DoFocusStackWithCallback(numShots, stepSizeIndex, additionalDelayMs, callback);

                return resultCode;
            }

            @Override protected void onPostExecute(final Integer resultCode) {
                hideProgress();
                // The flag is cleared before the result message is posted.
                focusStackRunning = false;
                // 8193 (0x2001) is the PTP "OK" response code
                if (resultCode.intValue() != PtpLibrary.PTP_Response_OK) {
                    // Any code other than the OK code is reported as an error entry that includes
                    // the code.
                    final String failureMessage = CRApplication.describeWithCode("Failed to complete focus stack", resultCode.intValue());
                    eventBus.post(new SettingEntry(failureMessage, null, MessageHelper.Severity.ERROR, true));
                } else {
                    eventBus.post(new SettingEntry("Focus Stack complete.", null, MessageHelper.Severity.INFO, false));
                }
                // Passing (0, 0) hides the feedback frame, because current equals total.
                showFocusStackProgress(0, 0);
            }

        }

        FocusStackTask task = new FocusStackTask();
        task.setTitle(null);
        task.execute();
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();

        if (    id == Resources.Id.imageButtonFocusDownNeg1 ||
                id == Resources.Id.imageButtonFocusDownNeg2 ||
                id == Resources.Id.imageButtonFocusDownNeg3 ||
                id == Resources.Id.imageButtonFocusUp1 ||
                id == Resources.Id.imageButtonFocusUp2 ||
                id == Resources.Id.ImageButtonFocusUp3
        ) {
            // Each step button's tag must hold an integer string; it is parsed and posted as the
            // count to move. A non-numeric tag throws NumberFormatException here.
            eventBus.post(new CountValue(Integer.parseInt((String) view.getTag())));

        } else if (id == Resources.Id.buttonStartFocusStacking) {
            // Both spinners hold strings. The shot count is parsed directly, and the step size
            // text is converted to an index by ImageSizeOption.parseSize.
            String stepSizeTag = (String)stepSizeSpinner.getSelectedItem();
            String shotsTag = (String)shotsSpinner.getSelectedItem();

            int shots = Integer.parseInt(shotsTag);
            int index = ImageSizeOption.parseSize(stepSizeTag);

            // Only starts the task; this click handler returns at once while the stack runs in the
            // background.
            startFocusStack(index, shots);

        } else if (id == Resources.Id.toggleButtonLiveView) {
            postLiveViewToggle(view);

        } else if (id == Resources.Id.toggleButtonMovie) {
            postMovieToggle(view);

        } else if (id == Resources.Id.toggleButtonFocus) {
            postFocusToggle(view);
        } else if (id == Resources.Id.buttonCancelFocusStack) {
            // This only asks the library to cancel. The running flag and the result message are
            // handled when doInBackground returns.
            PtpLibrary.INSTANCE.PtpGenericInterface_CancelFocusStack();
        }
    }

    /**
     * With skipStackControls set, the spinners and start button keep their current state. The
     * unsupported-stack frame is hidden first and shown again only when the controls are enabled
     * and the library reports 0 for stack support.
     */
    public void setFocusControlsEnabled(boolean enable, final boolean skipStackControls) {
        focusDownNeg1Button.setEnabled(enable);
        focusDownNeg2Button.setEnabled(enable);
        focusDownNeg3Button.setEnabled(enable);
        focusUp1Button.setEnabled(enable);
        focusUp2Button.setEnabled(enable);
        focusUp3Button.setEnabled(enable);

        if (!skipStackControls) {
            stepSizeSpinner.setEnabled(enable);
            shotsSpinner.setEnabled(enable);

            startButton.setEnabled(enable);
        }
        focusStackDisabledFrame.setVisibility(View.GONE);

        if (enable) {
            focusDisabledFrame.setVisibility(View.GONE);
            if (PtpLibrary.INSTANCE.PtpGenericInterface_IsFocusStackSupported() == 0)
                focusStackDisabledFrame.setVisibility(View.VISIBLE);
        } else {
            // While disabled, the disabled frame is shown over the focus controls instead.
            focusDisabledFrame.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(sticky=true, threadMode = ThreadMode.MAIN)
    public void onEvent(final LiveViewEvent liveViewEvent) {
        // Requests come from this screen's own toggles; the controls change only on a confirmed
        // state.
        if (liveViewEvent.isRequest())
            return;
        // Live view governs both the step buttons and the stacking controls.
        setFocusControlsEnabled(liveViewEvent.isEnabled(), false);
        if (liveViewToggle != null && liveViewEvent.isEnabled() != liveViewToggle.isChecked())
            liveViewToggle.setChecked(liveViewEvent.isEnabled());
    }

    @Subscribe(sticky=true, threadMode = ThreadMode.MAIN)
    public void onEvent(final MovieEvent movieEvent) {
        if (movieEvent.isRequest())
            return;
        // Movie mode enables only the step buttons; the stacking controls keep their live-view
        // state.
        setFocusControlsEnabled(movieEvent.isEnabled(), true);
        if (movieToggle != null && movieEvent.isEnabled() != movieToggle.isChecked())
            movieToggle.setChecked(movieEvent.isEnabled());
    }

    private void postLiveViewToggle(final View view) {
        final ToggleButton toggleButton = (ToggleButton) view;
        // The request flag makes the LiveViewEvent handlers ignore this event for control and
        // toggle updates.
        eventBus.post(new LiveViewEvent(toggleButton.isChecked(), true));
    }

    private void postMovieToggle(final View view) {
        final ToggleButton toggleButton = (ToggleButton) view;
        eventBus.post(new MovieEvent(toggleButton.isChecked(), true, false));
    }

    private void postFocusToggle(final View view) {
        final ToggleButton toggleButton = (ToggleButton) view;
        // The focus toggle is then set from the FocusState that the bus delivers in reply.
        eventBus.post(new EnabledState(toggleButton.isChecked()));
    }

    @Subscribe(sticky=true, threadMode = ThreadMode.MAIN)
    public void onEvent(final FocusState focusState) {
        if (focusToggle != null) {
            // Checked means autofocus. The toggle is usable only when the camera allows the focus
            // mode to be changed.
            focusToggle.setChecked(focusState.getAutoFocus());
            focusToggle.setEnabled(focusState.getFocusChangeSupported());
        }
    }

}
