/*
 * Connects through AppHarness and reads each property button's container to compare its property's
 * name and value with what the camera reported. One test checks the default maker and the tab
 * strip. Another repeats the still-photo checks after switching the maker setting. A third posts
 * live-view and movie events and follows which buttons show and hide. After each event post the
 * tests first wait until a button turns visible, then settle before reading its value.
 */
package com.jalvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TabWidget;

import com.jalvebex.event.LiveViewEvent;
import com.jalvebex.event.MovieEvent;
import com.jalvebex.gui.PropertyButtonContainer;
import com.jalvebex.ptp.Resources;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each camera property reaches, through the event its subscribers listen to, its own button. */
@RunWith(RobolectricTestRunner.class)
public class PropertyButtonsTest {

    @After
    public void tearDown() throws Exception {
        AppHarness.reset();
    }

    /**
     * Package-visible so SetPropertyTest can reuse it. It joins name and value with one space, so
     * "Shutter Speed" and "1/125" give "Shutter Speed 1/125". The id must belong to a
     * PropertyButtonContainer or the cast throws.
     */
    static String shown(Activity activity, int button) {
        PropertyButtonContainer container = (PropertyButtonContainer) activity.findViewById(button);
        return container.getProperty().getName() + " " + container.getProperty().getStringValue();
    }

    /**
     * Looks only at the view's own flag, so a button inside a hidden parent still counts as
     * visible.
     */
    private static boolean visible(Activity activity, int button) {
        return activity.findViewById(button).getVisibility() == View.VISIBLE;
    }

    /** Both makers' cameras start with the same settings, under their own codes. */
    private static void assertStillButtons(Activity activity) {
        assertEquals("Exposure Mode Manual", shown(activity, Resources.Id.buttonAutoExposureMode));
        assertEquals("Shutter Speed 1/125", shown(activity, Resources.Id.buttonShutterSpeed));
        assertEquals("Aperture f/5.6", shown(activity, Resources.Id.buttonAperture));
        assertEquals("ISO 100", shown(activity, Resources.Id.buttonISO));
        assertEquals("Metering Mode Multi Pattern", shown(activity, Resources.Id.buttonMeteringMode));
        assertEquals("White Balance Auto", shown(activity, Resources.Id.buttonWhiteBalance));
        assertEquals("Drive Mode Single", shown(activity, Resources.Id.buttonDriveMode));
        assertEquals("Image Format Large Fine JPEG", shown(activity, Resources.Id.buttonImageFormat));
        assertEquals("Focus Mode AF-S", shown(activity, Resources.Id.buttonFocusMode));
    }

    @Test
    public void eachButtonShowsThePropertyItIsFor() throws Exception {
        Activity activity = AppHarness.connect();

        assertStillButtons(activity);
        assertEquals("Live View Focus Mode AF-S", shown(activity, Resources.Id.buttonLiveViewFocusMode));

        // Camera, Data, Focus, Timer and HDR, and Tripod for the head that answers; no rail.
        TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
        assertEquals(7, tabs.getChildCount());
        // Indexes 0 to 5 are the six named tabs; index 6 stays GONE.
        for (int i = 0; i < 6; i++)
            assertEquals(View.VISIBLE, tabs.getChildAt(i).getVisibility());
        assertEquals(View.GONE, tabs.getChildAt(6).getVisibility());
    }

    @Test
    public void aCanonCameraFillsTheButtonsFromItsOwnCodes() throws Exception {
        // The maker is set before connect, so the connection that follows already sees it.
        AppHarness.setBox("PTPSTUB_MAKER", "canon");
        Activity activity = AppHarness.connect();

        assertStillButtons(activity);
        // The focus mode of this brand is set on the lens, so its button stays disabled.
        assertEquals(false, activity.findViewById(Resources.Id.buttonFocusMode).findViewById(Resources.Id.propertyButton).isEnabled());

        // The first argument turns movie mode on; the same event with false turns it off in the
        // last test.
        EventBus.getDefault().post(new MovieEvent(true, true, false));
        assertTrue(AppHarness.until(() -> visible(activity, Resources.Id.buttonMovieFocusMode)));
        // Visibility can come before the value, so the test waits a little more before reading the
        // button.
        AppHarness.settle(300);
        assertEquals("Movie Focus Mode AF-F", shown(activity, Resources.Id.buttonMovieFocusMode));
        // Unlike in the last test, the still ISO button stays visible in movie mode for this
        // maker.
        assertTrue(visible(activity, Resources.Id.buttonISO));
    }

    @Test
    public void liveViewAndMovieModeSwapInTheirOwnButtons() throws Exception {
        Activity activity = AppHarness.connect();

        // Live view brings in its own drive and focus buttons and hides the still ones.
        EventBus.getDefault().post(new LiveViewEvent(true, true));
        assertTrue(AppHarness.until(() -> visible(activity, Resources.Id.buttonLiveViewDriveMode)));
        AppHarness.settle(300);
        assertEquals("Live View Drive Mode Single", shown(activity, Resources.Id.buttonLiveViewDriveMode));
        assertTrue(visible(activity, Resources.Id.buttonLiveViewFocusMode));
        assertTrue(!visible(activity, Resources.Id.buttonDriveMode) && !visible(activity, Resources.Id.buttonFocusMode));

        // In manual exposure the movie takes its own shutter speed, aperture and ISO.
        EventBus.getDefault().post(new MovieEvent(true, true, false));
        assertTrue(AppHarness.until(() -> visible(activity, Resources.Id.buttonMovieISO)));
        AppHarness.settle(300);
        assertEquals("Movie Shutter Speed 1/60", shown(activity, Resources.Id.buttonMovieShutterSpeed));
        assertEquals("Movie Aperture f/8", shown(activity, Resources.Id.buttonMovieAperture));
        assertEquals("Movie ISO 400", shown(activity, Resources.Id.buttonMovieISO));
        assertTrue(!visible(activity, Resources.Id.buttonShutterSpeed) && !visible(activity, Resources.Id.buttonISO));

        EventBus.getDefault().post(new MovieEvent(false, true, false));
        // Leaving movie mode brings the still buttons back and hides the movie ones.
        assertTrue(AppHarness.until(() -> visible(activity, Resources.Id.buttonISO)));
        assertTrue(!visible(activity, Resources.Id.buttonMovieISO) && !visible(activity, Resources.Id.buttonMovieAperture));
    }
}
