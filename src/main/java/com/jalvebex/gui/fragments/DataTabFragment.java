/*
 * Shows exposure metadata and a histogram for the selected camera image, or a live histogram while
 * live view or movie mode is on. On phones it also hosts the live view, movie and focus toggles.
 * ItemEvent fills the metadata and histogram, and ModeHolder clears them when it names the shown
 * object. DecodedBitmap frames are turned into a histogram off the main thread while the live
 * switch is checked. LiveViewEvent, MovieEvent, FocusState and ConnectionHolder keep the toggles
 * in step. Toggle clicks post request events back onto the bus. Views are bound in onViewCreated;
 * click listeners and bus registration exist only between onResume and onPause.
 */
package com.jalvebex.gui.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalvebex.ConnectionState;
import com.jalvebex.ptp.PtpLibrary;
import com.jalvebex.ptp.Resources;
import com.jalvebex.event.ConnectionHolder;
import com.jalvebex.event.DecodedBitmap;
import com.jalvebex.event.EnabledState;
import com.jalvebex.event.FocusState;
import com.jalvebex.event.ItemEvent;
import com.jalvebex.event.LiveViewEvent;
import com.jalvebex.event.ModeHolder;
import com.jalvebex.event.MovieEvent;
import com.jalvebex.bridge.HistogramRenderer;
import com.jalvebex.util.CameraImage;
import com.jalvebex.util.ImageUtils;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataTabFragment extends Fragment implements View.OnClickListener {

    protected static final String TAG = DataTabFragment.class.getName();

    /**
     * Bound only when ImageUtils.isTablet is false; on tablets they stay null, which is why every
     * use checks for null.
     */
    private ToggleButton movieToggle, liveViewToggle, focusToggle;

    private ImageView histogramImage, meteringModeImage;

    private TextView shutterSpeedText, apertureText,
    	imageResolutionText, isoText, exposureCompensationText;

    private Switch liveHistogramSwitch;

    private RelativeLayout liveHistogramLayout;

    private LinearLayout metadataLayout;

    /**
     * Index of the last item shown, written on an ASYNC thread. The ModeHolder handler compares it
     * with an object id to decide whether the shown metadata must be cleared.
     */
    private int lastObjectId;

    /**
     * Assigned in onResume; the post helpers use it and can only be reached through listeners that
     * are also attached in onResume.
     */
    private EventBus eventBus;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(Resources.Layout.data_tab_fragment, container, false);
    }

    /**
     * The text fields and metering icon are cleared through a posted runnable, but the histogram
     * is cleared directly, so this must run on the UI thread.
     */
    private void resetMetadata() {
        updateMetadataViews(null);
        histogramImage.setImageBitmap(null);
    }

    /**
     * ASYNC mode runs this on its own worker thread, so every view change goes through
     * runOnUiThread. Being sticky, the last selection is replayed each time the fragment
     * registers.
     */
    @Subscribe(sticky=true, threadMode = ThreadMode.ASYNC)
    public void onEvent(final ItemEvent itemEvent) {
        // An item that arrives as the fragment leaves its activity is dropped.
        final Activity activity = getActivity();
        if (activity == null)
            return;
        // A null item means nothing is selected, so the panels are emptied rather than left
        // showing the previous image.
        if (itemEvent.item == null) {
            activity.runOnUiThread(new Runnable() { @Override public void run() { resetMetadata(); } });
            return;
        }
        final CameraImage image = itemEvent.item;
        // Recorded first so that a ModeHolder for this object clears what is about to be shown.
        lastObjectId = image.getIndex();
        try {
            // updateMetadataViews only queues a runnable. Exceptions raised while queuing are
            // caught here; the runnable itself runs later on the UI thread.
            updateMetadataViews(image);
        } catch (Exception ex) {
            ex.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, String.format("Error updating metadata: %s", ex.getMessage()), Toast.LENGTH_LONG).show();
                }});
        }
        // The histogram is still shown when the metadata step failed; it uses the image's own
        // bitmap.
        activity.runOnUiThread(new Runnable() {@Override public void run() { histogramImage.setImageBitmap(image.getBitmap());}});
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ModeHolder modeHolder) {
        // Only a mode change for the object whose data is on screen clears the panels; other
        // objects leave them alone.
        if (modeHolder.objectInfo.objectId == lastObjectId)
            resetMetadata();
    }

    /**
     * The live histogram panel and the metadata panel are mutually exclusive.
     */
    private void setLiveHistogramVisible(boolean enabled) {
        if (enabled) {
            liveHistogramLayout.setVisibility(View.VISIBLE);
            metadataLayout.setVisibility(View.GONE);
        } else {
            liveHistogramLayout.setVisibility(View.GONE);
            metadataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final LiveViewEvent liveViewEvent) {
        // Panel visibility follows even request events. Whichever of LiveViewEvent and MovieEvent
        // arrived last decides which panel is shown.
        setLiveHistogramVisible(liveViewEvent.isEnabled());
        // Requests come from this screen's own toggle clicks. Only a confirmed state moves the
        // toggle, and only when it differs from the current checked state.
        if (liveViewEvent.isRequest())
            return;
        if (liveViewToggle != null && liveViewEvent.isEnabled() != liveViewToggle.isChecked())
            liveViewToggle.setChecked(liveViewEvent.isEnabled());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final MovieEvent movieEvent) {
        setLiveHistogramVisible(movieEvent.isEnabled());
        // Same rule as for live view: a request only switches panels and never moves the movie
        // toggle.
        if (movieEvent.isRequest())
            return;
        if (movieToggle != null && movieEvent.isEnabled() != movieToggle.isChecked())
            movieToggle.setChecked(movieEvent.isEnabled());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shutterSpeedText = (TextView) view.findViewById(Resources.Id.textViewShutterSpeed);
        apertureText = (TextView) view.findViewById(Resources.Id.textViewAperture);
        imageResolutionText = (TextView) view.findViewById(Resources.Id.textViewImageResolution);
        isoText = (TextView) view.findViewById(Resources.Id.textViewISO);
        exposureCompensationText = (TextView) view.findViewById(Resources.Id.textViewExposureCompensation);
        meteringModeImage = (ImageView) view.findViewById(Resources.Id.imageViewMeteringMode);
        histogramImage = (ImageView) view.findViewById(Resources.Id.ImageViewHistogram);
        liveHistogramSwitch = (Switch) view.findViewById(Resources.Id.switchLiveHistogram);
        liveHistogramLayout = (RelativeLayout) view.findViewById(Resources.Id.relativeLayoutLiveHistogramSwitch);
        metadataLayout = (LinearLayout) view.findViewById(Resources.Id.linearLayoutMetaData);
        // The toggle buttons exist only in the phone layout.
        if (!ImageUtils.isTablet(getActivity())) {
            liveViewToggle = (ToggleButton) view.findViewById(Resources.Id.toggleButtonLiveView);
            movieToggle = (ToggleButton) view.findViewById(Resources.Id.toggleButtonMovie);
            // Enabled only when the library reports a value above 0 for movie support; the check
            // is repeated when a CONNECTED state arrives.
            movieToggle.setEnabled(PtpLibrary.INSTANCE.PtpGenericInterface_SupportsMovieRecording() > 0);
            focusToggle = (ToggleButton) view.findViewById(Resources.Id.toggleButtonFocus);
        }
    }

    /**
     * All work happens in a posted UI-thread runnable. A null image clears every field. An image
     * without an image file leaves the previous values untouched.
     */
    private void updateMetadataViews(final CameraImage image) {
        this.getActivity().runOnUiThread(new Runnable() {
            public void run()
            {
                if (image == null) {
                    apertureText.setText(null);
                    shutterSpeedText.setText(null);
                    imageResolutionText.setText(null);
                    isoText.setText(null);
                    exposureCompensationText.setText(null);
                    meteringModeImage.setImageResource(0);
                    return;
                }

                if (!image.hasImageFile())
                    return;

                // The metering key is used as a drawable name in the app package. getIdentifier
                // returns 0 when no such drawable exists, and the old icon then stays.
                String meterKey = image.getMeteringModeKey();
                // The key is logged at error level each time metadata is shown.
                Log.e(TAG, meterKey);
                int drawable = getResources().getIdentifier(meterKey, "drawable", getActivity().getPackageName());
                if (drawable != 0)
                    meteringModeImage.setImageResource(drawable);
                apertureText.setText(image.getFNumber());
                shutterSpeedText.setText(image.getExposureTime());
                imageResolutionText.setText(image.getMegapixels());
                isoText.setText(image.getIsoText());
                exposureCompensationText.setText(image.getExposureComp());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(final DecodedBitmap decoded) {
        // Frames are dropped while the live switch is off or when no bitmap was decoded.
        if (!liveHistogramSwitch.isChecked() || decoded.bitmap == null)
            return;
        // A frame that arrives as the fragment leaves its activity is dropped.
        Activity activity = getActivity();
        if (activity == null)
            return;
        // Rendering runs on this ASYNC thread so the main thread only has to set the finished
        // bitmap.
        final Bitmap histogram = HistogramRenderer.renderHistogram(decoded.bitmap, activity);
        activity.runOnUiThread(new Runnable() {@Override public void run() {histogramImage.setImageBitmap(histogram);}});
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();

        if (id == Resources.Id.toggleButtonLiveView) {
            postLiveViewToggle(view);
        } else if (id == Resources.Id.toggleButtonMovie) {
            postMovieToggle(view);
        } else if (id == Resources.Id.toggleButtonFocus) {
            postFocusToggle(view);
        }
    }

    @Override
    public void onResume() {
        // Listeners are attached only while resumed and detached in onPause. Clicks run on the
        // main thread, so eventBus is assigned below before any click can use it.
        if (!ImageUtils.isTablet(getActivity())) {
            if (liveViewToggle != null)
                liveViewToggle.setOnClickListener(this);
            if (movieToggle != null)
                movieToggle.setOnClickListener(this);
            if (focusToggle != null)
                focusToggle.setOnClickListener(this);
        }
        super.onResume();
        eventBus = EventBus.getDefault();
        // Registering replays the sticky ItemEvent, LiveViewEvent, MovieEvent, FocusState and
        // ConnectionHolder, so the screen is rebuilt from the latest state.
        eventBus.register(this);
    }

    @Override
    public void onPause() {
        if (!ImageUtils.isTablet(getActivity())) {
            if (liveViewToggle != null)
                liveViewToggle.setOnClickListener(null);
            if (movieToggle != null)
                movieToggle.setOnClickListener(null);
            if (focusToggle != null)
                focusToggle.setOnClickListener(null);
        }
        super.onPause();
        eventBus.unregister(this);
    }

    private void postLiveViewToggle(final View view) {
        final ToggleButton toggleButton = (ToggleButton) view;
        // The request flag is true, so LiveViewEvent handlers switch panels but do not move
        // toggles until a non-request event confirms the new state.
        eventBus.post(new LiveViewEvent(toggleButton.isChecked(), true));
    }

    private void postMovieToggle(final View view) {
        final ToggleButton toggleButton = (ToggleButton) view;
        eventBus.post(new MovieEvent(toggleButton.isChecked(), true, false));
    }

    private void postFocusToggle(final View view) {
        final ToggleButton toggleButton = (ToggleButton) view;
        // Carries the toggle's checked state; the toggle is later set from the FocusState that
        // comes back.
        eventBus.post(new EnabledState(toggleButton.isChecked()));
    }

    @Subscribe(sticky=true, threadMode = ThreadMode.MAIN)
    public void onEvent(final FocusState focusState) {
        if (focusToggle != null) {
            // The toggle shows the autofocus state and can be used only when focus change is
            // supported.
            focusToggle.setChecked(focusState.getAutoFocus());
            focusToggle.setEnabled(focusState.getFocusChangeSupported());
        }
    }

    @Subscribe(sticky=true, threadMode = ThreadMode.MAIN)
    public void onEvent(final ConnectionHolder holder) {

        // Movie support is checked again once connected, because the check in onViewCreated may
        // have run before a camera was available.
        if (movieToggle != null && holder.getConnection() == ConnectionState.CONNECTED) {
            movieToggle.setEnabled(PtpLibrary.INSTANCE.PtpGenericInterface_SupportsMovieRecording() > 0);
        }
    }

}
