/*
 * Robolectric tests of how the launcher activity reaches the box and camera, or fails to, judged
 * by the ConnectionState values that arrive on the default EventBus, by which fragment is visible
 * and by the texts on screen. Tests that count states register the test instance on the bus, so
 * onEvent appends each ConnectionHolder's state to the shared posted list, which countOf and
 * contains then read. Most tests launch LicensedMainActivity so that the licence checks pass. One
 * test launches plain MainActivity so that the app's own refusal can be reached.
 */
package com.jalvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.jalvebex.app.CameraEventHandler;
import com.jalvebex.app.MainActivity;
import com.jalvebex.controller.JalveBexController;
import com.jalvebex.event.ConnectionHolder;
import com.jalvebex.gui.fragments.ConnectedFragment;
import com.jalvebex.gui.fragments.ConnectingFragment;
import com.jalvebex.gui.fragments.RegistrationFragment;
import com.jalvebex.ptp.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /**
     * Collections.frequency iterates the list, and the synchronized wrapper does not guard
     * iteration, so countOf locks the list itself.
     */
    private final List<ConnectionState> posted = Collections.synchronizedList(new ArrayList<ConnectionState>());

    /**
     * With the default thread mode this runs on whichever thread posts the holder, so it can
     * overlap the test thread's reads. Only tests that register this instance fill the list.
     */
    @Subscribe
    public void onEvent(ConnectionHolder holder) {
        posted.add(holder.getConnection());
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.reset();
    }

    /**
     * Throws NullPointerException when no fragment with the tag was added, so a missing fragment
     * fails the test instead of reading as hidden.
     */
    private static boolean shows(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).isVisible();
    }

    @Test
    public void startCreatesTheControllerWhichKeepsPollingForTheBox() throws Exception {
        // With this box setting the poller is expected never to get past CONNECTING. The last line
        // of the test clears the setting again.
        AppHarness.setBox("PTPSTUB_ADDRESS", "127.0.0.2");
        // Registered before launch, so the first CONNECTING posted during startup is counted.
        EventBus.getDefault().register(this);
        FragmentActivity activity = AppHarness.launch(LicensedMainActivity.class);
        // LicensedMainActivity's getJalveBexClient returns a LicensedController, so this checks
        // that the instance the activity made is the one getInstance reports.
        assertTrue(JalveBexController.getInstance() instanceof CameraEventHandler);

        AppHarness.awaitState(ConnectionState.CONNECTING);
        AppHarness.settle(6000);
        // Two or more CONNECTING events mean polling went on after the first try. The list is the
        // failure message, so a failure shows the full sequence seen.
        assertTrue(posted.toString(), countOf(ConnectionState.CONNECTING) >= 2);
        assertTrue(shows(activity, ConnectingFragment.TAG));
        assertTrue(AppHarness.screenTexts(activity).contains("[dialog] Please wait..."));
        AppHarness.setBox("PTPSTUB_ADDRESS", null);
    }

    @Test
    public void connectingBehindTheChecksShowsTheCameraAndItsStatus() throws Exception {
        FragmentActivity activity = AppHarness.launch(LicensedMainActivity.class);
        // With default box settings the licensed controller gets all the way to CONNECTED.
        AppHarness.awaitState(ConnectionState.CONNECTED);

        assertEquals(ConnectionState.CONNECTED, JalveBexController.getInstance().getState());
        assertTrue(shows(activity, ConnectedFragment.TAG));
        assertFalse(shows(activity, ConnectingFragment.TAG));
        // The action bar carries the camera's model, shot count and battery level, here the values
        // expected from the box with its default settings.
        assertEquals("D750", activity.getActionBar().getTitle());
        assertEquals("Shots:999", activity.getActionBar().getSubtitle());
        ImageView icon = (ImageView) activity.getWindow().getDecorView().findViewById(android.R.id.home);
        assertEquals(Resources.Drawable.batteryindicator_75, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** The launcher activity whose controller cannot be made. */
    public static class ControllerlessActivity extends MainActivity {
        @Override
        public JalveBexController getJalveBexClient() {
            throw new IllegalStateException("no controller");
        }
    }

    @Test
    public void aControllerThatCannotBeMadeLeavesOnlyExit() throws Exception {
        Activity activity = AppHarness.launch(ControllerlessActivity.class);
        // No state is awaited here, so a fixed settle gives the startup error dialog time to
        // appear.
        AppHarness.settle(300);
        assertTrue(AppHarness.screenTexts(activity).contains("[dialog] Could not start JalveBex"));
        // A null instance shows that no controller was kept after the failure.
        assertNull(JalveBexController.getInstance());
    }

    @Test
    public void theStoredLicenceCheckRefusesALicenceTheServerDidNotSign() throws Exception {
        // A stored licence entry of two parts joined by a semicolon, written before launch so that
        // the startup check finds it. commit writes synchronously.
        Set<String> licences = new TreeSet<String>();
        licences.add("SkJYMTIzNDU2Nw==;c2lnbmF0dXJl");
        RuntimeEnvironment.getApplication().getSharedPreferences("com.jalvebex.app", Context.MODE_PRIVATE)
                .edit().putStringSet("licenses_", licences).commit();
        EventBus.getDefault().register(this);
        // Plain MainActivity, so the app's own licence checks run instead of LicensedController's
        // yes answers.
        FragmentActivity activity = AppHarness.launch(MainActivity.class);
        // Polls up to 100 times at 50 ms each, about five seconds, and stops as soon as
        // INVALID_REGISTRATION is seen.
        for (int i = 0; i < 100 && !posted.contains(ConnectionState.INVALID_REGISTRATION); i++)
            AppHarness.settle(50);

        assertTrue(posted.toString(), posted.contains(ConnectionState.INVALID_REGISTRATION));
        assertFalse(posted.contains(ConnectionState.CONNECTED));
        assertTrue(shows(activity, RegistrationFragment.TAG));
    }

    @Test
    public void aBoxWithoutACameraKeepsPollingAndSaysSo() throws Exception {
        AppHarness.setBox("PTPSTUB_CAMERA", "0");
        EventBus.getDefault().register(this);
        Activity activity = AppHarness.launch(LicensedMainActivity.class);
        AppHarness.awaitState(ConnectionState.CAMERA_DISCONNECTED);
        AppHarness.settle(6000);

        // Two or more CAMERA_DISCONNECTED events show that polling continues while no camera is
        // present.
        assertTrue(posted.toString(), countOf(ConnectionState.CAMERA_DISCONNECTED) >= 2);
        assertTrue(AppHarness.screenTexts(activity).contains("[dialog] Camera Disconnected. Connect camera."));
    }

    @Test
    public void anUnsupportedCameraStopsPollingAndSaysSo() throws Exception {
        AppHarness.setBox("PTPSTUB_CAMERA", "unsupported");
        EventBus.getDefault().register(this);
        Activity activity = AppHarness.launch(LicensedMainActivity.class);
        AppHarness.awaitState(ConnectionState.CAMERA_UNSUPPORTED);
        AppHarness.settle(6000);

        // Exactly one CAMERA_UNSUPPORTED after 6000 ms shows that polling stopped once the camera
        // was judged unsupported. The camera-less case above keeps posting.
        assertEquals(1, countOf(ConnectionState.CAMERA_UNSUPPORTED));
        assertTrue(AppHarness.screenTexts(activity).contains("[dialog] Camera Unsupported!"));
    }

    private int countOf(ConnectionState state) {
        synchronized (posted) {
            return Collections.frequency(posted, state);
        }
    }
}
