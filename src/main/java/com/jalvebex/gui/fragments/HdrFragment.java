/*
 * Lets the user set up an exposure bracketing run and posts it on the EventBus as an HdrRequest,
 * without talking to the camera itself. The property spinner picks whether ISO, shutter speed or
 * aperture varies. loadValuesFor then fills the start-value spinner through ValueAdapter and
 * rebuilds the step-size list from the native steps per stop. It also rebuilds the shot-count list
 * from the native maximum number of steps. Sticky bus events for movie mode, live view, power and
 * flags call updateEnabledState, which can lock the whole form. HDR progress and finish events
 * drive a feedback frame, and static fields carry spinner positions and the delay text from
 * onPause to the next onResume.
 */
package com.jalvebex.gui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.jalvebex.bridge.Brand;
import com.jalvebex.bridge.CameraInfo;
import com.jalvebex.bridge.PropertyValue;
import com.jalvebex.event.CameraInfoEvent;
import com.jalvebex.event.FlagPair;
import com.jalvebex.event.HdrRequest;
import com.jalvebex.event.IntervalometerFinishedEvent;
import com.jalvebex.event.IntervalometerProgressEvent;
import com.jalvebex.event.LiveViewEvent;
import com.jalvebex.event.MovieEvent;
import com.jalvebex.event.PowerEvent;
import com.jalvebex.event.SettingEntry;
import com.jalvebex.ptp.PtpLibrary;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.DialogHelper;
import com.jalvebex.util.Preferences;
import com.jalvebex.util.ProgressTask;
import com.jalvebex.util.PropertyUtil;
import com.jalvebex.util.TimeFormat;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to its own buttons and spinners. All listeners and the bus registration exist only
 * between onResume and onPause.
 */
public class HdrFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    public static String TAG = HdrFragment.class.getName();
    Spinner propertySpinner, stepSizeSpinner, startValueSpinner, numShotsSpinner;
    Button startBracketingButton;
    FrameLayout disabledFrame;
    private FrameLayout feedbackFrame;
    TextView disabledText;
    private TextView feedbackText;
    EditText initialDelayEdit;
    private Button cancelButton;

    private EventBus eventBus;
    /**
     * Written by CancelTask off the UI thread and read by the progress handler on the main thread,
     * hence volatile. startBracketing clears it for each new run.
     */
    private volatile boolean cancelled;
    /**
     * Built from the aperture code at creation and replaced by each PowerEvent. Its current value
     * is what updateEnabledState hands to the native manual-exposure check.
     */
    PropertyUtil cameraSettings;
    boolean inLiveView, inMovieMode;
    private SharedPreferences preferences;

    /**
     * Static, so they outlive this fragment instance. A property position of -1 means nothing
     * saved and is clamped to 0 on resume. The start position is applied once by onItemSelected
     * and then set to -1.
     */
    private static int
            savedStartPosition  = 0,
            savedStepPosition   = 0,
            savedPropertyPosition = -1,
            savedShotsPosition  = 0;
    private static String savedInitialDelay = "00:00";

    private List<String> shotLabels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Resources.Layout.hdr_tab_fragment, container, false);
        propertySpinner = (Spinner) view.findViewById(Resources.Id.spinnerHDRProperty);
        initialDelayEdit = (EditText) view.findViewById(Resources.Id.editTextHDRInitialDelay);
        startValueSpinner = (Spinner) view.findViewById(Resources.Id.spinnerStartValue);
        stepSizeSpinner = (Spinner) view.findViewById(Resources.Id.spinnerHDRStepSize);
        numShotsSpinner = (Spinner) view.findViewById(Resources.Id.spinnerHDRNumShots);
        startBracketingButton = (Button) view.findViewById(Resources.Id.buttonHDRStartBracketing);
        disabledFrame = (FrameLayout) view.findViewById(Resources.Id.frameHdrDisabled);
        disabledText = (TextView) view.findViewById(Resources.Id.textViewDisabled);
        // The delay is entered through a time picker (see onClick), so the soft keyboard is kept
        // down.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(initialDelayEdit.getWindowToken(), 0);
        feedbackFrame = (FrameLayout) view.findViewById(Resources.Id.frameHdrFeedback);
        // Stays hidden until an HDR progress event with shots still to take shows it.
        feedbackFrame.setVisibility(View.GONE);
        feedbackText = (TextView) view.findViewById(Resources.Id.textViewHdrFeedback);
        cancelButton = (Button) view.findViewById(Resources.Id.buttonCancelHdr);

        eventBus = EventBus.getDefault();

        // Fills the start values only if the property spinner already reads "Shutter Speed";
        // loadShutterValues returns early otherwise.
        loadShutterValues(PropertyUtil.createProperty(PropertyUtil.getTimerCode(PropertyUtil.getCameraManufacturer())));
        cameraSettings = PropertyUtil.createProperty(PropertyUtil.getApertureCode(PropertyUtil.getCameraManufacturer()));

        // Both modes count as off until their sticky events report otherwise, so the first enable
        // check depends only on the exposure mode.
        inLiveView = false;
        inMovieMode = false;

        updateEnabledState();

        // Must be set before any shot-count rebuild, which reads the bracketing start-point
        // preference.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        populateStepSizes();

        return view;
    }

    /**
     * Rebuilds the shot-count choices for the current start value, step size and start-point
     * preference, keeping the previous index where it still fits. Example at mid-point with a
     * native maximum of 7 and a previous index of 5: labels 1, 3, 5, 7 and index min(3, 5) = 3, so
     * "7". With Highlights: labels 1 to 7 and index min(6, 5) = 5, so "6".
     */
    public void updateShotCountOptions() {
        // A negative position means nothing is selected; it is treated as the first entry.
        int index;
        if ((index = numShotsSpinner.getSelectedItemPosition()) < 0)
            index = 0;
        List<String> shotLabels = new ArrayList<>();
        PropertyUtil settings = ((ValueAdapter) startValueSpinner.getAdapter()).getValues();
        // With no valid start value the spinner keeps its old list.
        if (startValueSpinner.getSelectedItemPosition() >= 0 && startValueSpinner.getSelectedItemPosition() < settings.getValidValues().size()) {
            PropertyValue value = settings.getValidValues().get(startValueSpinner.getSelectedItemPosition());
            // Positions count in native steps from one. With thirds, position 2 ("1") gives 3
            // steps, one full stop.
            int stepSize = stepSizeSpinner.getSelectedItemPosition() + 1;
            // Any value other than Highlights or Shadows, including the default, acts as mid-point
            // (offset 0). startBracketing maps it the same way, and the two must agree.
            String pref = preferences.getString(getActivity().getString(Resources.Strings.PREF_HDR_START_VALUE), "Mid-Point");
            int offset;
            if (pref.equals("Highlights")) {
                offset = 1;
            } else if (pref.equals("Shadows")) {
                offset = 2;
            } else {
                offset = 0;
            }
            // Asks the native library how many shots fit from this start value with this step size
            // and start point.
            int count = PtpLibrary.INSTANCE.PtpGenericInterface_GetMaxNumberOfHdrSteps(settings.getPropertyCode(), value.getCode(), stepSize, (byte) offset);
            this.shotLabels = new ArrayList<>();
            // Bracketing around the mid-point only allows odd shot counts
            if (offset == 0) {
                // Only odd counts are offered, so a maximum of 6 gives 1, 3, 5.
                for (int i = 1; i <= count; i += 2) {
                    shotLabels.add(String.format("%d", i));
                }
            } else {
                for (int i = 1; i <= count; i++) {
                    shotLabels.add(String.format("%d", i));
                }
            }
            ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                    shotLabels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            numShotsSpinner.setAdapter(adapter);
            if (offset == 0) {
                // (count - 1) / 2 is the index of the largest odd label. For count 6 that is 2,
                // which selects "5".
                numShotsSpinner.setSelection(Math.min((count - 1) / 2, index));
            } else {
                numShotsSpinner.setSelection(Math.min(count - 1, index));
            }
        }
    }

    /**
     * Builds the step-size labels, up to three stops, in the native step unit of the current
     * start-value property. One step per stop gives whole stops, two gives halves, and any other
     * answer gives thirds.
     */
    private void populateStepSizes() {
        int position = stepSizeSpinner.getSelectedItemPosition();
        PropertyUtil settings = ((ValueAdapter) startValueSpinner.getAdapter()).getValues();
        String[] stepSizes;
        switch (PtpLibrary.INSTANCE.PtpGenericInterfaceStepsForStop(settings.getPropertyCode())) {
            case 1:
                stepSizes = new String[]{"1", "2", "3"};
                break;
            case 2:
                stepSizes = new String[]{"1/2", "1", "1 1/2", "2", "2 1/2", "3"};
                break;
            default:
                stepSizes = new String[]{"1/3", "2/3", "1", "1 1/3", "1 2/3", "2", "2 1/3", "2 2/3", "3"};
        }
        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                stepSizes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stepSizeSpinner.setAdapter(adapter);
        // The position chosen stays, within the new list.
        stepSizeSpinner.setSelection(Math.min(Math.max(position, 0), stepSizes.length - 1));
    }

    /**
     * lastSelectedProperty is reset so the next property callback reloads the start values even at
     * the same position. Saved positions are then restored, and the shot counts are rebuilt with
     * the restored shot index as the one to keep.
     */
    @Override
    public void onResume() {
        startBracketingButton.setOnClickListener(this);
        propertySpinner.setOnItemSelectedListener(this);
        stepSizeSpinner.setOnItemSelectedListener(this);
        startValueSpinner.setOnItemSelectedListener(this);
        initialDelayEdit.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Registering delivers the sticky events at once, which sets the modes and the enabled
        // state.
        eventBus.register(this);
        lastSelectedProperty = -1;

        propertySpinner.setSelection(Math.max(savedPropertyPosition, 0));
        stepSizeSpinner.setSelection(savedStepPosition);
        numShotsSpinner.setSelection(savedShotsPosition);
        initialDelayEdit.setText(savedInitialDelay);

        updateShotCountOptions();
        super.onResume();
    }

    /**
     * Detaches everything so no callback touches the views while paused. The current selections go
     * into the static fields, so a later instance can restore them too.
     */
    @Override
    public void onPause() {
        startBracketingButton.setOnClickListener(null);
        propertySpinner.setOnItemSelectedListener(null);
        stepSizeSpinner.setOnItemSelectedListener(null);
        startValueSpinner.setOnItemSelectedListener(null);
        initialDelayEdit.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
        eventBus.unregister(this);
        savedStartPosition  = startValueSpinner.getSelectedItemPosition();
        savedStepPosition   = stepSizeSpinner.getSelectedItemPosition();
        savedPropertyPosition = propertySpinner.getSelectedItemPosition();
        savedShotsPosition  = numShotsSpinner.getSelectedItemPosition();
        savedInitialDelay = initialDelayEdit.getText().toString();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        eventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == Resources.Id.buttonHDRStartBracketing) {
            startBracketing();
        } else if (id == Resources.Id.editTextHDRInitialDelay) {
            // The picker writes its result into the edit text, and startBracketing parses that
            // text.
            DialogHelper.showTimePickerDialog((EditText) v, "HDR Initial Delay");
        } else if (id == Resources.Id.buttonCancelHdr) {
            // doInBackground runs off the UI thread. cancelled is set before the native call, so
            // progress events arriving meanwhile no longer show the feedback frame. A native
            // result of 0 is reported as a failure.
            class CancelTask extends ProgressTask<Void, Void, Integer> {
                @Override
                protected Integer doInBackground(Void... params) {
                    cancelled = true;
                    return (int) PtpLibrary.INSTANCE.Comms_CancelDelayMessage();
                }

                @Override
                protected void onPostExecute(Integer result) {
                    hideProgress();
                    if (result == 0) {
                        eventBus.post(new SettingEntry("Failed to cancel HDR.", null, MessageHelper.Severity.ERROR, false));
                    }
                }
            }
            CancelTask task = new CancelTask();
            task.setTitle("Cancelling HDR...");
            task.execute();
        }
    }

    /**
     * Reads the form and posts one HdrRequest. With no start value selected it posts a warning
     * instead. If the shot label cannot be parsed, for example when the spinner is empty, the
     * count becomes 0 and the request is still posted.
     */
    private void startBracketing() {

        PropertyUtil settings = ((ValueAdapter) startValueSpinner.getAdapter()).getValues();

        if (startValueSpinner.getSelectedItemPosition() < 0) {
            eventBus.post(new SettingEntry("Please select a valid start value", null, MessageHelper.Severity.WARNING, false));
            return;
        }

        PropertyValue value = settings.getValidValues().get(startValueSpinner.getSelectedItemPosition());
        int stepSize = stepSizeSpinner.getSelectedItemPosition() + 1;

        long initialDelay = TimeFormat.parseDuration(initialDelayEdit.getText().toString());

        int count;
        try {
            count = Integer.parseInt(((String) numShotsSpinner.getSelectedItem()));
        } catch (Exception e) {
            count = 0;
            e.printStackTrace();
        }

        String pref = preferences.getString(getActivity().getString(Resources.Strings.PREF_HDR_START_VALUE), "Mid-Point");
        int offset;
        if (pref.equals("Highlights")) {
            offset = 1;
        } else if (pref.equals("Shadows")) {
            offset = 2;
        } else {
            offset = 0;
        }

        // Cleared before posting, so progress events of the new run show the frame again after an
        // earlier cancel.
        cancelled = false;

        int extraDelay = Preferences.getAdditionalDelayMs(getActivity());

        eventBus.post(new HdrRequest(settings.getPropertyCode(), value.getCode(), stepSize, (int) initialDelay, extraDelay, count, (byte) offset));
    }

    /**
     * Linear search for the entry whose code equals the camera's current value. If none matches,
     * the selection is left as it is.
     */
    private void selectCurrentValue(PropertyUtil settings) {
        for (int i = 0; i < settings.getValidValues().size(); i++) {
            if (settings.getValidValues().get(i).getCode() == settings.getValue()) {
                startValueSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Later checks overwrite earlier reasons, so the last one that applies is shown. In movie mode
     * with a non-manual exposure mode, for example, the manual-mode message appears. Returns
     * whether the form is enabled, and callers reload values only when it is.
     */
    private boolean updateEnabledState() {
        String reason = null;

        if (inLiveView) {
            // Live view blocks HDR only when the sticky camera info says the camera is a Nikon;
            // with no such event it does not block.
            CameraInfoEvent info = EventBus.getDefault().getStickyEvent(CameraInfoEvent.class);
            CameraInfo container = null;
            if (info != null) {
                container = info.getCameraInfo();
            }
            if (container != null && container.getBrand() == Brand.NIKON) {
                reason = "No HDR during live view.";
            }
        }
        if (inMovieMode) {
            reason = "No HDR during movie mode.";
        }

        // The bulb check runs only when the exposure mode is manual.
        if (PtpLibrary.INSTANCE.PtpGenericInterface_IsAutoExposureModeManual(cameraSettings.getValue()) == 0) {
            reason = "Auto Exposure mode must be set to Manual.";
        } else if (PtpLibrary.INSTANCE.PtpGenericInterface_IsBulbMode() > 0) {
            reason = "No HDR in bulb mode.";
        }

        boolean enabled = reason == null;

        disabledText.setText(reason);
        if (enabled) {
            disabledFrame.setVisibility(View.GONE);
        } else {
            disabledFrame.setVisibility(View.VISIBLE);
        }

        propertySpinner.setEnabled(enabled);
        initialDelayEdit.setEnabled(enabled);
        startValueSpinner.setEnabled(enabled);
        stepSizeSpinner.setEnabled(enabled);
        numShotsSpinner.setEnabled(enabled);
        startBracketingButton.setEnabled(enabled);

        return enabled;
    }

    /**
     * Acts only while the property spinner reads "Aperture". It replaces the adapter and selects
     * the camera's current value.
     */
    private void loadApertureValues(PropertyUtil settings) {
        if (!propertySpinner.getSelectedItem().toString().equals("Aperture")) {
            return;
        }
        startValueSpinner.setAdapter(new ValueAdapter(settings));
        selectCurrentValue(settings);
    }

    /**
     * Request events are skipped; only a reported state changes the movie flag.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MovieEvent e) {
        if (e.isRequest()) {
            return;
        }
        inMovieMode = e.isEnabled();
        updateEnabledState();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LiveViewEvent e) {
        if (e.isRequest()) {
            return;
        }
        inLiveView = e.isEnabled();
        updateEnabledState();
    }

    /**
     * Acts only while the property spinner reads "ISO". It replaces the adapter and selects the
     * camera's current value.
     */
    private void loadIsoValues(PropertyUtil settings) {
        if (!propertySpinner.getSelectedItem().toString().equals("ISO")) {
            return;
        }
        startValueSpinner.setAdapter(new ValueAdapter(settings));
        selectCurrentValue(settings);
    }

    /**
     * The new property feeds the manual-mode check. Values are reloaded only if the form came out
     * enabled.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(PowerEvent e) {
        cameraSettings = e.getProperty();
        if (updateEnabledState()) {
            loadValuesFor((String) propertySpinner.getSelectedItem());
        }
    }

    /**
     * The flags themselves are not read; each such event only rechecks the state and reloads
     * values.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(FlagPair flags) {
        if (updateEnabledState()) {
            loadValuesFor((String) propertySpinner.getSelectedItem());
        }
    }

    /**
     * Ignores other delay types and anything after a cancel. For 3 of 5 the text reads "Taken 3 of
     * 5 shots"; at 5 of 5 the frame hides.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(IntervalometerProgressEvent p) {
        if (p.getCode() != PtpLibrary.DELAY_TYPE_HDR || cancelled) {
            return;
        }
        if (p.getShotsTaken() == p.getTotalShots()) {
            feedbackFrame.setVisibility(View.GONE);
        } else {
            feedbackFrame.setVisibility(View.VISIBLE);
            feedbackText.setText(String.format("Taken %d of %d shots", p.getShotsTaken(), p.getTotalShots()));
        }
    }

    /**
     * Turns the final status into a message of matching severity; any status other than cancelled
     * or error counts as complete.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(IntervalometerFinishedEvent e) {
        if (e.getCode() != PtpLibrary.DELAY_TYPE_HDR) {
            return;
        }
        if (e.getStatus() == PtpLibrary.DELAY_RESPONSE_CANCELLED) {
            eventBus.post(new SettingEntry("HDR Cancelled", null, MessageHelper.Severity.WARNING, false));
        } else if (e.getStatus() == PtpLibrary.DELAY_RESPONSE_ERROR) {
            eventBus.post(new SettingEntry("HDR failed to complete.", null, MessageHelper.Severity.ERROR, true));
        } else {
            eventBus.post(new SettingEntry("HDR Complete.", null, MessageHelper.Severity.INFO, false));
        }
        feedbackFrame.setVisibility(View.GONE);
    }

    /**
     * Acts only while the property spinner reads "Shutter Speed". It replaces the adapter and
     * selects the camera's current value.
     */
    private void loadShutterValues(PropertyUtil settings) {
        if (!propertySpinner.getSelectedItem().toString().equals("Shutter Speed")) {
            return;
        }
        startValueSpinner.setAdapter(new ValueAdapter(settings));
        selectCurrentValue(settings);
    }

    /**
     * The property position last handled, so repeated callbacks for the same position do not
     * rebuild the lists.
     */
    int lastSelectedProperty = -1;

    /**
     * A new property reloads everything. The saved start position overrides the camera's current
     * value once, and only when above 0. Any other spinner except shot count rebuilds the shot
     * list; a shot-count pick is ignored, since a rebuild would replace that spinner's own
     * adapter.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long totalRequested) {
        if (parent.getId() == propertySpinner.getId()) {
            if (this.lastSelectedProperty == position) {
                return;
            }
            this.lastSelectedProperty = position;
            loadValuesFor((String) propertySpinner.getSelectedItem());
            if (savedStartPosition > 0) {
                startValueSpinner.setSelection(savedStartPosition);
                savedStartPosition = -1;
            }
        } else if (parent.getId() != numShotsSpinner.getId()) {
            updateShotCountOptions();
        }
    }

    /**
     * Any label other than "ISO" or "Shutter Speed" takes the last branch. Each branch sets a
     * fresh adapter and then lets the matching loader reselect the camera's current value.
     */
    private void loadValuesFor(String type) {
        if (type.equals("ISO")) {
            PropertyUtil settings = PropertyUtil.createProperty(PropertyUtil.getIsoCode(PropertyUtil.getCameraManufacturer()));
            ValueAdapter adapter = new ValueAdapter(settings);
            startValueSpinner.setAdapter(adapter);
            loadIsoValues(settings);
        } else if (type.equals("Shutter Speed")) {
            PropertyUtil settings = PropertyUtil.createProperty(PropertyUtil.getTimerCode(PropertyUtil.getCameraManufacturer()));
            ValueAdapter adapter = new ValueAdapter(settings);
            startValueSpinner.setAdapter(adapter);
            loadShutterValues(settings);
        } else {
            PropertyUtil settings = PropertyUtil.createProperty(PropertyUtil.getShutterSpeedCode(PropertyUtil.getCameraManufacturer()));
            ValueAdapter adapter = new ValueAdapter(settings);
            startValueSpinner.setAdapter(adapter);
            loadApertureValues(settings);
        }
        // Each property has its own steps per stop.
        populateStepSizes();
        updateShotCountOptions();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Read-only adapter over a PropertyUtil's valid values. Observers are not kept, so new data is
     * shown by setting a new adapter, as loadValuesFor does.
     */
    private class ValueAdapter implements SpinnerAdapter {

        PropertyUtil values;

        public ValueAdapter(PropertyUtil settings) {
            values = settings;
        }
        public PropertyUtil getValues() {
            return values;
        }

        public int getCount() {
            return values.getValidValues().size();
        }

        /**
         * Returns null past the end instead of throwing.
         */
        public Object getItem(int position) {
            if (position >= values.getValidValues().size()) {
                return null;
            }
            return values.getValidValues().get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public boolean hasStableIds() {
            return false;
        }

        /**
         * Builds a new white TextView on every call, tagged with its PropertyValue.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView item = new TextView(getActivity());
            PropertyValue value = (PropertyValue) getItem(position);
            item.setText(value.getLabel());
            item.setTag(value);
            item.setTextColor(Color.WHITE);
            return item;
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public int getViewTypeCount() {
            return 1;
        }

        public boolean isEmpty() {
            return false;
        }

        public void registerDataSetObserver(DataSetObserver observer) {

        }

        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        /**
         * Shows the label in a single-choice list row with white text.
         */
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            CheckedTextView ret = (CheckedTextView) View.inflate(getActivity(), android.R.layout.simple_list_item_single_choice, null);
            ret.setTextColor(Color.WHITE);
            ret.setText(((PropertyValue) getItem(position)).getLabel());
            return ret;
        }

    }
}
