/*
 * Starts a LicenceServer once for the whole class and stops it at the end. Each test launches
 * MainActivity with no licence and waits for the UNREGISTERED state. One test checks which
 * fragment is visible. The others fill the registration form, press the register button and return
 * the message of the failure dialog, which must equal the server's refusal text.
 */
package com.jalvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.jalvebex.app.MainActivity;
import com.jalvebex.gui.fragments.ConnectingFragment;
import com.jalvebex.gui.fragments.RegistrationFragment;
import com.jalvebex.ptp.Resources;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private static LicenceServer licenceServer;

    @BeforeClass
    public static void startLicenceServer() throws Exception {
        licenceServer = LicenceServer.start();
    }

    @AfterClass
    public static void stopLicenceServer() {
        licenceServer.stop();
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.reset();
    }

    @Test
    public void withNoLicenceTheAppAsksForRegistration() throws Exception {
        FragmentActivity activity = AppHarness.launch(MainActivity.class);
        AppHarness.awaitState(ConnectionState.UNREGISTERED);

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(RegistrationFragment.TAG).isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(ConnectingFragment.TAG).isHidden());
    }

    private static String register(String serial) throws Exception {
        FragmentActivity activity = AppHarness.launch(MainActivity.class);
        // Waits for the state in which the registration fragment is shown, as the first test
        // checks, before typing into its fields.
        AppHarness.awaitState(ConnectionState.UNREGISTERED);
        ((EditText) activity.findViewById(Resources.Id.editTextSerialNumber)).setText(serial);
        ((EditText) activity.findViewById(Resources.Id.editTextEmailAddress)).setText("owner@example.com");
        activity.findViewById(Resources.Id.buttonDoRegister).performClick();
        // A longer settle than elsewhere, giving the request to the licence server and its answer
        // time to arrive.
        AppHarness.settle(2000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Registration Failure", shadowOf(dialog).getTitle());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void theLicenceServersRefusalIsShownAsARegistrationFailure() throws Exception {
        assertEquals(LicenceServer.REFUSAL, register("jbx1234567"));
    }

    @Test
    public void anEmptySerialIsSentAndRefusedTheSameWay() throws Exception {
        assertEquals(LicenceServer.REFUSAL, register(""));
    }
}
