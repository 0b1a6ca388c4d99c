/*
 * Drives the camera screen through AppHarness. Each test connects, presses the capture button or
 * sets camera properties, and then polls the strip, the sticky ItemEvent, toasts and screen texts
 * until the expected result appears. One test also registers this instance with EventBus, so
 * onEvent can run onThumbnail at the moment a thumbnail starts loading. reset() in tearDown
 * unregisters that subscription with all the others.
 */
package com.jalvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.bridge.CameraCommands;
import com.jalvebex.event.ItemEvent;
import com.jalvebex.event.ItemHolder;
import com.jalvebex.gui.CardContentsActivity;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.CameraImage;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Taking pictures, bringing them to the strip, the preview and the data tab, and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @After
    public void tearDown() throws Exception {
        AppHarness.reset();
    }

    /**
     * The sticky ItemEvent holds the image the screen last showed; null means no image has been
     * posted yet.
     */
    private static CameraImage shownItem() {
        ItemEvent item = EventBus.getDefault().getStickyEvent(ItemEvent.class);
        return item == null ? null : item.item;
    }

    @Test
    public void theCaptureButtonTakesAPictureWhoseThumbnailJoinsTheStrip() throws Exception {
        Activity activity = AppHarness.connect();
        AppHarness.press(AppHarness.captureButton(activity));
        assertTrue(AppHarness.until(() -> AppHarness.thumbnails(activity) == 1));
        assertEquals("Shots:998", activity.getActionBar().getSubtitle());
        // With no capture action the full image stays on the camera until a thumbnail is tapped.
        assertNull(shownItem());

        ((ViewGroup) activity.findViewById(Resources.Id.linearLayoutThumbsCollection)).getChildAt(0).findViewById(Resources.Id.imageViewThumb).performClick();
        assertTrue(AppHarness.until(() -> shownItem() != null && AppHarness.draw(activity) != null && AppHarness.text(activity, Resources.Id.textViewScaleFactor).endsWith("%")));
        assertEquals("DSC_0001.JPG", shownItem().getFileName());

        activity.findViewById(Resources.Id.imageViewCardContents).performClick();
        // Robolectric records the intent the click asked to start but does not start the activity,
        // so only the target class is checked.
        assertEquals(CardContentsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inBulbModeOnePressOpensTheShutterAndTheNextClosesIt() throws Exception {
        Activity activity = AppHarness.connect();
        // Set before the first press. setProperty compares ints, so 0xFFFFFFFF has to read back as
        // -1.
        AppHarness.setProperty(0xD100, 0xFFFFFFFF);
        TextView button = (TextView) AppHarness.captureButton(activity);
        AppHarness.press(button);
        // Seeing 00:00 and then 00:01 shows the count is advancing. No thumbnail exists until the
        // shutter is closed.
        assertTrue(AppHarness.until(() -> button.getText().toString().equals("00:00")));
        assertTrue(AppHarness.until(() -> button.getText().toString().equals("00:01")));
        assertEquals(0, AppHarness.thumbnails(activity));

        AppHarness.press(button);
        // The second press closes the shutter: the label goes back to Capture and exactly one
        // picture reaches the strip.
        assertTrue(AppHarness.until(() -> button.getText().toString().equals("Capture")));
        assertTrue(AppHarness.until(() -> AppHarness.thumbnails(activity) == 1));

        // The count stops with the screen that shows it.
        AppHarness.press(button);
        assertTrue(AppHarness.until(() -> button.getText().toString().equals("00:01")));
        // Destroying the activity while it counts must stop the count: after 1.3 s, more than one
        // step, the label still reads 00:01.
        AppHarness.lifecycle(activity).pause().stop().destroy();
        AppHarness.settle(1300);
        assertEquals("00:01", button.getText().toString());
    }

    /**
     * Set by a test before it registers this instance, and run at most once by onEvent.
     */
    private Runnable onThumbnail;

    /** Leaves or recreates the screen as soon as its strip has begun to load a new thumbnail. */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = -1)
    public void onEvent(ItemHolder holder) {
        if (onThumbnail != null)
            onThumbnail.run();
        // Nulled after it runs, so later ItemHolder posts do nothing; the tests wait for this null
        // as the sign that the action ran.
        onThumbnail = null;
    }

    @Test
    public void aThumbnailThatLoadsAfterItsScreenIsLeftOrRecreatedJoinsTheNextScreensStrip() throws Exception {
        Activity activity = AppHarness.connect();
        // onThumbnail is set before register() so the first ItemHolder already finds it.
        onThumbnail = () -> AppHarness.lifecycle(activity).pause().stop().destroy();
        EventBus.getDefault().register(this);
        AppHarness.press(AppHarness.captureButton(activity));
        assertTrue(AppHarness.until(() -> onThumbnail == null));
        AppHarness.settle(500);
        // The thumbnail finished while no screen was showing, and the newly launched screen must
        // still pick it up.
        Activity next = AppHarness.launch(LicensedMainActivity.class);
        assertTrue(AppHarness.until(() -> AppHarness.thumbnails(next) == 1));

        // A screen recreated while the picture loads, as on a rotation, shows it and keeps it.
        ActivityController<?> rotated = AppHarness.lifecycle(next);
        // recreate() replaces the activity inside the same controller, so from here on
        // rotated.get() is used instead of next.
        onThumbnail = rotated::recreate;
        AppHarness.press(AppHarness.captureButton(next));
        assertTrue(AppHarness.until(() -> onThumbnail == null));
        assertTrue(AppHarness.until(() -> AppHarness.thumbnails(rotated.get()) == 2));
        // Recreating again with nothing loading must keep both thumbnails.
        rotated.recreate();
        assertEquals(2, AppHarness.thumbnails(rotated.get()));
    }

    @Test
    public void withACaptureActionTheImageIsDownloadedAndShown() throws Exception {
        // Preferences are stored before connect() so the screen finds them when it starts.
        AppHarness.preference(Resources.Strings.PREF_CAPTURE_ACTIONS, "Auto Save");
        AppHarness.preference(Resources.Strings.PREF_FILENAME_OVERLAY, true);
        Activity activity = AppHarness.connect();
        AppHarness.press(AppHarness.captureButton(activity));
        assertTrue(AppHarness.until(() -> shownItem() != null && AppHarness.draw(activity) != null && AppHarness.text(activity, Resources.Id.textViewScaleFactor).endsWith("%")));
        assertEquals("DSC_0001.JPG", AppHarness.text(activity, Resources.Id.textViewFilename));
        assertEquals(View.VISIBLE, activity.findViewById(Resources.Id.textViewFilename).getVisibility());
        assertTrue(shownItem().hasImageFile());

        // A raw file shows the preview embedded in it, and the Data tab the settings it was taken with.
        AppHarness.setProperty(0x5004, 3);
        AppHarness.setProperty(0x500F, 800);
        AppHarness.press(AppHarness.captureButton(activity));
        assertTrue(AppHarness.until(() -> "DSC_0002.NEF".equals(AppHarness.text(activity, Resources.Id.textViewFilename))));
        // inJustDecodeBounds reads only the image size: decodeFile returns null and fills outWidth
        // without decoding the pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shownItem().cachedPath, size);
        assertEquals(1200, size.outWidth);
        assertTrue(AppHarness.until(() -> AppHarness.thumbnails(activity) == 2));
        ((ViewGroup) activity.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
        // List contains() needs a text equal to ISO800 as a whole, and it matches only texts
        // outside a dialog.
        assertTrue(AppHarness.until(() -> AppHarness.screenTexts(activity).contains("ISO800")));
        assertEquals("1/125 sec", AppHarness.text(activity, Resources.Id.textViewShutterSpeed));
        assertEquals("f/5.6", AppHarness.text(activity, Resources.Id.textViewAperture));
        assertEquals("1.1MP", AppHarness.text(activity, Resources.Id.textViewImageResolution));
    }

    @Test
    public void theDataTabReadsTheSettingsOfTheShotFromTheImage() throws Exception {
        AppHarness.preference(Resources.Strings.PREF_CAPTURE_ACTIONS, "Auto Save");
        Activity activity = AppHarness.connect();
        AppHarness.setProperty(0x500E, 3);
        AppHarness.setProperty(0x5010, -333);
        AppHarness.setProperty(0x500F, 400);
        AppHarness.press(AppHarness.captureButton(activity));
        assertTrue(AppHarness.until(() -> shownItem() != null));
        ((ViewGroup) activity.findViewById(android.R.id.tabs)).getChildAt(1).performClick();

        assertTrue(AppHarness.until(() -> AppHarness.screenTexts(activity).contains("ISO400")));
        assertEquals("1/125 sec", AppHarness.text(activity, Resources.Id.textViewShutterSpeed));
        assertEquals("f/5.6", AppHarness.text(activity, Resources.Id.textViewAperture));
        assertEquals("- 1/3 EV", AppHarness.text(activity, Resources.Id.textViewExposureCompensation));
        assertEquals("1.1MP", AppHarness.text(activity, Resources.Id.textViewImageResolution));
        ImageView metering = (ImageView) activity.findViewById(Resources.Id.imageViewMeteringMode);
        // getCreatedFromResId gives the resource the drawable came from and getResourceEntryName
        // gives its name, so the check names the metering icon that was chosen.
        assertEquals("metering_mode_multi_segment", activity.getResources().getResourceEntryName(shadowOf(metering.getDrawable()).getCreatedFromResId()));
        ImageView histogram = (ImageView) activity.findViewById(Resources.Id.ImageViewHistogram);
        // The cast fails unless the histogram view shows a bitmap; a width above 0 shows one was
        // built.
        assertTrue(((BitmapDrawable) histogram.getDrawable()).getBitmap().getWidth() > 0);
    }

    @Test
    public void deleteRemovesTheShownImageFromTheCameraAndTheScreen() throws Exception {
        AppHarness.preference(Resources.Strings.PREF_CAPTURE_ACTIONS, "Auto Save");
        Activity activity = AppHarness.connect();
        AppHarness.press(AppHarness.captureButton(activity));
        assertTrue(AppHarness.until(() -> shownItem() != null && AppHarness.thumbnails(activity) == 1));
        // The extra settle gives the options menu time to update before its Delete item is
        // checked.
        AppHarness.settle(300);
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(Resources.Id.menuItemDelete).isVisible());

        shadowOf(activity).clickMenuItem(Resources.Id.menuItemDelete);
        assertTrue(AppHarness.until(() -> AppHarness.thumbnails(activity) == 0));
        // getObjectHandles reads the camera side, so a length of 0 proves the picture left the
        // camera and not only the strip.
        assertEquals(0, CameraCommands.getObjectHandles().length);
        assertTrue(AppHarness.until(() -> "Deleted Image".equals(ShadowToast.getTextOfLatestToast())));
        // After a delete the filename label is set to an empty string and the Delete item is
        // hidden.
        assertEquals("", AppHarness.text(activity, Resources.Id.textViewFilename));
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(Resources.Id.menuItemDelete).isVisible());
    }

    @Test
    public void theGridLiesOverTheLiveImage() throws Exception {
        AppHarness.preference(Resources.Strings.PREF_NUM_GRIDLINES, "3x3");
        AppHarness.preference(Resources.Strings.PREF_GRIDLINES_COLOR, "Red");
        Activity activity = AppHarness.connect();
        ImageView liveImage = (ImageView) activity.findViewById(Resources.Id.imageViewLiveView);
        Bitmap frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        liveImage.setImageBitmap(frame);
        // The grid is drawn by the live image's parent, so drawing that parent shows the lines
        // over the frame.
        View grid = (View) liveImage.getParent();
        // Measured and laid out by hand at exactly 300 by 300, so the drawing does not depend on
        // the window's size.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 300);
        Bitmap drawn = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(drawn));

        // With a 3x3 grid on 300 pixels, one vertical line falls at x = 100, so (100, 50) is red,
        // while (50, 50) lies inside the first cell and shows the blue frame.
        assertEquals(Color.RED, drawn.getPixel(100, 50));
        assertEquals(Color.BLUE, drawn.getPixel(50, 50));
    }
}
