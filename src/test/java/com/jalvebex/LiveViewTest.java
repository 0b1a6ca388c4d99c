/*
 * Robolectric tests of the camera screen's live view, movie view and focus controls. Each test
 * starts from AppHarness.connect and judges results by views, frame bitmaps, sticky EventBus
 * events and camera property values. Helpers read toggle states, find the live view container and
 * pull the current frame. focusMark and contrast analyse a frame's pixels, while touch and tap
 * synthesise touches at fractions of a view's size. One test registers the instance on the bus, so
 * that onEvent can hold the thread delivering frames, using the holding and released flags it
 * shares with the test thread.
 */
package com.jalvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.event.DecodedBitmap;
import com.jalvebex.event.FocusState;
import com.jalvebex.event.LiveViewEvent;
import com.jalvebex.event.MovieEvent;
import com.jalvebex.gui.FullScreenActivity;
import com.jalvebex.gui.fragments.FocusTabFragment;
import com.jalvebex.gui.fragments.ImagePreviewFragment;
import com.jalvebex.gui.fragments.LiveViewFragment;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.PropertyUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Live view, movie view and focusing, from the toggles and taps of the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    @After
    public void tearDown() throws Exception {
        AppHarness.reset();
    }

    /**
     * Throws ClassCastException if the id is not a Checkable view.
     */
    private static boolean checked(Activity activity, int toggle) {
        return ((Checkable) activity.findViewById(toggle)).isChecked();
    }

    /**
     * The grandparent of the frame's ImageView is the container the tests treat as live view being
     * shown. The live capture button is also looked up inside it.
     */
    private static View liveView(Activity activity) {
        return (View) activity.findViewById(Resources.Id.imageViewLiveView).getParent().getParent();
    }

    /**
     * Null before any frame arrives. Tests compare the returned bitmap by identity to tell a new
     * frame from the last one.
     */
    private static Bitmap frame(Activity activity) {
        Drawable drawable = ((ImageView) activity.findViewById(Resources.Id.imageViewLiveView)).getDrawable();
        return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Waits until the container shows and a first frame is set, so callers can rely on frame
     * returning non-null.
     */
    private static void startLiveView(Activity activity) throws Exception {
        activity.findViewById(Resources.Id.toggleButtonLiveView).performClick();
        assertTrue(AppHarness.until(() -> liveView(activity).isShown() && frame(activity) != null));
    }

    /** Where the camera draws its focus mark in the frame, as fractions of its size. */
    private static float[] focusMark(Bitmap frame) {
        // Averages the positions of yellowish pixels (red over 180, green over 150, blue under
        // 120), then divides by the frame size. For example, matches at x=78 and x=82 in a
        // 320-wide frame give 80/320 = 0.25. Sums are long so large frames cannot overflow them,
        // and the result is null when no pixel matches.
        long x = 0, y = 0, n = 0;
        for (int j = 0; j < frame.getHeight(); j++)
            for (int i = 0; i < frame.getWidth(); i++) {
                int c = frame.getPixel(i, j);
                if (Color.red(c) > 180 && Color.green(c) > 150 && Color.blue(c) < 120) {
                    x += i;
                    y += j;
                    n++;
                }
            }
        return n == 0 ? null : new float[] {x / (float) n / frame.getWidth(), y / (float) n / frame.getHeight()};
    }

    /** The spread of brightness in the middle of the frame, where the camera's target is. */
    private static int contrast(Bitmap frame) {
        // Scans a 20 by 20 block centred on the frame, from height/2-10 up to height/2+10
        // exclusive. In a 320-wide frame that is columns 150 to 169. Only the green channel is
        // used as brightness, and the frame must be at least 20 pixels each way.
        int low = 255, high = 0;
        for (int j = frame.getHeight() / 2 - 10; j < frame.getHeight() / 2 + 10; j++)
            for (int i = frame.getWidth() / 2 - 10; i < frame.getWidth() / 2 + 10; i++) {
                int v = Color.green(frame.getPixel(i, j));
                low = Math.min(low, v);
                high = Math.max(high, v);
            }
        // A blurred target gives a smaller spread than a sharp one.
        return high - low;
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // x and y are fractions, scaled here to pixels. The event is recycled after dispatch
        // because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(time, time, action, x * view.getWidth(), y * view.getHeight(), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view, float x, float y, boolean twice) {
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, now);
        touch(view, MotionEvent.ACTION_UP, x, y, now + 50);
        // The second tap lands 70 ms after the first lifts, well within the platform's double-tap
        // timeout, so the tests' magnify steps see a double tap.
        if (twice) {
            touch(view, MotionEvent.ACTION_DOWN, x, y, now + 120);
            touch(view, MotionEvent.ACTION_UP, x, y, now + 170);
        }
    }

    @Test
    public void liveViewShowsFramesInPlaceOfThePreviewAndEveryToggleFollowsIt() throws Exception {
        Activity activity = AppHarness.connect();
        // The preview image's parent is the view whose visibility is compared with live view's.
        View preview = (View) activity.findViewById(Resources.Id.crImageViewPreview).getParent();
        assertFalse(liveView(activity).isShown());
        startLiveView(activity);
        assertFalse(preview.isShown());
        Bitmap first = frame(activity);
        // A bitmap object other than the first proves that frames keep arriving.
        assertTrue(AppHarness.until(() -> frame(activity) != first));
        assertTrue(checked(activity, Resources.Id.toggleButtonLiveView));

        // The Data tab made after the start shows the state reached, and its histogram follows the frames.
        AppHarness.tab(activity, 1);
        assertTrue(checked(activity, Resources.Id.toggleButtonLiveView));
        // The histogram switch row shows only while live view runs.
        assertEquals(View.VISIBLE, activity.findViewById(Resources.Id.relativeLayoutLiveHistogramSwitch).getVisibility());
        activity.findViewById(Resources.Id.switchLiveHistogram).performClick();
        ImageView histogram = (ImageView) activity.findViewById(Resources.Id.ImageViewHistogram);
        assertTrue(AppHarness.until(() -> histogram.getDrawable() != null));
        Drawable firstHistogram = histogram.getDrawable();
        // A new drawable object shows that the histogram is redrawn as frames arrive.
        assertTrue(AppHarness.until(() -> histogram.getDrawable() != firstHistogram));
        AppHarness.tab(activity, 2);
        assertTrue(checked(activity, Resources.Id.toggleButtonLiveView));
        // A camera screen made while live view runs shows it too.
        Activity next = AppHarness.launch(LicensedMainActivity.class);
        AppHarness.settle(300);
        assertTrue(liveView(next).isShown());

        activity.findViewById(Resources.Id.toggleButtonLiveView).performClick();
        assertTrue(AppHarness.until(() -> preview.isShown() && !liveView(activity).isShown()));
        // Lets frames already in flight land before the last frame is sampled.
        AppHarness.settle(300);
        Bitmap last = frame(activity);
        AppHarness.settle(500);
        // The same bitmap object 500 ms later means no frame arrived after the stop.
        assertSame(last, frame(activity));
        assertFalse(checked(activity, Resources.Id.toggleButtonLiveView));
    }

    /**
     * volatile because onEvent spins on the delivering thread while the test thread sets released
     * and reads holding. Without it the loop might never see released change.
     */
    private volatile boolean holding, released;

    /** Holds the live view thread in a frame's delivery, interrupts and all, until the test lets it go. */
    @Subscribe
    public void onEvent(DecodedBitmap frame) {
        // Set before spinning, so the test knows a delivery is blocked.
        holding = true;
        // Thread.yield ignores interrupts, unlike sleep, so only released can end the wait.
        while (!released)
            Thread.yield();
    }

    @Test
    public void aStartStoppedWhileTheViewBeforeItEndsStartsNothing() throws Exception {
        Activity activity = AppHarness.connect();
        startLiveView(activity);
        // Registered after live view has started, so the next frame delivered is the one held.
        EventBus.getDefault().register(this);
        assertTrue(AppHarness.until(() -> holding));
        // Both requests are made while the previous live view's thread is held. After release,
        // neither movie view nor live view should be running.
        ConnectionHelper.startMovieView();
        ConnectionHelper.stopLiveView();
        AppHarness.settle(300);
        released = true;
        assertTrue(AppHarness.until(() -> !liveView(activity).isShown()));
        AppHarness.settle(500);
        MovieEvent movie = EventBus.getDefault().getStickyEvent(MovieEvent.class);
        // An absent sticky MovieEvent counts as movie view never having started.
        assertTrue(movie == null || !movie.isEnabled());
        assertFalse(liveView(activity).isShown());
    }

    @Test
    public void movieViewRecordsWithItsTimeAndLabel() throws Exception {
        Activity activity = AppHarness.connect();
        View toggle = activity.findViewById(Resources.Id.toggleButtonMovie);
        assertTrue(toggle.isEnabled());
        toggle.performClick();
        assertTrue(AppHarness.until(() -> liveView(activity).isShown() && frame(activity) != null));
        TextView record = (TextView) activity.findViewById(Resources.Id.buttonMovieRecord);
        View info = activity.findViewById(Resources.Id.linearLayoutMovieRecordingInfo);
        assertEquals(View.VISIBLE, record.getVisibility());
        // In movie view the record button replaces the live capture button.
        assertFalse(liveView(activity).findViewById(Resources.Id.buttonLiveViewCapture).isShown());

        AppHarness.press(record);
        assertTrue(AppHarness.until(() -> record.getText().toString().equals("Stop")));
        assertEquals(View.VISIBLE, info.getVisibility());
        // About 1200 ms of recording shows as 00:01 in the chronometer's minutes and seconds.
        AppHarness.settle(1200);
        TextView time = (TextView) activity.findViewById(Resources.Id.chronometer1);
        assertEquals("00:01", time.getText().toString());

        // Leaving movie view while recording ends the recording.
        toggle.performClick();
        assertTrue(AppHarness.until(() -> record.getText().toString().equals("Record") && info.getVisibility() == View.GONE));
    }

    @Test
    public void capturingAndRotatingFromLiveView() throws Exception {
        Activity activity = AppHarness.connect();
        startLiveView(activity);
        View capture = liveView(activity).findViewById(Resources.Id.buttonLiveViewCapture);
        AppHarness.press(capture);
        // Exactly one thumbnail after a single capture from live view.
        assertTrue(AppHarness.until(() -> ((ViewGroup) activity.findViewById(Resources.Id.linearLayoutThumbsCollection)).getChildCount() == 1));

        View rotate = activity.findViewById(Resources.Id.ButtonRotate);
        AppHarness.press(rotate);
        AppHarness.press(rotate);
        // Two presses give 180 degrees, so each press turns the frame by 90.
        assertEquals(180f, activity.findViewById(Resources.Id.imageViewLiveView).getRotation(), 0f);

        // With property 0xD100 set to 0xFFFFFFFF, the next capture turns the capture button's text
        // into a running count.
        AppHarness.setProperty(0xD100, 0xFFFFFFFF);
        AppHarness.press(capture);
        assertTrue(AppHarness.until(() -> ((TextView) capture).getText().toString().equals("00:01")));
        // Paused, the screen's count stops; resumed, it counts again.
        AppHarness.lifecycle(activity).pause();
        AppHarness.settle(1300);
        // The text stays at 00:01 through 1300 ms paused.
        assertEquals("00:01", ((TextView) capture).getText().toString());
        AppHarness.lifecycle(activity).resume();
        assertTrue(AppHarness.until(() -> ((TextView) capture).getText().toString().equals("00:01")));
    }

    @Test
    public void theAutofocusToggleSetsTheCamerasFocusModeAndEveryToggleFollows() throws Exception {
        Activity activity = AppHarness.connect();
        // Autofocus starts checked on a fresh connection.
        assertTrue(checked(activity, Resources.Id.toggleButtonFocus));
        activity.findViewById(Resources.Id.toggleButtonFocus).performClick();
        // Property 0x500A, read as a string through PropertyUtil, is what the toggle is expected
        // to switch to MF.
        assertTrue(AppHarness.until(() -> "MF".equals(PropertyUtil.createProperty(0x500A).getStringValue())));
        assertTrue(AppHarness.until(() -> !EventBus.getDefault().getStickyEvent(FocusState.class).getAutoFocus()));
        // Gives the toggle time to follow the sticky FocusState before its state is read.
        AppHarness.settle(200);
        assertFalse(checked(activity, Resources.Id.toggleButtonFocus));
        // The property button's label follows the same change, read with PropertyButtonsTest's
        // helper.
        assertEquals("Focus Mode MF", PropertyButtonsTest.shown(activity, Resources.Id.buttonFocusMode));
        AppHarness.tab(activity, 2);
        // A toggle on another tab follows the same state.
        assertFalse(checked(activity, Resources.Id.toggleButtonFocus));

        activity.findViewById(Resources.Id.toggleButtonFocus).performClick();
        assertTrue(AppHarness.until(() -> "AF-S".equals(PropertyUtil.createProperty(0x500A).getStringValue())));
        AppHarness.settle(200);
        assertTrue(checked(activity, Resources.Id.toggleButtonFocus));
    }

    @Test
    public void tapsFocusAndMagnifyAtThePointTapped() throws Exception {
        Activity activity = AppHarness.connect();
        startLiveView(activity);
        // Taps go to the focus box overlay, at fractions of its size.
        View taps = activity.findViewById(Resources.Id.imageViewFocusBox);
        tap(taps, 0.25f, 0.5f, false);
        AppHarness.settle(400);
        Bitmap box = Bitmap.createBitmap(taps.getWidth(), taps.getHeight(), Bitmap.Config.ARGB_8888);
        taps.draw(new Canvas(box));
        // Twenty pixels left of the tap point the overlay draws yellow. The box is drawn into an
        // ARGB bitmap to read that pixel.
        assertEquals(Color.YELLOW, box.getPixel((int) (taps.getWidth() * 0.25f) - 20, (int) (taps.getHeight() * 0.5f)));
        // The camera's focus mark must land within 0.02 across and 0.03 down of the tap point.
        assertTrue(AppHarness.until(() -> {
            float[] mark = focusMark(frame(activity));
            return mark != null && Math.abs(mark[0] - 0.25f) < 0.02f && Math.abs(mark[1] - 0.5f) < 0.03f;
        }));
        AppHarness.settle(3000);
        // Cleared before redrawing, so yellow left over from the first draw cannot pass for a
        // fresh mark. After 3000 ms the pixel must be transparent 0.
        box.eraseColor(0);
        taps.draw(new Canvas(box));
        assertEquals(0, box.getPixel((int) (taps.getWidth() * 0.25f) - 20, (int) (taps.getHeight() * 0.5f)));

        tap(taps, 0.75f, 0.25f, true);
        // A double tap magnifies, giving frames wider than the 320 pixels of the normal view.
        assertTrue(AppHarness.until(() -> frame(activity).getWidth() > 320));
        assertTrue(AppHarness.until(() -> {
            float[] mark = focusMark(frame(activity));
            return mark != null && Math.abs(mark[0] - 0.75f) < 0.02f && Math.abs(mark[1] - 0.25f) < 0.03f;
        }));
        AppHarness.settle(400);
        tap(taps, 0.5f, 0.5f, true);
        // A second double tap, at the centre, returns the frame to 320 pixels wide.
        assertTrue(AppHarness.until(() -> frame(activity).getWidth() == 320));
    }

    @Test
    public void theFocusButtonsDriveTheLensOnlyInLiveViewToTheEndOfItsTravel() throws Exception {
        Activity activity = AppHarness.connect();
        AppHarness.tab(activity, 2);
        View near = activity.findViewById(Resources.Id.imageButtonFocusDownNeg3);
        // Outside live view the focus drive button is disabled and an overlay is shown over it.
        assertFalse(near.isEnabled());
        assertTrue(activity.findViewById(Resources.Id.frameFocusDisabled).isShown());
        startLiveView(activity);
        assertTrue(near.isEnabled());
        // Baseline spread of the sharp target, before the lens is driven.
        int sharp = contrast(frame(activity));
        // Sixteen clicks 50 ms apart drive the lens towards its near end. The spread must then
        // drop below a quarter of the baseline, for example from 200 to under 50, with no failure
        // shown yet.
        for (int i = 0; i < 16; i++) {
            near.performClick();
            AppHarness.settle(50);
        }
        assertTrue(AppHarness.until(() -> contrast(frame(activity)) < sharp / 4));
        assertFalse(AppHarness.screenTexts(activity).toString().contains("Drive focus failed"));
        // One click past the end of travel brings up the failure message.
        near.performClick();
        assertTrue(AppHarness.until(() -> AppHarness.screenTexts(activity).toString().contains("Drive focus failed.")));
    }

    @Test
    public void aFocusStackReportsItsShotsAndCanBeCancelled() throws Exception {
        Activity activity = AppHarness.connect();
        AppHarness.tab(activity, 2);
        startLiveView(activity);
        activity.findViewById(Resources.Id.buttonStartFocusStacking).performClick();
        assertTrue(AppHarness.until(() -> AppHarness.screenTexts(activity).contains("Completed 2 of 5 shots")));
        assertTrue(AppHarness.until(() -> "Focus Stack complete.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.findViewById(Resources.Id.frameFocusFeedback).isShown());
        // Five shots from 999 leave a shot count of 994.
        assertTrue(AppHarness.until(() -> "Shots:994".equals(activity.getActionBar().getSubtitle())));

        activity.findViewById(Resources.Id.buttonStartFocusStacking).performClick();
        assertTrue(AppHarness.until(() -> AppHarness.screenTexts(activity).contains("Completed 1 of 5 shots")));
        activity.findViewById(Resources.Id.buttonCancelFocusStack).performClick();
        AppHarness.settle(1500);
        // substring(6) strips the "Shots:" prefix. Starting from 994, a count above 990 means the
        // cancelled stack took at most 3 of its 5 shots.
        assertTrue(Integer.parseInt(activity.getActionBar().getSubtitle().toString().substring(6)) > 990);

        // A stack goes on to its end after its screen is left.
        activity.findViewById(Resources.Id.buttonStartFocusStacking).performClick();
        assertTrue(AppHarness.until(() -> AppHarness.screenTexts(activity).contains("Completed 1 of 5 shots")));
        // Ending the activity must not stop a running stack; the wait below sees it finish on its
        // own.
        AppHarness.lifecycle(activity).pause().stop().destroy();
        assertTrue(AppHarness.until(() -> !FocusTabFragment.isFocusStackRunning()));
        AppHarness.settle(300);
    }

    @Test
    public void aCameraThatCannotStackSaysSo() throws Exception {
        // With the box's maker setting changed, focus stacking is reported as unavailable.
        AppHarness.setBox("PTPSTUB_MAKER", "canon");
        Activity activity = AppHarness.connect();
        AppHarness.tab(activity, 2);
        startLiveView(activity);
        assertTrue(activity.findViewById(Resources.Id.frameFocusStackDisabled).isShown());
    }

    @Test
    public void fullScreenShowsWhatTheCameraScreenShowsAndFollowsLiveView() throws Exception {
        Activity activity = AppHarness.connect();
        startLiveView(activity);
        // Robolectric records the started intent instead of launching the activity, so the intent
        // is read and the activity built from it below.
        shadowOf(activity).clickMenuItem(Resources.Id.menuItemFullScreen);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), intent.getComponent().getClassName());
        // The extra carries the live view state at the moment full screen was opened.
        assertTrue(intent.getBooleanExtra("LiveViewEnabled", false));

        ActivityController<FullScreenActivity> full = Robolectric.buildActivity(FullScreenActivity.class, intent).setup();
        FragmentActivity screen = full.get();
        AppHarness.settle(300);
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("LiveViewFragment") instanceof LiveViewFragment);
        // A report of the state shown, or a screen made again, keeps one view.
        EventBus.getDefault().post(new LiveViewEvent(true, false));
        AppHarness.settle(100);
        FragmentActivity again = full.recreate().get();
        // The instance replaced by recreate must have left the bus.
        assertFalse(EventBus.getDefault().isRegistered(screen));
        // One fragment after recreate shows that no second view was stacked.
        assertEquals(1, again.getSupportFragmentManager().getFragments().size());
        // A LiveViewEvent with its first flag false is expected to replace the live view with
        // ImagePreviewFragment.
        EventBus.getDefault().post(new LiveViewEvent(false, true));
        assertTrue(AppHarness.until(() -> again.getSupportFragmentManager().findFragmentByTag("ImagePreviewFragment") instanceof ImagePreviewFragment));

        again.onBackPressed();
        full.pause().stop().destroy();
        // Destroying the final instance unregisters it from the bus.
        assertFalse(EventBus.getDefault().isRegistered(again));
    }
}
