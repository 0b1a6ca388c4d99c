/*
 * Runs the timer tab. Time-lapse and bulb settings, entered through picker dialogs, are turned
 * into ShotParams or TimeRange events on the EventBus, and intervalometer progress that comes back
 * over the bus drives a once-per-second countdown of the estimated time left. The entered values
 * are kept in static strings between onPause and onResume, and the countdown Timer is static too,
 * so both outlast a single fragment instance. Sticky subscriptions for bulb availability, movie
 * mode and live view show or hide overlay frames that block the time-lapse or bulb controls. The
 * cancel button stops the local countdown and asks the native library to cancel the pending delay.
 */
package com.jalvebex.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvebex.bridge.Brand;
import com.jalvebex.bridge.BulbStateMonitor;
import com.jalvebex.bridge.CameraInfo;
import com.jalvebex.event.CameraInfoEvent;
import com.jalvebex.event.FlagPair;
import com.jalvebex.event.LiveViewEvent;
import com.jalvebex.event.MovieEvent;
import com.jalvebex.event.SettingEntry;
import com.jalvebex.event.ShotParams;
import com.jalvebex.event.TimeRange;
import com.jalvebex.event.IntervalometerProgressEvent;
import com.jalvebex.event.IntervalometerFinishedEvent;
import com.jalvebex.ptp.PtpLibrary;
import com.jalvebex.ptp.Resources.Id;
import com.jalvebex.ptp.Resources.Layout;
import com.jalvebex.util.DialogHelper;
import com.jalvebex.util.ProgressTask;
import com.jalvebex.util.TimeFormat;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimerFragment extends Fragment implements View.OnClickListener {
    public static String TAG = TimerFragment.class.getName();
    /**
     * Static, so a countdown started by one instance can be stopped by another; each tick's
     * runnable compares against this field to see whether it still belongs to the live countdown.
     */
    private static Timer countdownTimer = null;
    private EventBus eventBus;
    private EditText timeLapseInitialDelayEdit;
    private EditText timeLapseNumShotsEdit;
    private EditText timeLapseShotDelayEdit;
    private EditText bulbInitialDelayEdit;
    private EditText bulbShotDurationEdit;
    private FrameLayout timerDisabledFrame;
    private FrameLayout bulbDisabledFrame;
    private FrameLayout timerFeedbackFrame;
    private Button startTimeLapseButton;
    private Button startBulbButton;
    private Button cancelTimerButton;
    private TextView timerFeedbackText;
    private TextView timerDisabledText;
    private TextView bulbDisabledText;
    /**
     * Set when the user cancels or the intervalometer finishes, and checked by updateCountdown so
     * that a pending tick does not restart the display; only starting a time lapse clears it.
     */
    private boolean cancelled;
    /**
     * These defaults apply until the first onPause stores the fields' text.
     */
    private static String savedInitialDelay = "00:00";
    private static String savedNumShots = "1";
    private static String savedShotDelay = "00:00";
    private static String savedBulbDelay = "00:00";
    private static String savedBulbDuration = "00:00";

    @Override
    public void onPause() {
        super.onPause();

        // Click listeners are detached while paused and reattached in onResume, so dialogs and
        // capture starts happen only while the fragment is resumed.
        timeLapseInitialDelayEdit.setOnClickListener(null);
        timeLapseNumShotsEdit.setOnClickListener(null);
        timeLapseShotDelayEdit.setOnClickListener(null);
        bulbInitialDelayEdit.setOnClickListener(null);
        bulbShotDurationEdit.setOnClickListener(null);
        startTimeLapseButton.setOnClickListener(null);
        startBulbButton.setOnClickListener(null);
        cancelTimerButton.setOnClickListener(null);

        // save the settings to static vars so they aren't cleared on
        // orientation change, etc.
        eventBus.unregister(this);
        savedInitialDelay = timeLapseInitialDelayEdit.getText().toString();
        savedNumShots = timeLapseNumShotsEdit.getText().toString();
        savedShotDelay = timeLapseShotDelayEdit.getText().toString();
        savedBulbDelay = bulbInitialDelayEdit.getText().toString();
        savedBulbDuration = bulbShotDurationEdit.getText().toString();
    }

    @Override
    public void onResume() {
        super.onResume();

        timeLapseInitialDelayEdit.setOnClickListener(this);
        timeLapseNumShotsEdit.setOnClickListener(this);
        timeLapseShotDelayEdit.setOnClickListener(this);
        bulbInitialDelayEdit.setOnClickListener(this);
        bulbShotDurationEdit.setOnClickListener(this);
        startTimeLapseButton.setOnClickListener(this);
        startBulbButton.setOnClickListener(this);
        cancelTimerButton.setOnClickListener(this);

        // load the settings back from the statically stored strings.
        eventBus.register(this);
        // The register call above replays the latest sticky progress, finish, bulb, movie and
        // live-view events, so the overlays and the countdown catch up with anything posted while
        // paused.
        timeLapseInitialDelayEdit.setText(savedInitialDelay);
        timeLapseNumShotsEdit.setText(savedNumShots);
        timeLapseShotDelayEdit.setText(savedShotDelay);
        bulbInitialDelayEdit.setText(savedBulbDelay);
        bulbShotDurationEdit.setText(savedBulbDuration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(Layout.timer_tab_fragment, container,
                                                false);

        timeLapseInitialDelayEdit =
                (EditText) rootView.findViewById(Id
                                                   .editTextTimeLapseInitialDelay);
        timeLapseNumShotsEdit =
                (EditText) rootView.findViewById(Id
                                                   .editTextTimeLapseNumShots);
        timeLapseShotDelayEdit =
                (EditText) rootView.findViewById(Id
                                                   .editTextTimeLapseShotDelay);
        bulbInitialDelayEdit =
                (EditText) rootView.findViewById(Id
                                                   .editTextBulbInitialDelay);
        bulbShotDurationEdit =
                (EditText) rootView.findViewById(Id
                                                   .editTextBulbShotDuration);
        startTimeLapseButton =
                (Button) rootView.findViewById(Id.buttonStartTimeLapse);
        startBulbButton =
                (Button) rootView.findViewById(Id.buttonStartBulb);
        timerDisabledFrame =
                (FrameLayout)rootView.findViewById(Id.frameTimerDisabled);
        timerDisabledText =
                (TextView)rootView.findViewById(Id.textViewTimerDisabled);
        bulbDisabledFrame =
                (FrameLayout)rootView.findViewById(Id.frameBulbDisabled);
        bulbDisabledText =
                (TextView)rootView.findViewById(Id.textViewBulbDisabled);

        // hide soft keyboard initially
        InputMethodManager imm =
               (InputMethodManager)getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(timeLapseInitialDelayEdit.getWindowToken(),
                                           0);
        imm.hideSoftInputFromWindow(timeLapseShotDelayEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(bulbInitialDelayEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(bulbShotDurationEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(timeLapseNumShotsEdit.getWindowToken(), 0);

        timerFeedbackFrame =
                (FrameLayout) rootView.findViewById(Id.frameTimerFeedback);
        timerFeedbackFrame.setVisibility(View.GONE);
        timerFeedbackText =
                (TextView) rootView.findViewById(Id.textViewTimerFeedback);
        cancelTimerButton =
                (Button) rootView.findViewById(Id.buttonCancelTimer);
        // Both the feedback overlay and the timer-disabled overlay start hidden; sticky movie or
        // live-view events may show the latter once the fragment registers.
        timerDisabledFrame.setVisibility(View.GONE);

        eventBus = EventBus.getDefault();

        // BulbStateMonitor is initialised before its flags are read, and updateBulbAvailability
        // reads timerDisabledFrame, so this call must come after the lookups above.
        BulbStateMonitor.init();
        updateBulbAvailability(BulbStateMonitor.isBulbAvailable(),
                                      BulbStateMonitor.isBulbMode());

        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == Id.editTextTimeLapseInitialDelay) {
            // Each delay or duration field opens a time picker bound to that field, while the shot
            // count opens a free-text dialog.
            DialogHelper.showTimePickerDialog((EditText) v,
                                                     "Timer Initial Delay");
        } else if (id == Id.editTextTimeLapseShotDelay) {
            DialogHelper.showTimePickerDialog((EditText) v,
                                                     "Timer Shot Delay");
        } else if (id == Id.editTextBulbInitialDelay) {
            DialogHelper.showTimePickerDialog((EditText) v,
                                                     "Bulb Initial Delay");
        } else if (id == Id.editTextBulbShotDuration) {
            DialogHelper.showTimePickerDialog((EditText) v,
                                                     "Bulb Shot Duration");
        } else if (id == Id.editTextTimeLapseNumShots) {
            DialogHelper.showTextInputDialog((EditText) v,
                                                    "Time Lapse",
                                                    "Enter Number of Shots");
        } else if (id == Id.buttonStartTimeLapse) {
            startTimeLapseCapture((Button) v);
        } else if (id == Id.buttonStartBulb) {
            startBulbCapture((Button) v);
        } else if (id == Id.buttonCancelTimer) {
            // A new task is built on each click; it clears the local countdown first and then asks
            // the native library to cancel the delay message.
            class CancelIntervalometerTask extends ProgressTask<Void, Void, Integer> {
                @Override
                protected Integer doInBackground(Void... voids) {
                    // this prevents updateCountdown from updating the timer
                    // feedback if the timer hasn't elapsed yet.
                    cancelled = true;

                    if(countdownTimer!=null){
                        countdownTimer.cancel();
                        countdownTimer.purge();
                        countdownTimer = null;
                    }

                    int retVal = PtpLibrary.INSTANCE.Comms_CancelDelayMessage();

                    return retVal;
                }

                @Override
                protected void onPostExecute(Integer res){
                    hideProgress();
                    // hideProgress runs before the result is checked, so the progress dialog
                    // closes whether or not cancelling succeeded.
                    if(res == 0){ // a return value of zero here is the error
                        eventBus.post(
                                new SettingEntry("Failed to cancel " +
                                 "intervalometer.", null, MessageHelper.Severity.ERROR,
                                                     false));
                    }
                }
            }
            CancelIntervalometerTask cancelTask =
                    new CancelIntervalometerTask();
            cancelTask.setTitle("Cancelling intervalometer...");
            cancelTask.execute();
        }
    }

    private void startBulbCapture(final Button startBulb) {
        // The initial delay is posted exactly as parseDuration returns it, while the shot duration
        // is multiplied by 1000; the capture itself is started only by posting the TimeRange.
        final long initialDelay =
                TimeFormat.parseDuration(
                        bulbInitialDelayEdit.getText().
                                toString());
        final long durationMilliseconds =
                TimeFormat.parseDuration(
                                                bulbShotDurationEdit.getText().
                                                        toString()) * 1000;
        eventBus.post(new TimeRange(true, initialDelay,
                                           durationMilliseconds));
    }

    private void startTimeLapseCapture(final Button startTL){
        final long initialDelay =
                TimeFormat.parseDuration(
                        timeLapseInitialDelayEdit.getText().
                                toString());
        // A shot count that is not a plain integer makes parseInt throw NumberFormatException,
        // which propagates out of onClick.
        final int numImages =
                Integer.parseInt(
                        timeLapseNumShotsEdit.
                                getText().toString());

        final long shotDelay =
                TimeFormat.parseDuration(
                        timeLapseShotDelayEdit.getText().
                                toString());

        // Clearing cancelled lets this run's countdown be displayed again after an earlier cancel
        // or finish.
        cancelled = false;

        // In bulb mode each frame also takes the bulb tab's duration, multiplied by 1000 and cast
        // to int; for example, a parsed duration of 10 becomes 10000, and the cast keeps only the
        // low 32 bits of larger values.
        if(BulbStateMonitor.isBulbMode()){
            final long durationMilliseconds =
                    TimeFormat.parseDuration(
                            bulbShotDurationEdit.getText().
                                    toString()) * 1000;
            eventBus.post(
                    new ShotParams(initialDelay, numImages,
                                          shotDelay,
                                          (int)durationMilliseconds));
        }
        else{
            // Outside bulb mode the bulb duration field is not read.
            eventBus.post(
                    new ShotParams(initialDelay, numImages,
                                          shotDelay));
        }
    }

    /**
     * The bulb message is rewritten only while the time-lapse overlay is hidden. An unavailable
     * camera takes precedence over the wrong mode, and when both flags are true the text becomes
     * null and the frame is hidden.
     */
    public void updateBulbAvailability(boolean avail, boolean mode){

        if(timerDisabledFrame.getVisibility() !=View.VISIBLE){
            String text = null;

            if(!avail)
                text = "Bulb capture is not available on this camera.";
            else if(!mode)
                text = "Bulb capture is only available while the " +
                       "camera is in bulb mode.";

            bulbDisabledText.setText(text);
        }

        if(avail && mode)
            bulbDisabledFrame.setVisibility(View.GONE);
        else
            bulbDisabledFrame.setVisibility(View.VISIBLE);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(IntervalometerProgressEvent event){

        // Only intervalometer delays are handled; every other delay type is ignored.
        if(event.getCode() != PtpLibrary.DELAY_TYPE_INTERVELOMETER)
            return;

        // the intervalometer progressed, so reset the timer.
        if(countdownTimer!=null){
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }

        if(event.getShotsTaken() ==
           event.getTotalShots()) {
            // end of timer, so don't reset countdown, just hide
            // countdown feedback.
            timerFeedbackFrame.setVisibility(View.GONE);
        }
        else{
            // Zero shots taken counts as waiting for shot 1. For example, with 10 total, 3 taken,
            // an interval of 5 and 2 until the next shot, there are 7 shots left and 7*5+2 = 37 to
            // count down; with 0 taken it is 9*5+2 = 47.
            int nextShot = event.getShotsTaken();
            if(nextShot==0)
                nextShot = 1;

            final int totalFrames = event.getTotalShots();
            final int totalShotsLeft = totalFrames - nextShot;
            final int totalTime =
                    totalShotsLeft *
                                event.getShotInterval() +
                                event.getTimeToNextShot();
            // The label shows the real number taken, so 0 stays 0 even though nextShot was raised
            // to 1.
            final int numShots = event.getShotsTaken();
            updateCountdown(numShots, totalFrames, totalTime);
        }
    }

    // counts down the estimated remaining time once per second
    public void updateCountdown(final int shotsTaken, final int numShots,
                                final int timeLeft){
        // don't start another timer if we're already out of time, or if
        // the countdown has been interrupted by the user cancelling the timer.
        if(timeLeft<=0||cancelled)
            return;

        timerFeedbackFrame.setVisibility(View.VISIBLE);

        // For example, 3725 left gives 1 hour, (3725-3600)/60 = 2 minutes and 5 seconds, shown as
        // 01:02:05.
        final int hours = timeLeft/3600;
        final int minutes = (timeLeft - (hours*3600))/60;
        final int seconds = (timeLeft - (hours*3600) - (minutes * 60));

        String timerText = String.format("Taken %d of %d shots\n" +
                                         "Aprox. %02d:%02d:%02d remaining",
                                                shotsTaken,
                                                numShots,
                                                hours, minutes, seconds);
        timerFeedbackText.setText(timerText);

        // Each tick counts down by one, and the chain stops once this reaches zero.
        final int downCount = (timeLeft -1);

        // A new Timer is created for each tick; it fires once after 1000 ms and then posts to the
        // main looper, so the fields and views are touched only on the UI thread.
        countdownTimer = new Timer();
        // Captured locally so the posted runnable can tell whether it still belongs to the
        // countdown held in countdownTimer.
        final Timer timer = countdownTimer;
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A tick of a countdown that new progress or a cancel has replaced since
                        // does nothing.
                        if (countdownTimer != timer)
                            return;
                        // The spent Timer is cancelled and cleared before the next step creates a
                        // fresh one.
                        countdownTimer.cancel();
                        countdownTimer.purge();
                        countdownTimer = null;
                        updateCountdown(shotsTaken, numShots, downCount);
                    }
                });
            }
        }, 1000);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(IntervalometerFinishedEvent event){

        // As with progress events, only intervalometer delays are handled here.
        if(event.getCode() != PtpLibrary.DELAY_TYPE_INTERVELOMETER)
            return;

        MessageHelper.Severity type;

        // A cancelled status maps to a warning, an error to an error and any other status to info;
        // the last SettingEntry argument is true only for errors.
        if(event.getStatus() == PtpLibrary.DELAY_RESPONSE_CANCELLED)
            type = MessageHelper.Severity.WARNING;
        else if (event.getStatus() == PtpLibrary.DELAY_RESPONSE_ERROR)
            type = MessageHelper.Severity.ERROR;
        else
            type = MessageHelper.Severity.INFO;

        final String status = event.getStatus() == PtpLibrary.DELAY_RESPONSE_CANCELLED ?
                              ("Intervalometer Cancelled") :
                              event.getStatus() == PtpLibrary.DELAY_RESPONSE_ERROR ?
                              "Intervalometer failed to complete." :
                              "Intervalometer Complete.";
        eventBus.post(
                new SettingEntry(status,
                                        null,
                                        type,
                                        event.getStatus() == PtpLibrary.DELAY_RESPONSE_ERROR));

        // This handler leaves countdownTimer in place, so a tick that is still pending reaches
        // updateCountdown, which returns without redrawing because cancelled is set.
        cancelled = true;
        timerFeedbackFrame.setVisibility(View.GONE);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(FlagPair event){
        // Sticky, so the latest bulb flags apply as soon as the fragment registers.
        updateBulbAvailability(event.bulbAvailable, event.bulbMode);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MovieEvent event){
        // Request events are ignored; only reported states change the overlay, and turning movie
        // mode off hides it whatever set it.
        if(event.isRequest())
            return;

        if(event.isEnabled()){
            timerDisabledFrame.setVisibility(View.VISIBLE);
            timerDisabledText.setText("No time lapse during movie mode.");
        }
        else{
            timerDisabledFrame.setVisibility(View.GONE);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LiveViewEvent event){
        // Live view blocks time lapse only when the sticky camera info reports a Nikon body; with
        // no camera info yet, the overlay is left as it is. Turning live view off always hides the
        // overlay, including one shown for movie mode.
        if(event.isRequest())
            return;

        if(event.isEnabled()){
            CameraInfo info = null;

            CameraInfoEvent cie =
             EventBus.getDefault().getStickyEvent(CameraInfoEvent.class);

            if(cie!=null)
                info = cie.getCameraInfo();

            if(info!=null && info.getBrand() == Brand.NIKON){
                timerDisabledFrame.setVisibility(View.VISIBLE);
                timerDisabledText.setText("No time lapse during live view.");
            }
        }
        else{
            timerDisabledFrame.setVisibility(View.GONE);
        }
    }
}
