/*
 * Posts SettingEntry events on the default EventBus and checks what the launched activity shows
 * for each. The first three events differ only in severity, and each comes out as a long toast
 * with white text whose background colour the helper reads back. The fourth carries a title and a
 * true last argument, and it comes out as a dialog instead. Each post is followed by a short
 * settle before the latest toast or dialog is read.
 */
package com.jalvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.event.SettingEntry;
import com.jalvebex.gui.fragments.MessageHelper.Severity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages posted on the bus reach the user as coloured toasts or as dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @After
    public void tearDown() throws Exception {
        AppHarness.reset();
    }

    /**
     * Reads the newest toast's message view; the cast throws ClassCastException if its background
     * is not a plain ColorDrawable.
     */
    private static int toastColour() {
        TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        return ((ColorDrawable) text.getBackground()).getColor();
    }

    @Test
    public void aToastTakesTheColourOfItsSeverityAndAModalMessageIsADialog() throws Exception {
        Activity activity = AppHarness.launch(LicensedMainActivity.class);
        EventBus bus = EventBus.getDefault();

        bus.post(new SettingEntry("Image shared", null, Severity.INFO, false));
        AppHarness.settle(100);
        assertEquals("Image shared", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals(Color.BLUE, toastColour());
        bus.post(new SettingEntry("Failed to share watermark.", null, Severity.WARNING, false));
        AppHarness.settle(100);
        // Warnings use orange, the RGB triple 255, 165, 0, rather than a framework colour
        // constant.
        assertEquals(Color.rgb(255, 165, 0), toastColour());
        bus.post(new SettingEntry("Failed to share image.", null, Severity.ERROR, false));
        AppHarness.settle(100);
        assertEquals(Color.RED, toastColour());

        bus.post(new SettingEntry("Failed to connect to JalveBex-567", "Network", Severity.ERROR, true));
        AppHarness.settle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network", shadowOf(dialog).getTitle().toString());
        assertEquals("Failed to connect to JalveBex-567", shadowOf(dialog).getMessage().toString());
        // Pressing the positive button is enough to close the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.settle(100);
        assertTrue(!dialog.isShowing());
    }
}
