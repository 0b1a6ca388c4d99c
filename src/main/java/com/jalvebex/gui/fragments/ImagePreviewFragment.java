/*
 * Shows the currently selected camera item's image and runs the capture button. Sticky item events
 * load the image, preferring a local cached file. A sticky boolean flag starts or stops a
 * once-a-second elapsed-time readout on the button. Touches on the button post start and stop
 * state events. Bus registration follows the view's lifetime, and touch listeners follow resume
 * and pause.
 */
package com.jalvebex.gui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.event.BoolFlag;
import com.jalvebex.event.ImageDeletedEvent;
import com.jalvebex.event.SaveImageEvent;
import com.jalvebex.event.ItemEvent;
import com.jalvebex.event.ModeHolder;
import com.jalvebex.event.StateHolder;
import com.jalvebex.gui.ImageView;
import com.jalvebex.gui.ProgressHelper;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.Preferences;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImagePreviewFragment extends Fragment implements View.OnTouchListener {

    /**
     * Holds the index of the shown item, and 0 once it is cleared. ModeHolder events compare an
     * object id against it to decide whether to clear the preview.
     */
    private int currentImageId;
    private ImageView previewView;
    private Button captureButton;
    private TextView scaleTextView;
    private TextView filenameView;
    private Handler handler = new Handler();
    private long captureStartTime;
    /**
     * Elapsed time is measured from captureStartTime, so missed ticks cause no drift. With a start
     * of 10000 and now at 12350, it shows "00:02" and schedules the next tick at 13000. Minutes
     * are not wrapped into hours.
     */
    private Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            long start = captureStartTime;
            long millis = SystemClock.uptimeMillis() - start;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;

            captureButton.setText(String.format("%02d:%02d", minutes, seconds));

            // The next run is set for the next whole second after the start, not one second after
            // now.
            handler.postAtTime(this, start + (((minutes * 60) + seconds + 1) * 1000));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(Resources.Layout.cr_image_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        // This pairs with register in onViewCreated, so events only arrive while the view fields
        // are set. A running capture timer stops with the view; the sticky flag starts it again
        // for the next one.
        bus.unregister(this);
        handler.removeCallbacks(timerTick);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SaveImageEvent event) {
        Toast.makeText(getActivity(), "Saved Image", Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageDeletedEvent event) {
        Toast.makeText(getActivity(), "Deleted Image", Toast.LENGTH_SHORT).show();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ItemEvent event) {
        if (event.item == null) {
            this.previewView.resetImage();
            return;
        }

        // With no image file the progress dialog is closed and the current preview is left as it
        // is.
        if (!event.item.hasImageFile()) {
            ProgressHelper.getInstance().dismiss();

            return;
        }

        ProgressHelper.getInstance().dismiss();

        previewView.setScaleTextView(scaleTextView);
        previewView.setFilenameOverlay(filenameView, event.item.getFileName());

        String path = event.item.getImageFile().getPath();
        // Orientation is read from the item's own file path before path may be switched to the
        // cached copy.
        int rotation = event.item.getOrientation(path);

        // prefer the local copy when it exists
        if (event.item.cachedPath != null && (new File(event.item.cachedPath)).exists()) {
            path = event.item.cachedPath;
        }

        previewView.setImageFile(path, rotation);

        currentImageId = event.item.getIndex();

    }

    private static final EventBus bus = EventBus.getDefault();

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BoolFlag setEvent) {
        // True restarts the count from zero, with the first tick after one second; false stops the
        // ticks and restores the label.
        if (setEvent.value) {
            this.captureButton.setText("00:00");
            this.captureStartTime = SystemClock.uptimeMillis();
            this.handler.postDelayed(this.timerTick, 1000);
        } else {
            this.handler.removeCallbacks(this.timerTick);

            this.captureButton.setText("Capture");
        }
    }

    public void updateCaptureButton() {
        boolean isClientMode = Preferences.isClientMode(getActivity());

        if (isClientMode) {
            // INVISIBLE keeps the button's layout space in client mode.
            this.captureButton.setVisibility(View.INVISIBLE);
        } else {
            this.captureButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The listeners are removed while paused, so no start or stop events are posted then.
        previewView.setOnTouchListener(null);
        captureButton.setOnTouchListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateCaptureButton();

        previewView.setOnTouchListener(this);
        captureButton.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressing the capture button posts START and releasing it posts STOP; touches on the
        // preview post nothing.
        if (v.getId() == Resources.Id.buttonLiveViewCapture) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                bus.post(new StateHolder(StateHolder.StartStopAction.START));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                bus.post(new StateHolder(StateHolder.StartStopAction.STOP));
            }
        }

        // Returning false leaves the touch to the view's own handling as well.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        this.previewView = (ImageView) view.findViewById(Resources.Id.crImageViewPreview);
        this.captureButton = (Button) view.findViewById(Resources.Id.buttonLiveViewCapture);
        this.scaleTextView = (TextView) view.findViewById(Resources.Id.textViewScaleFactor);
        this.filenameView = (TextView) view.findViewById(Resources.Id.textViewFilename);

        // Registration comes after the view fields are set, because sticky events are delivered at
        // once and use them.
        bus.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ModeHolder event) {
        // Only clears when the event's object is the one on screen.
        if (currentImageId == event.objectInfo.objectId) {
            this.previewView.resetImage();

            currentImageId = 0;
        }
    }
}
