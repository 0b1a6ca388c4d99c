/*
 * Connects through AppHarness and sets camera values the way a user would. Tapping a property
 * button opens the options grid, and picking a label there writes the value; some picks open a
 * follow-up grid or dialog before the write. The exposure compensation panel is stepped with its
 * buttons and either sent or cancelled, and a refused write must surface as an error dialog.
 * Camera values are read back through PropertyUtil.createProperty, and the panel's state through
 * private fields of ExposureCompensationView.
 */
package com.jalvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalvebex.event.StatusEvent;
import com.jalvebex.gui.ChoiceAdapter;
import com.jalvebex.gui.ExposureCompensationView;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.PropertyUtil;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The property picker and the exposure compensation panel set values on the camera. */
@RunWith(RobolectricTestRunner.class)
public class SetPropertyTest {

    @After
    public void tearDown() throws Exception {
        AppHarness.reset();
    }

    /**
     * Clicks the button inside the container; the container itself is never clicked.
     */
    private static void tap(Activity activity, int button) {
        activity.findViewById(button).findViewById(Resources.Id.propertyButton).performClick();
    }

    private static boolean optionsShown(Activity activity) {
        return activity.findViewById(Resources.Id.linearLayoutPropertOptions).getVisibility() == View.VISIBLE;
    }

    private static String optionsTitle(Activity activity) {
        return ((TextView) activity.findViewById(Resources.Id.textViewPropertyTitle)).getText().toString();
    }

    /** Taps the value with this label in the options grid. */
    private static void pick(Activity activity, String label) {
        // Builds a fresh row view for every position whose value equals the label and clicks its
        // button, so nothing depends on the grid's layout. With no match nothing is clicked, and
        // the test fails at its next wait.
        GridView grid = (GridView) activity.findViewById(Resources.Id.gridViewPropertyOptions);
        ChoiceAdapter options = (ChoiceAdapter) grid.getAdapter();
        for (int i = 0; i < options.getCount(); i++)
            if (options.valueAt(i).equals(label))
                options.getView(i, null, grid).findViewById(Resources.Id.propertyButton).performClick();
    }

    private static void click(Activity activity, int button) {
        activity.findViewById(button).performClick();
    }

    @Test
    public void aValuePickedInTheGridIsSetOnTheCameraAndShown() throws Exception {
        Activity activity = AppHarness.connect();
        tap(activity, Resources.Id.buttonShutterSpeed);
        assertTrue(optionsShown(activity));
        assertEquals("Shutter Speed", optionsTitle(activity));

        pick(activity, "1/60");
        // Reuses the reader from PropertyButtonsTest to wait for the button to show the new value.
        assertTrue(AppHarness.until(() -> PropertyButtonsTest.shown(activity, Resources.Id.buttonShutterSpeed).equals("Shutter Speed 1/60")));
        assertFalse(optionsShown(activity));
        assertEquals("1/60", PropertyUtil.createProperty(0xD100).getStringValue());
    }

    @Test
    public void aJpegQualityGoesOnToTheImageSizeAndContinuousDriveToTheBurst() throws Exception {
        Activity activity = AppHarness.connect();
        tap(activity, Resources.Id.buttonImageFormat);
        pick(activity, "Large Normal JPEG");
        // A JPEG quality does not close the options; a second grid asks for the image size.
        assertTrue(optionsShown(activity));
        assertEquals("Image Size", optionsTitle(activity));
        pick(activity, "Small");
        // The size lands in its own property while the format button keeps the quality picked.
        assertTrue(AppHarness.until(() -> "Small".equals(PropertyUtil.createProperty(0x5003).getStringValue())
                && PropertyButtonsTest.shown(activity, Resources.Id.buttonImageFormat).equals("Image Format Large Normal JPEG")));
        assertFalse(optionsShown(activity));

        tap(activity, Resources.Id.buttonDriveMode);
        pick(activity, "Continuous");
        AppHarness.settle(300);
        AlertDialog burst = null;
        // Scans every dialog shown and keeps the last one still showing with this title. If none
        // matches, burst stays null and shadowOf fails.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && "Select shot burst number".equals(shadowOf((AlertDialog) dialog).getTitle().toString()))
                burst = (AlertDialog) dialog;
        // The picker offers every count up to the camera's maximum, the highest included.
        NumberPicker picker = (NumberPicker) shadowOf(burst).getView();
        assertEquals(20, picker.getMaxValue());
        picker.setValue(20);
        // Displayed values start at 1, so value 20 sits at index 19.
        assertEquals("20", picker.getDisplayedValues()[picker.getValue() - 1]);
        burst.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHarness.until(() -> PropertyUtil.createProperty(0x5018).getValue() == 20
                && PropertyButtonsTest.shown(activity, Resources.Id.buttonDriveMode).equals("Drive Mode Continuous")));
    }

    @Test
    public void thePanelStepsCompensationWithinTheLimitsAndSetSendsIt() throws Exception {
        Activity activity = AppHarness.connect();
        // Compensation works outside manual exposure.
        AppHarness.setProperty(0x500E, 3);
        // Drawing the scale leaves the limits the camera gave.
        AppHarness.draw(activity);
        AppHarness.draw(activity);
        assertEquals(-3f, field(activity, Resources.Id.buttonExposureComp, "minExposureComp"), 0f);

        click(activity, Resources.Id.buttonExposureComp);
        View panel = activity.findViewById(Resources.Id.linearLayoutExposureCompensation);
        View up = activity.findViewById(Resources.Id.buttonIncreaseExposureCompensation);
        View set = activity.findViewById(Resources.Id.buttonSetExposureCompensation);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(set.isEnabled());
        // With the minimum at -3 and steps of a third, nine steps from 0 reach +3, and the up
        // button then disables.
        for (int i = 0; i < 9; i++)
            up.performClick();
        assertFalse(up.isEnabled());
        assertEquals(3f, field(activity, Resources.Id.buttonExposureCompEdit, "exposureOffset"), 0.01f);
        // Ten steps down from +3 give 3 - 10/3 = -1/3.
        for (int i = 0; i < 10; i++)
            click(activity, Resources.Id.buttonDecreaseExposureCompensation);
        // One bracketing step, which shows up as 1 in the property read after the set.
        click(activity, Resources.Id.buttonIncreaseExposureBracketing);
        set.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // An offset of -1/3 is sent as -333, in thousandths.
        assertTrue(AppHarness.until(() -> PropertyUtil.createProperty(0x5010).getValue() == -333));
        assertTrue(AppHarness.until(() -> Math.abs(field(activity, Resources.Id.buttonExposureComp, "exposureOffset") + 1 / 3f) < 0.01f));
        assertEquals(1, PropertyUtil.createProperty(0xD0C1).getValue());

        // Cancel leaves the camera's value.
        click(activity, Resources.Id.buttonExposureComp);
        // One step up, then cancel: the panel closes and the camera value stays -333.
        up.performClick();
        click(activity, Resources.Id.buttonCancelExposureCompensation);
        AppHarness.settle(500);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(-333, PropertyUtil.createProperty(0x5010).getValue());
    }

    @Test
    public void aSetTheCameraRefusesShowsItsError() throws Exception {
        Activity activity = AppHarness.connect();
        // In manual exposure the camera marks compensation read-only.
        click(activity, Resources.Id.buttonExposureComp);
        click(activity, Resources.Id.buttonIncreaseExposureCompensation);
        click(activity, Resources.Id.buttonSetExposureCompensation);
        // The refusal reaches the screen as a dialog carrying the property name and the camera's
        // answer.
        assertTrue(AppHarness.until(() -> AppHarness.screenTexts(activity).contains("[dialog] Failed to set Exposure Compensation Access Denied")));
        assertEquals(0, PropertyUtil.createProperty(0x5010).getValue());
        // The sticky StatusEvent still carries the old value of 0.
        assertEquals(0f, ((StatusEvent) EventBus.getDefault().getStickyEvent(StatusEvent.class)).getProperty().getValue(), 0f);
    }

    /**
     * Reads a private float field from the view with this id, which must be an
     * ExposureCompensationView. A missing field becomes an AssertionError, so the test fails
     * rather than erroring.
     */
    private static float field(Activity activity, int view, String name) {
        try {
            Field field = ExposureCompensationView.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getFloat(activity.findViewById(view));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
