/*
 * A Robolectric test of leaving the app. It connects through LicensedMainActivity and takes a raw
 * shot, so a preview file exists. It then confirms the Exit? dialog and checks four results: the
 * process asked to exit with status 0, the session's poll timer and event reader thread are gone,
 * the controller singleton is cleared, and only the preview file was deleted. A SecurityManager
 * installed just before back is pressed records the exit status and throws. tearDown removes that
 * manager so it traps nothing else.
 */
package com.jalvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.jalvebex.controller.CommsManagerBase;
import com.jalvebex.controller.JalveBexController;
import com.jalvebex.event.ItemEvent;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.CameraImage;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Back, then confirming, ends the app; the host's System.exit is trapped here. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    /**
     * Set by the trapping SecurityManager. It stays null if no exit was requested.
     */
    private Integer exitStatus;

    @After
    public void tearDown() throws Exception {
        // Cleared before the harness reset, so the reset and later tests run without the trap.
        System.setSecurityManager(null);
        AppHarness.reset();
    }

    /**
     * Reads a private field by reflection. owner is null for a static field, as with
     * JalveBexController's session.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    @SuppressWarnings("removal")
    public void confirmingExitStopsPollingAndTheReadersAndEndsTheProcess() throws Exception {
        AppHarness.preference(Resources.Strings.PREF_CAPTURE_ACTIONS, "Auto Save");
        FragmentActivity activity = AppHarness.launch(LicensedMainActivity.class);
        AppHarness.awaitState(ConnectionState.CONNECTED);
        // A raw shot's preview is extracted into a file of its own, which exit deletes.
        AppHarness.setProperty(0x5004, 3);
        AppHarness.press(AppHarness.captureButton(activity));
        // The capture posts a sticky ItemEvent, so it can still be read on the next line after
        // this wait.
        assertTrue(AppHarness.until(() -> EventBus.getDefault().getStickyEvent(ItemEvent.class) != null));
        CameraImage raw = EventBus.getDefault().getStickyEvent(ItemEvent.class).item;
        File preview = new File(raw.cachedPath);
        assertTrue(preview.exists());
        // The session and its reader thread are taken before exit, because exit is expected to
        // clear the references the test would otherwise read.
        CommsManagerBase session = (CommsManagerBase) field(null, JalveBexController.class, "session");
        Thread eventReader = (Thread) field(session, CommsManagerBase.class, "connectionThread");
        // Installed only after the connection and capture, so the setup runs without it. The empty
        // checkPermission allows every other check, including tearDown's call that removes this
        // manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exitStatus = status;
                // Throwing keeps System.exit from ending the test JVM.
                throw new SecurityException("exit trapped");
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });

        activity.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit?", shadowOf(confirm).getTitle());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Shutdown may finish on other threads, so 500 ms pass before the results are checked.
        AppHarness.settle(500);

        assertEquals(Integer.valueOf(0), exitStatus);
        assertNull(field(session, CommsManagerBase.class, "pollTimer"));
        assertFalse(eventReader.isAlive());
        assertNull(JalveBexController.getInstance());
        assertFalse(preview.exists());
        // The raw image's own file must survive exit; only the extracted preview is removed.
        assertTrue(raw.getImageFile().exists());
    }
}
