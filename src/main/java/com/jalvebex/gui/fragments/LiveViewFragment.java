/*
 * Shows live view frames from the camera and the capture, record and rotate buttons, driven by
 * sticky EventBus events. Decoded frames arrive off the main thread and are handed to the image
 * view through the activity's UI thread. LiveViewEvent and MovieEvent decide which buttons are
 * visible. TimestampedFlags drives the record button and its chronometer. BoolFlag starts or stops
 * an elapsed-time display on the capture button, ticked by a Handler. Touches only post requests
 * on the bus, and the bus registration and touch listeners exist only between onResume and
 * onPause.
 */
package com.jalvebex.gui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvebex.CRApplication;
import com.jalvebex.event.BoolFlag;
import com.jalvebex.event.DecodedBitmap;
import com.jalvebex.event.LiveViewEvent;
import com.jalvebex.event.MovieEvent;
import com.jalvebex.event.StateHolder;
import com.jalvebex.event.TimestampedFlags;
import com.jalvebex.gui.ImageViewFocusBox;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.Preferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveViewFragment extends Fragment implements View.OnTouchListener {

    private ImageView liveViewImage;
    private Button captureButton, recordButton, rotateButton;
    private LinearLayout recordingInfo;

    private Chronometer recordTimer;

    /**
     * Set to the latest created view's fragment; the last reported movie and live view events are
     * kept here as well.
     */
    private static LiveViewFragment instance;
    private static final EventBus bus = EventBus.getDefault();
    private static MovieEvent lastMovieEvent;
    private static LiveViewEvent lastLiveViewEvent;
    /**
     * Mirrors the last reported recording state. The record button posts its negation as a
     * request.
     */
    private Boolean recording = false;
    private long captureStartTime;
    /**
     * Degrees applied to the image in 90-degree steps. From 270 a press sets 360 on the view and
     * resets the field to 0, so the next press gives 90.
     */
    private float rotation;

    /**
     * Bound to the looper of the thread that constructs the fragment; timerTick runs on it.
     */
    private Handler handler = new Handler();

    static {
        lastMovieEvent = null;
        lastLiveViewEvent = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                Resources.Layout.live_view_fragment, container, false);
        instance = this;
        return rootView;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEvent(final DecodedBitmap event) {
        // A frame that arrives as the fragment leaves its activity is dropped.
        Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.bitmap == null) {
                    return;
                }
                liveViewImage.setImageBitmap(event.bitmap);
            }
        });
    }

    /**
     * Request events are ignored; only a reported state updates the buttons. A stop matters only
     * while recording: the recording state and timer are reset, but the record button stays
     * visible.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MovieEvent e) {
        if (e.isRequest()) {
            return;
        }

        if (!e.isEnabled() && !recording) {
            return;
        }

        captureButton.setVisibility(View.GONE);

        // Client mode never offers recording.
        if (Preferences.isClientMode(getActivity())) {
            recordButton.setVisibility(View.GONE);
        } else {
            recordButton.setVisibility(View.VISIBLE);
        }

        rotateButton.setVisibility(View.GONE);

        if (!e.isEnabled()) {
            recording = false;
            recordButton.setText("Record");
            recordTimer.stop();
            recordingInfo.setVisibility(View.GONE);
        }

        lastMovieEvent = e;
    }

    /**
     * Request events are ignored. In the share app or client mode the capture button hides even on
     * a stop. A stop otherwise leaves the buttons unchanged and is not stored. A start shows
     * rotate, hides record, and shows capture unless in the share app or client mode.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LiveViewEvent e) {
        if (e.isRequest()) {
            return;
        }

        if (CRApplication.isShareApp() || Preferences.isClientMode(getActivity())) {
            captureButton.setVisibility(View.GONE);
        }

        if (!e.isEnabled()) {
            return;
        }

        if (!CRApplication.isShareApp() && !Preferences.isClientMode(getActivity())) {
            captureButton.setVisibility(View.VISIBLE);
        } else {
            captureButton.setVisibility(View.GONE);
        }

        recordButton.setVisibility(View.GONE);
        rotateButton.setVisibility(View.VISIBLE);

        lastLiveViewEvent = e;
    }

    @Override
    public void onResume() {
        super.onResume();
        captureButton.setOnTouchListener(this);
        recordButton.setOnTouchListener(this);
        rotateButton.setOnTouchListener(this);
        bus.register(this);
    }

    @Override
    public void onPause() {
        // The capture timer stops too; the sticky flag starts it again on resume.
        bus.unregister(this);
        handler.removeCallbacks(timerTick);
        super.onPause();
        captureButton.setOnTouchListener(null);
        recordButton.setOnTouchListener(null);
        rotateButton.setOnTouchListener(null);
    }

    /**
     * Returns false so the touch is not consumed. In the share app only rotate reacts. Capture
     * posts START on press and STOP on release, so the shot lasts as long as the button is held.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int id = view.getId();
        if (CRApplication.isShareApp()) {
            if (id == Resources.Id.ButtonRotate) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    liveViewImage.setRotation(rotation += 90);
                    if (rotation == 360) rotation = 0;
                }
            }
        } else {
            if (id == Resources.Id.buttonLiveViewCapture) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bus.post(new StateHolder(StateHolder.StartStopAction.START));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bus.post(new StateHolder(StateHolder.StartStopAction.STOP));
                }
            } else if (id == Resources.Id.buttonMovieRecord) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Posted as a request. The TimestampedFlags
                    // handler skips these and changes the button only on the reported state.
                    bus.post(new TimestampedFlags(!recording, true));
                }
            } else if (id == Resources.Id.ButtonRotate) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    liveViewImage.setRotation(rotation += 90);
                    if (rotation == 360) rotation = 0;
                }
            }
        }
        return false;
    }

    /**
     * isRecording is the reported recording state. The timestamp becomes the chronometer base,
     * which Chronometer measures against SystemClock.elapsedRealtime.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TimestampedFlags flags) {
        if (flags.isRequest()) {
            return;
        }
        if (flags.isRecording()) {
            recordButton.setText("Stop");
            recordTimer.setBase(flags.getTimestamp());
            recordTimer.start();
            recordingInfo.setVisibility(View.VISIBLE);
        } else {
            recordButton.setText("Record");
            recordTimer.stop();
            recordingInfo.setVisibility(View.GONE);
        }
        recording = flags.isRecording();
    }

    /**
     * Looks up the views that every handler uses. The share app hides the focus box and the
     * capture button.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        liveViewImage = (ImageView) view.findViewById(Resources.Id.imageViewLiveView);
        captureButton = (Button) view.findViewById(Resources.Id.buttonLiveViewCapture);
        recordButton = (Button) view.findViewById(Resources.Id.buttonMovieRecord);
        rotateButton = (Button) view.findViewById(Resources.Id.ButtonRotate);
        recordTimer = (Chronometer) view.findViewById(Resources.Id.chronometer1);
        recordingInfo = (LinearLayout) view.findViewById(Resources.Id.linearLayoutMovieRecordingInfo);
        if (CRApplication.isShareApp()) {
            ImageViewFocusBox focus = (ImageViewFocusBox) view.findViewById(Resources.Id.imageViewFocusBox);
            focus.setVisibility(View.GONE);
            captureButton.setVisibility(View.GONE);
        }
    }

    // Shows the elapsed time on the capture button, rescheduled on each full second
    private Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            long start = captureStartTime;
            long millis = SystemClock.uptimeMillis() - start;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds     = seconds % 60;

            captureButton.setText(String.format("%02d:%02d", minutes, seconds));
            // Next tick is aligned to the start time, not to now. Example: start 10000 and now
            // 75300 give 65 s, shown as 01:05, and the next run is set for 10000 + 66000 = 76000.
            handler.postAtTime(this, start + (((minutes * 60) + seconds + 1) * 1000));
        }
    };

    /**
     * True resets the label and records the start on uptimeMillis, the clock postAtTime uses, with
     * the first tick one second later. False cancels pending ticks and restores "Capture".
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BoolFlag flag) {
        if (flag.value) {
            captureButton.setText("00:00");
            captureStartTime = SystemClock.uptimeMillis();
            handler.postDelayed(timerTick, 1000);
        } else {
            handler.removeCallbacks(timerTick);
            captureButton.setText("Capture");
        }
    }
}
