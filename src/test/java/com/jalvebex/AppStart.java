/*
 * Runs the app once from MainActivity rather than the LicensedMainActivity the other tests use.
 * LicenceServer is started before the launch and stopped only after AppHarness.reset(). The test
 * asserts nothing; it only prints what it observes.
 */
package com.jalvebex;

import android.app.Activity;

import com.jalvebex.app.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.LicenceServer;

/**
 * The start command (README): runs the launcher activity in Robolectric with the stand-ins, lets
 * the connection steps settle, prints the state reached and the texts on the screen, and saves a
 * screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        LicenceServer licenceServer = LicenceServer.start();
        Activity activity = AppHarness.launch(MainActivity.class);
        // The connection steps have settled when the state has not changed for three seconds.
        ConnectionState state = null;
        // quiet counts how long lastState has stayed equal to the previous sample and drops to 0
        // on any change. The loop ends after 3000 ms without change or after 30000 ms in total. If
        // no state is ever posted, null stays unchanged and the loop ends after about three
        // seconds with null.
        for (int quiet = 0, waited = 0; quiet < 3000 && waited < 30000; waited += 250) {
            AppHarness.settle(250);
            quiet = AppHarness.lastState() == state ? quiet + 250 : 0;
            state = AppHarness.lastState();
        }
        System.out.println("Connection state: " + AppHarness.lastState());
        // getActionBar() returns null when the activity has no action bar, so that line is printed
        // only when there is one.
        if (activity.getActionBar() != null)
            System.out.println("Action bar: " + activity.getActionBar().getTitle() + " / " + activity.getActionBar().getSubtitle());
        for (String text : AppHarness.screenTexts(activity))
            System.out.println("Screen: " + text);
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws.
        File screenshot = new File("target/start-screen.png");
        AppHarness.screenshot(activity, screenshot);
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
        AppHarness.reset();
        licenceServer.stop();
    }
}
