/*
 * Connects through AppHarness, opens the Timer tab (index 3) or the HDR tab (index 4), and drives
 * their time-lapse, bulb and HDR sequences through the views a user would touch. Times are entered
 * through picker dialogs and counts through an edit dialog. Progress is followed through toasts,
 * feedback texts and the thumbnail count. Camera state is changed by writing properties through
 * AppHarness or by posting sticky live-view and movie events, after which each test checks the
 * reason text shown in the disabled frame.
 */
package com.jalvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvebex.event.LiveViewEvent;
import com.jalvebex.event.MovieEvent;
import com.jalvebex.gui.MyTimePicker;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.PropertyUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sequences that the box runs from the Timer and HDR tabs. */
@RunWith(RobolectricTestRunner.class)
public class SequencesTest {

    @After
    public void tearDown() throws Exception {
        AppHarness.reset();
    }

    /** Sets a mm:ss field through its picker. */
    private static void pickTime(Activity activity, int field, int minutes, int seconds) throws Exception {
        // The click must open the picker at once, since the next line takes the latest dialog to
        // be it.
        activity.findViewById(field).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        MyTimePicker time = (MyTimePicker) picker.findViewById(Resources.Id.timePicker);
        // The picker's hour column holds minutes and its minute column holds seconds, so (0, 2)
        // shows as "00:02", as the first test checks.
        time.setCurrentHour(minutes);
        time.setCurrentMinute(seconds);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.settle(100);
    }

    /**
     * isShown is true only if this view and all its ancestors are visible, so anything on a tab
     * that is not selected reads false.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    @Test
    public void aTimeLapseCountsItsShotsAndTheTimeLeftToTheEnd() throws Exception {
        Activity activity = AppHarness.connect();
        AppHarness.tab(activity, 3);
        pickTime(activity, Resources.Id.editTextTimeLapseInitialDelay, 0, 1);
        pickTime(activity, Resources.Id.editTextTimeLapseShotDelay, 0, 2);
        activity.findViewById(Resources.Id.editTextTimeLapseNumShots).performClick();
        AlertDialog count = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findEditText(count.getWindow().getDecorView())).setText("3");
        count.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.settle(100);
        assertEquals("00:02", AppHarness.text(activity, Resources.Id.editTextTimeLapseShotDelay));

        activity.findViewById(Resources.Id.buttonStartTimeLapse).performClick();
        assertTrue(AppHarness.until(() -> "Time lapse sequence initiated.".equals(ShadowToast.getTextOfLatestToast())));
        // With a two-second interval and two shots left after the first, about four seconds
        // remain, so the time left reads 00:00:0 followed by one more digit.
        assertTrue(AppHarness.until(() -> AppHarness.text(activity, Resources.Id.textViewTimerFeedback).startsWith("Taken 1 of 3 shots\nAprox. 00:00:0")));
        assertTrue(AppHarness.until(() -> AppHarness.text(activity, Resources.Id.textViewTimerFeedback).startsWith("Taken 2 of 3 shots")));
        assertTrue(AppHarness.until(() -> "Intervalometer Complete.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(shown(activity, Resources.Id.frameTimerFeedback));
        // All three shots end up as thumbnails once the run completes.
        assertTrue(AppHarness.until(() -> AppHarness.thumbnails(activity) == 3));

        // A second run, cancelled while it waits for its first shot.
        pickTime(activity, Resources.Id.editTextTimeLapseInitialDelay, 0, 30);
        activity.findViewById(Resources.Id.buttonStartTimeLapse).performClick();
        // The 30-second initial delay shows as 00:00:3 followed by one more digit, which leaves
        // time to cancel before any shot.
        assertTrue(AppHarness.until(() -> AppHarness.text(activity, Resources.Id.textViewTimerFeedback).contains("00:00:3")));
        activity.findViewById(Resources.Id.buttonCancelTimer).performClick();
        assertTrue(AppHarness.until(() -> "Intervalometer Cancelled".equals(ShadowToast.getTextOfLatestToast())));
        // The cancelled run took no shot, so the count from the first run is unchanged.
        assertEquals(3, AppHarness.thumbnails(activity));

        // No time lapse during movie mode, nor in live view on this camera.
        EventBus.getDefault().postSticky(new MovieEvent(true, false, false));
        AppHarness.settle(100);
        assertEquals("No time lapse during movie mode.", AppHarness.text(activity, Resources.Id.textViewTimerDisabled));
        // Movie mode is cleared before live view is turned on, so the live-view reason is the one
        // left to show.
        EventBus.getDefault().postSticky(new MovieEvent(false, false, false));
        EventBus.getDefault().postSticky(new LiveViewEvent(true, false));
        AppHarness.settle(100);
        assertEquals("No time lapse during live view.", AppHarness.text(activity, Resources.Id.textViewTimerDisabled));
        assertTrue(shown(activity, Resources.Id.frameTimerDisabled));
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if the tree has
     * none.
     */
    private static View findEditText(View view) {
        if (view instanceof EditText)
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void aTimedBulbShotRunsOnlyInBulbMode() throws Exception {
        Activity activity = AppHarness.connect();
        AppHarness.tab(activity, 3);
        assertTrue(shown(activity, Resources.Id.frameBulbDisabled));
        assertEquals("Bulb capture is only available while the camera is in bulb mode.", AppHarness.text(activity, Resources.Id.textViewBulbDisabled));

        // After this write the disabled frame hides, so the bulb controls can be used.
        AppHarness.setProperty(0xD100, 0xFFFFFFFF);
        assertFalse(shown(activity, Resources.Id.frameBulbDisabled));
        pickTime(activity, Resources.Id.editTextBulbShotDuration, 0, 2);
        activity.findViewById(Resources.Id.buttonStartBulb).performClick();
        assertTrue(AppHarness.until(() -> "Bulb capture initiated.".equals(ShadowToast.getTextOfLatestToast())));
        // One second into a two-second exposure no thumbnail exists yet; the next wait sees it
        // appear.
        AppHarness.settle(1000);
        assertEquals(0, AppHarness.thumbnails(activity));
        assertTrue(AppHarness.until(() -> AppHarness.thumbnails(activity) == 1));

        // Writing another value brings the disabled frame back with the same reason.
        AppHarness.setProperty(0xD100, 0x1007D);
        assertTrue(shown(activity, Resources.Id.frameBulbDisabled));
        assertEquals("Bulb capture is only available while the camera is in bulb mode.", AppHarness.text(activity, Resources.Id.textViewBulbDisabled));
        // This write keeps the frame disabled but changes the reason to the camera lacking the
        // feature.
        AppHarness.setProperty(0x500E, 3);
        assertEquals("Bulb capture is not available on this camera.", AppHarness.text(activity, Resources.Id.textViewBulbDisabled));
    }

    @Test
    public void hdrStepsTheChosenPropertyShotByShot() throws Exception {
        // Set before connecting, so the preference is in place when the sequence runs.
        AppHarness.preference(Resources.Strings.PREF_ADDITIONAL_DELAY_VALUE, "1");
        Activity activity = AppHarness.connect();
        AppHarness.tab(activity, 4);
        Spinner start = (Spinner) activity.findViewById(Resources.Id.spinnerStartValue);
        assertEquals("1/125", ((TextView) start.getSelectedView()).getText().toString());
        Spinner shots = (Spinner) activity.findViewById(Resources.Id.spinnerHDRNumShots);
        // Around a mid-point the counts are odd: three stops either side of 1/125 in thirds.
        assertEquals(4, shots.getCount());
        assertEquals("7", shots.getItemAtPosition(3));
        // Position 1 gives three shots, as the feedback below shows. The camera reads 1/250 after
        // the first shot and 1/60 when done, either side of the 1/125 start.
        shots.setSelection(1);

        activity.findViewById(Resources.Id.buttonHDRStartBracketing).performClick();
        assertTrue(AppHarness.until(() -> "HDR Started.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppHarness.until(() -> AppHarness.text(activity, Resources.Id.textViewHdrFeedback).equals("Taken 1 of 3 shots")));
        assertEquals("1/250", PropertyUtil.createProperty(0xD100).getStringValue());
        assertTrue(AppHarness.until(() -> "HDR Complete.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("1/60", PropertyUtil.createProperty(0xD100).getStringValue());
        assertTrue(AppHarness.until(() -> AppHarness.thumbnails(activity) == 3));

        // A 30-second delay keeps the run waiting long enough to be cancelled after it starts.
        pickTime(activity, Resources.Id.editTextHDRInitialDelay, 0, 30);
        activity.findViewById(Resources.Id.buttonHDRStartBracketing).performClick();
        assertTrue(AppHarness.until(() -> "HDR Started.".equals(ShadowToast.getTextOfLatestToast())));
        activity.findViewById(Resources.Id.buttonCancelHdr).performClick();
        assertTrue(AppHarness.until(() -> "HDR Cancelled".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void hdrIsLockedOutWithItsReason() throws Exception {
        Activity activity = AppHarness.connect();
        AppHarness.tab(activity, 4);
        assertFalse(shown(activity, Resources.Id.frameHdrDisabled));
        // Each write or post below turns on one lock-out and checks its reason, then undoes it
        // before the next is tried.
        AppHarness.setProperty(0x500E, 3);
        assertTrue(shown(activity, Resources.Id.frameHdrDisabled));
        assertEquals("Auto Exposure mode must be set to Manual.", AppHarness.text(activity, Resources.Id.textViewDisabled));
        assertFalse(activity.findViewById(Resources.Id.buttonHDRStartBracketing).isEnabled());
        AppHarness.setProperty(0x500E, 1);
        assertFalse(shown(activity, Resources.Id.frameHdrDisabled));
        AppHarness.setProperty(0xD100, 0xFFFFFFFF);
        assertEquals("No HDR in bulb mode.", AppHarness.text(activity, Resources.Id.textViewDisabled));
        // Writing this value clears the bulb reason, so only live view blocks the next check.
        AppHarness.setProperty(0xD100, 0x1007D);
        EventBus.getDefault().postSticky(new LiveViewEvent(true, false));
        AppHarness.settle(100);
        assertEquals("No HDR during live view.", AppHarness.text(activity, Resources.Id.textViewDisabled));
        // Live view is turned off first so the movie reason is tested on its own.
        EventBus.getDefault().postSticky(new LiveViewEvent(false, false));
        EventBus.getDefault().postSticky(new MovieEvent(true, false, false));
        AppHarness.settle(100);
        assertEquals("No HDR during movie mode.", AppHarness.text(activity, Resources.Id.textViewDisabled));
        // Movie mode blocks it whatever live view does.
        EventBus.getDefault().postSticky(new LiveViewEvent(true, false));
        AppHarness.settle(100);
        assertEquals("No HDR during movie mode.", AppHarness.text(activity, Resources.Id.textViewDisabled));
    }
}
