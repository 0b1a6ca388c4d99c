package com.jalvebex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jalvebex.gui.PropertyButtonContainer;
import com.jalvebex.ptp.Resources;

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

    private static String shown(Activity activity, int button) {
        PropertyButtonContainer container = (PropertyButtonContainer) activity.findViewById(button);
        return container.getProperty().getName() + " " + container.getProperty().getStringValue();
    }

    @Test
    public void eachButtonShowsThePropertyItIsFor() throws Exception {
        Activity activity = AppHarness.launch(LicensedMainActivity.class);
        AppHarness.awaitState(ConnectionState.CONNECTED);
        AppHarness.settle(500);

        assertEquals("Exposure Mode Manual", shown(activity, Resources.Id.buttonAutoExposureMode));
        assertEquals("Shutter Speed 1/125", shown(activity, Resources.Id.buttonShutterSpeed));
        assertEquals("Aperture f/5.6", shown(activity, Resources.Id.buttonAperture));
        assertEquals("ISO 100", shown(activity, Resources.Id.buttonISO));
        assertEquals("Metering Mode Multi Pattern", shown(activity, Resources.Id.buttonMeteringMode));
        assertEquals("White Balance Auto", shown(activity, Resources.Id.buttonWhiteBalance));
        assertEquals("Drive Mode Single", shown(activity, Resources.Id.buttonDriveMode));
        assertEquals("Image Format Large Fine JPEG", shown(activity, Resources.Id.buttonImageFormat));
        assertEquals("Focus Mode AF-S", shown(activity, Resources.Id.buttonFocusMode));
        assertEquals("Live View Focus Mode AF-S", shown(activity, Resources.Id.buttonLiveViewFocusMode));
    }
}
