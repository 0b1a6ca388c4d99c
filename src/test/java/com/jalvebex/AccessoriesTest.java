/*
 * Robolectric tests that drive the connected screen through AppHarness. Each test sets box values
 * or preferences, connects, opens a tab, then clicks, drags and holds views with synthetic touch
 * events, calling AppHarness.settle between steps. Assertions read texts, toasts, enabled states,
 * drawn colours, thumbnail counts and sticky events. The helpers at the top build gestures and
 * read values. row, enter and openGroup reach the fields of the advanced tripod panel.
 */
package com.jalvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvebex.event.ItemEvent;
import com.jalvebex.gui.fragments.AdvancedTripodFragment;
import com.jalvebex.gui.fragments.ConnectedFragment;
import com.jalvebex.gui.fragments.MainTabsFragment;
import com.jalvebex.ptp.Resources;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The StackShot rail, the tripod head and the sequences that the box runs with the head. */
@RunWith(RobolectricTestRunner.class)
public class AccessoriesTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, passed or failed, so box settings and preferences from one test
        // do not carry into the next.
        AppHarness.reset();
    }

    private static boolean tabShown(Activity activity, int index) {
        // Reads the tab widget's children by index; in these tests 5 is the head's tab and 6 the
        // rail's tab.
        return ((ViewGroup) activity.findViewById(android.R.id.tabs)).getChildAt(index).getVisibility() == View.VISIBLE;
    }

    private static float millimetres(Activity activity) {
        // Parses the distance text, so "5.25 mm" gives 5.25. An empty text throws
        // NumberFormatException.
        return Float.parseFloat(AppHarness.text(activity, Resources.Id.stackShotDistancetextView).replace(" mm", ""));
    }

    /** Holds a finger on the view for the given time. */
    private static void hold(View view, float x, float y, long millis) throws Exception {
        // Down and up at the same spot, with the hold in between and 200 ms after the lift for the
        // result to show.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        AppHarness.settle(millis);
        touch(view, MotionEvent.ACTION_UP, x, y);
        AppHarness.settle(200);
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Once dispatched, the event goes back to the pool and must not be used again.
        event.recycle();
    }

    private static void pointAt(Activity activity, boolean distance) throws Exception {
        // True presses the end button and false the start button; 300 ms follow for the screen to
        // update.
        activity.findViewById(distance ? Resources.Id.buttonSetStackShotSetEnd : Resources.Id.buttonSetStackShotSetStart).performClick();
        AppHarness.settle(300);
    }

    /** Whether the button is drawn tinted green rather than red. */
    private static boolean green(Activity activity, int button) {
        View view = activity.findViewById(button);
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        long red = 0, green = 0;
        for (int y = 0; y < drawn.getHeight(); y++)
            for (int x = 0; x < drawn.getWidth(); x++) {
                red += Color.red(drawn.getPixel(x, y));
                green += Color.green(drawn.getPixel(x, y));
            }
        // Sums both channels over every pixel. Pure green has a red sum of 0 and passes, while
        // grey has equal sums and fails.
        return green > 2 * red;
    }

    @Test
    public void aRailTakesTheStackTabAndStacksBetweenItsPoints() throws Exception {
        // With the rail setting on, the rail's tab appears and the head's tab stays hidden.
        AppHarness.setBox("PTPSTUB_STACKSHOT", "1");
        Activity activity = AppHarness.connect();
        assertTrue(tabShown(activity, 6));
        assertFalse(tabShown(activity, 5));
        AppHarness.tab(activity, 6);

        drag((SeekBar) activity.findViewById(Resources.Id.stackShotSeekBar), 1f);
        pointAt(activity, false);
        assertTrue(green(activity, Resources.Id.buttonSetStackShotSetStart));
        assertFalse(green(activity, Resources.Id.buttonSetStackShotSetEnd));
        View up = activity.findViewById(Resources.Id.imageButtonStackShotUp);
        // A one-second hold on up moves the rail, and the end point then reads between 4.5 and 7
        // mm.
        hold(up, 5, 5, 1000);
        pointAt(activity, true);
        assertTrue(green(activity, Resources.Id.buttonSetStackShotSetEnd));
        float held = millimetres(activity);
        // A jog whose gesture a parent takes over stops the rail as a lift does.
        touch(up, MotionEvent.ACTION_DOWN, 5, 5);
        AppHarness.settle(300);
        touch(up, MotionEvent.ACTION_CANCEL, 5, 5);
        // Had the cancel left the rail moving, this extra second would add about as much as the
        // first hold did, well past the 3 mm allowed below.
        AppHarness.settle(1000);
        pointAt(activity, true);
        float distance = millimetres(activity);
        assertTrue(held + " then " + distance, held > 4.5f && held < 7f && distance - held < 3f);

        // In distance mode the count follows from the points and the step; a count past the list
        // cannot start.
        EditText step = (EditText) activity.findViewById(Resources.Id.editTextStepSize);
        // A 0.01 step over about 5 mm asks for some 500 shots, more than the count list offers, so
        // Start stays disabled.
        step.setText("0.01");
        step.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHarness.settle(200);
        assertFalse(activity.findViewById(Resources.Id.buttonStartFocusStacking).isEnabled());
        step.setText("1.5");
        step.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHarness.settle(200);
        int count = Integer.parseInt((String) ((Spinner) activity.findViewById(Resources.Id.spinnerNumShots)).getSelectedItem());
        // The count is distance over step plus one, give or take one for rounding. 6.0 mm at 1.5
        // gives 5, and 4.5 mm, the least the hold allows, gives 4.
        assertTrue(count + " for " + distance, Math.abs(count - ((int) (distance / 1.5f) + 1)) <= 1 && count >= 4);
        activity.findViewById(Resources.Id.buttonStartFocusStacking).performClick();
        // The stack must first report progress, then hide its feedback frame, then show one
        // thumbnail per shot.
        assertTrue(AppHarness.until(() -> AppHarness.screenTexts(activity).contains("Completed 2 of " + count + " shots")));
        assertTrue(AppHarness.until(() -> !activity.findViewById(Resources.Id.frameStackShotFeedback).isShown()));
        assertTrue(AppHarness.until(() -> AppHarness.thumbnails(activity) == count));

        // The second stack is cancelled after its first shot, so fewer than count new thumbnails
        // appear and the total stays under two full stacks.
        activity.findViewById(Resources.Id.buttonStartFocusStacking).performClick();
        assertTrue(AppHarness.until(() -> AppHarness.screenTexts(activity).contains("Completed 1 of " + count + " shots")));
        activity.findViewById(Resources.Id.buttonCancelStackShot).performClick();
        AppHarness.settle(1500);
        assertTrue(AppHarness.thumbnails(activity) < 2 * count);
    }

    @Test
    public void inIncrementalModeTheChosenCountAndStepMakeTheStack() throws Exception {
        AppHarness.setBox("PTPSTUB_STACKSHOT", "1");
        AppHarness.preference(Resources.Strings.PREF_STACK_SHOT_MODE, "Incremental");
        Activity activity = AppHarness.connect();
        AppHarness.tab(activity, 6);
        // Incremental mode uses no points, so the start-point button is disabled.
        assertFalse(activity.findViewById(Resources.Id.buttonSetStackShotSetStart).isEnabled());
        ((Spinner) activity.findViewById(Resources.Id.spinnerNumShots)).setSelection(3);
        EditText step = (EditText) activity.findViewById(Resources.Id.editTextStepSize);
        // A partial number is no step yet.
        step.setText(".");
        step.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHarness.settle(200);
        // "." parses to no number, so no distance is shown.
        assertEquals("", AppHarness.text(activity, Resources.Id.stackShotDistancetextView));
        step.setText("0.5");
        step.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHarness.settle(200);
        // Three shots 0.5 mm apart span two steps, and 2 × 0.5 gives 1.00 mm.
        assertEquals("1.00 mm", AppHarness.text(activity, Resources.Id.stackShotDistancetextView));
        activity.findViewById(Resources.Id.buttonStartFocusStacking).performClick();
        assertTrue(AppHarness.until(() -> AppHarness.thumbnails(activity) == 3));
        // The rail's last move ends the stack.
        AppHarness.settle(600);

        // A stack goes on to its end after its screen is left.
        activity.findViewById(Resources.Id.buttonStartFocusStacking).performClick();
        // Nothing is asserted after this; the test passes unless the running stack throws after
        // its activity is destroyed.
        AppHarness.lifecycle(activity).pause().stop().destroy();
        AppHarness.settle(2000);
    }

    @Test
    public void theHeadAuthenticatesAndTheJoystickMovesItAtTheSpeedOfTheBar() throws Exception {
        Activity activity = AppHarness.connect();
        assertTrue(tabShown(activity, 5));
        AppHarness.tab(activity, 5);
        // Drawing first gives the views their sizes, which the touch coordinates below depend on.
        AppHarness.draw(activity);
        View stick = activity.findViewById(Resources.Id.joystickView);
        SeekBar speed = (SeekBar) activity.findViewById(Resources.Id.seekBar);
        // The speed bar starts at the middle value, 512.
        assertEquals(512, speed.getProgress());

        // While the head moves, straight up here, it refuses a new speed, and the bar goes back.
        touch(stick, MotionEvent.ACTION_DOWN, stick.getWidth() / 2f, 12);
        AppHarness.settle(300);
        drag(speed, 0.25f);
        // The change is refused: the progress goes back to 512 and a toast reports the failure.
        assertEquals(512, speed.getProgress());
        assertEquals("Failed to set tripod speed", ShadowToast.getTextOfLatestToast());
        touch(stick, MotionEvent.ACTION_UP, stick.getWidth() / 2f, 12);
        AppHarness.settle(300);
        drag(speed, 0.25f);
        // With the head stopped, a quarter of the bar lands within 30 of 256, just as half lands
        // near 512 further down.
        assertTrue(Math.abs(speed.getProgress() - 256) < 30);

        // A gesture that a parent takes over stops the head as a lift does.
        touch(stick, MotionEvent.ACTION_DOWN, 12, stick.getHeight() / 2f);
        // The cancel follows the down at once. The speed change after it succeeds only if the head
        // stopped, since a moving head refuses new speeds.
        touch(stick, MotionEvent.ACTION_CANCEL, 12, stick.getHeight() / 2f);
        AppHarness.settle(300);
        drag(speed, 0.5f);
        assertTrue(Math.abs(speed.getProgress() - 512) < 30);
    }

    @Test
    public void headAndHardwareDecideTheAccessoryTabs() throws Exception {
        // With this hardware value, neither the head's tab nor the rail's tab is shown.
        AppHarness.setBox("PTPSTUB_HW", "3");
        Activity activity = AppHarness.connect();
        assertFalse(tabShown(activity, 5));
        assertFalse(tabShown(activity, 6));
    }

    /** A row of the advanced panel, scrolled into view, which has this title now. */
    private static View row(Activity activity, int group, int child, String title) throws Exception {
        // Titles can change with state, as the position row does in the tools test, hence the
        // prefix match on what is shown now. Only attached children are searched, so the row is
        // scrolled into view first.
        ExpandableListView list = (ExpandableListView) activity.findViewById(Resources.Id.expandableListViewTripod);
        list.setSelectedChild(group, child, true);
        AppHarness.settle(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(Resources.Id.textView);
            if (label != null && label.getText().toString().startsWith(title))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Only the text is set; no editor action is sent.
     */
    private static void enter(Activity activity, int group, int child, String title, String value) throws Exception {
        ((TextView) row(activity, group, child, title).findViewById(Resources.Id.editText)).setText(value);
    }

    private static void openGroup(Activity activity, int group) throws Exception {
        ((ExpandableListView) activity.findViewById(Resources.Id.expandableListViewTripod)).expandGroup(group);
        AppHarness.settle(300);
    }

    private static Activity advancedPanel() throws Exception {
        // Showing the advanced panel hides the joystick, which the two asserts check.
        Activity activity = AppHarness.connect();
        AppHarness.tab(activity, 5);
        activity.findViewById(Resources.Id.buttonShowAdvancedTripodConrol).performClick();
        AppHarness.settle(300);
        assertTrue(activity.findViewById(Resources.Id.expandableListViewTripod).isShown());
        assertFalse(activity.findViewById(Resources.Id.joystickView).isShown());
        return activity;
    }

    @Test
    public void shootMoveShootChecksItsFieldsAndRunsOnTheBox() throws Exception {
        Activity activity = advancedPanel();
        openGroup(activity, 0);
        View start = activity.findViewById(Resources.Id.buttonStart);
        // Fields are checked in order, the shot count first and then the delay, each failure with
        // its own toast.
        start.performClick();
        assertEquals("Please enter a valid number of shots", ShadowToast.getTextOfLatestToast());
        enter(activity, 0, 0, "Num Shots", "3");
        start.performClick();
        assertEquals("Please enter a valid shot delay in seconds", ShadowToast.getTextOfLatestToast());
        enter(activity, 0, 1, "Shot Delay", "1");
        ((Spinner) row(activity, 0, 2, "Move Direction").findViewById(Resources.Id.spinner)).setSelection(1);
        enter(activity, 0, 3, "Move Duration", "300");
        start.performClick();
        assertTrue(AppHarness.until(() -> "Shoot move shoot sequence initiated.".equals(ShadowToast.getTextOfLatestToast())));
        // Three shots were asked for, so three thumbnails appear.
        assertTrue(AppHarness.until(() -> AppHarness.thumbnails(activity) == 3));
        AppHarness.settle(300);

        activity.findViewById(Resources.Id.buttonHide).performClick();
        AppHarness.settle(300);
        assertTrue(activity.findViewById(Resources.Id.joystickView).isShown());

        // The screen made again, as a change of configuration does, keeps one panel.
        FragmentActivity again = (FragmentActivity) AppHarness.lifecycle(activity).recreate().get();
        AppHarness.settle(300);
        Fragment tabs = again.getSupportFragmentManager().findFragmentByTag(ConnectedFragment.TAG).getChildFragmentManager().findFragmentByTag(MainTabsFragment.TAG);
        int panels = 0;
        for (Fragment child : tabs.getChildFragmentManager().getFragments())
            if (child instanceof AdvancedTripodFragment)
                panels++;
        assertEquals(1, panels);
    }

    @Test
    public void bulbRampingRampsTheExposureOnTheBox() throws Exception {
        AppHarness.preference(Resources.Strings.PREF_CAPTURE_ACTIONS, "Auto Save");
        Activity activity = advancedPanel();
        // Bulb mode reaches the panel before the ramping group has been opened.
        AppHarness.setProperty(0xD100, 0xFFFFFFFF);
        openGroup(activity, 0);
        enter(activity, 0, 0, "Num Shots", "3");
        enter(activity, 0, 1, "Shot Delay", "1");
        openGroup(activity, 1);
        Switch ramping = (Switch) row(activity, 1, 0, "Bulb Ramping").findViewById(Resources.Id.switch1);
        // The switch is enabled by the property value set before the group was first opened.
        assertTrue(ramping.isEnabled());
        ramping.performClick();
        enter(activity, 1, 1, "Initial Duration", "500");
        enter(activity, 1, 2, "EV Change", "1");
        activity.findViewById(Resources.Id.buttonStart).performClick();
        assertTrue(AppHarness.until(() -> "Bulb ramping sequence initiated.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppHarness.until(() -> AppHarness.thumbnails(activity) == 3));
        // The last shot is exposed one stop longer than the first.
        assertTrue(AppHarness.until(() -> {
            ItemEvent shown = EventBus.getDefault().getStickyEvent(ItemEvent.class);
            // A 500 ms start raised by 1 EV doubles to 1000 ms, which is the "1 sec" expected on
            // the third shot, DSC_0003.JPG.
            return shown != null && "DSC_0003.JPG".equals(shown.item.getFileName()) && "1 sec".equals(shown.item.getExposureTime());
        }));

        AppHarness.setProperty(0xD100, 0x1007D);
        // Changing the same property while the panel is open disables the switch at once.
        assertFalse(ramping.isEnabled());
    }

    @Test
    public void theToolsGiveTheFilmLengthAndTheHeadsPosition() throws Exception {
        Activity activity = AppHarness.connect();
        AppHarness.tab(activity, 5);
        AppHarness.draw(activity);
        View stick = activity.findViewById(Resources.Id.joystickView);
        // 12 px in from the right edge and 3 px below the centre.
        float right = stick.getWidth() - 12, middle = stick.getHeight() / 2f + 3;
        hold(stick, right, middle, 600);
        // Two 600 ms holds to the right add up to 1.2 s, and the pattern below accepts up to 1.5 s
        // to allow for timing.
        hold(stick, right, middle, 600);
        activity.findViewById(Resources.Id.buttonShowAdvancedTripodConrol).performClick();
        AppHarness.settle(300);
        openGroup(activity, 0);
        enter(activity, 0, 0, "Num Shots", "50");
        openGroup(activity, 2);
        // 50 shots at 25 fps last 2 seconds, shown as 00:02.
        assertEquals("Duration at 25fps: 00:02", ((TextView) row(activity, 2, 0, "Duration").findViewById(Resources.Id.textView)).getText().toString());
        String position = ((TextView) row(activity, 2, 1, "1.").findViewById(Resources.Id.textView)).getText().toString();
        // The small offset below centre must still read 0.0 s Down.
        assertTrue(position, position.matches("1\\.[2-5] s Right - 0\\.0 s Down"));
        // The row's button zeroes the position, after which the row's title starts with 0.0
        // instead of 1.
        row(activity, 2, 1, "1.").findViewById(Resources.Id.button).performClick();
        assertEquals("0.0 s Left - 0.0 s Down", ((TextView) row(activity, 2, 1, "0.0").findViewById(Resources.Id.textView)).getText().toString());
    }

    /** Slides the bar's thumb to this fraction of its length and lets go. */
    private static void drag(SeekBar bar, float fraction) throws Exception {
        // x is measured from the left padding across the track. With a width of 1000, padding of
        // 16 on each side and a fraction of 0.25, x is 16 + 0.25 × 968 = 258.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        AppHarness.settle(300);
    }
}
