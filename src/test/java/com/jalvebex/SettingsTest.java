/*
 * Drives the app through AppHarness with a connected box and checks what each capture action does
 * with a new picture, the Dropbox sign-in and upload path, how the settings screen shows and
 * stores values, sharing and client mode, and the user manual pager. The settings screen is opened
 * as the menu opens it, through settings(). Its preferences are looked up by key with find() and
 * changed with pick(), which goes through each preference's change listener. Pictures are followed
 * through the sticky ItemEvent on the default EventBus.
 */
package com.jalvebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dropbox.core.android.AuthActivity;
import com.jalvebex.bridge.SharingControl;
import com.jalvebex.event.ItemEvent;
import com.jalvebex.event.ItemListConfig;
import com.jalvebex.gui.ImagePagerActivity;
import com.jalvebex.gui.PrefsActivity;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.CameraImage;
import com.jalvebex.util.Preferences;

import java.nio.file.Files;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.DropboxServer;
import stubs.PrinterServer;

/** What happens after a capture, and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Each server is started only by the test that needs it and stays null in the others, so
     * tearDown stops only what was started.
     */
    private PrinterServer printer;
    private DropboxServer dropbox;

    @After
    public void tearDown() throws Exception {
        AppHarness.reset();
        if (printer != null)
            printer.stop();
        if (dropbox != null)
            dropbox.stop();
        // Clears the sign-in answer that the Dropbox test sets, so no later test finds a stale
        // result.
        AuthActivity.result = null;
    }

    /**
     * True only when the latest ItemEvent, which EventBus keeps as a sticky event, names this
     * file; false before any picture has been posted.
     */
    private static boolean shown(String name) {
        ItemEvent item = EventBus.getDefault().getStickyEvent(ItemEvent.class);
        return item != null && name.equals(item.item.getFileName());
    }

    /** The settings screen as the menu opens it. */
    private static ActivityController<PrefsActivity> settings(Activity main) throws Exception {
        // Goes the way a user does: the menu item starts an intent, which is checked to target
        // PrefsActivity and then used to build and set up that activity; the 200 ms settle comes
        // before callers look up preferences.
        shadowOf(main).clickMenuItem(Resources.Id.menuItemSettings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrefsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PrefsActivity> controller = Robolectric.buildActivity(PrefsActivity.class, intent).setup();
        AppHarness.settle(200);
        return controller;
    }

    private static Preference find(ActivityController<PrefsActivity> settings, int key) {
        // The preference fragment sits in the prefslayout container. Keys are string resource ids
        // resolved with the settings activity's getString, and an absent key yields null, as
        // PRE_CAT_STACKSHOT does below.
        PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(Resources.Id.prefslayout);
        return fragment.findPreference(settings.get().getString(key));
    }

    /** Picks a value as the preference's dialog does. */
    private static void pick(Preference preference, String value) {
        // The value is stored only when the screen's change listener accepts it, the order a
        // preference dialog follows. The preference must have a listener and must be a
        // ListPreference or an EditTextPreference; any other type fails the cast.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            if (preference instanceof ListPreference)
                ((ListPreference) preference).setValue(value);
            else
                ((EditTextPreference) preference).setText(value);
        }
    }

    @Test
    public void eachCaptureActionActsOnTheNewPicture() throws Exception {
        // DNP Print sends to this printer server, which the third capture checks.
        printer = PrinterServer.start();
        Activity main = AppHarness.connect();
        AppHarness.preference(Resources.Strings.PREF_CAPTURE_ACTIONS, "Auto Save");
        // With Auto Save the first capture is saved to storage as DSC_0001.JPG; each press numbers
        // the next picture one up.
        AppHarness.press(AppHarness.captureButton(main));
        assertTrue(AppHarness.until(() -> AppHarness.savedPicture("DSC_0001.JPG").exists()));

        AppHarness.preference(Resources.Strings.PREF_CAPTURE_ACTIONS, "FTP");
        AppHarness.preference(Resources.Strings.PREF_FTP_SERVER, "ftp.example.org");
        AppHarness.preference(Resources.Strings.PREF_FTP_ACCOUNT, "jb");
        AppHarness.preference(Resources.Strings.PREF_FTP_PASSWORD, "secret");
        AppHarness.preference(Resources.Strings.PREF_FTP_SUBDIRECTORY, "shots");
        AppHarness.press(AppHarness.captureButton(main));
        assertTrue(AppHarness.until(() -> shown("DSC_0002.JPG")));
        // The FTP action starts another app after the picture is shown, so a short settle comes
        // before the started intent is read.
        AppHarness.settle(300);
        Intent ftp = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, ftp.getAction());
        assertEquals("ftp://ftp.example.org", ftp.getDataString());
        assertEquals("jb", ftp.getStringExtra("ftp_username"));
        assertEquals("secret", ftp.getStringExtra("ftp_password"));
        // The subdirectory setting shots is sent with a leading slash, as /shots.
        assertEquals("/shots", ftp.getStringExtra("remote_folder"));
        assertTrue(ftp.getStringExtra("local_file1").endsWith("DSC_0002.JPG"));

        AppHarness.preference(Resources.Strings.PREF_CAPTURE_ACTIONS, "DNP Print");
        AppHarness.press(AppHarness.captureButton(main));
        assertTrue(AppHarness.until(() -> printer.received().containsKey("DSC_0003.JPG")));

        AppHarness.preference(Resources.Strings.PREF_CAPTURE_ACTIONS, "None");
        AppHarness.press(AppHarness.captureButton(main));
        // Nothing should happen here, so there is no condition to wait for and a fixed 1.5 s pause
        // is taken instead.
        AppHarness.settle(1500);
        assertFalse(shown("DSC_0004.JPG"));
        assertFalse(AppHarness.savedPicture("DSC_0004.JPG").exists());
        // Holds only when the printer received exactly one file, the DNP Print picture, so the
        // None capture printed nothing.
        assertEquals(3, printer.received().size() + 2);
    }

    @Test
    public void dropboxSignsInUploadsEveryPictureAndSignsOut() throws Exception {
        dropbox = DropboxServer.start();
        Activity main = AppHarness.connect();
        ActivityController<PrefsActivity> settings = settings(main);
        Preference account = find(settings, Resources.Strings.PREF_DROPBOX_SETTINGS);
        // With no stored token the account preference offers Log In.
        assertEquals("Log In", account.getSummary());
        // Tapping asks the Dropbox sign-in service, which the test answers as it would.
        ((TwoStatePreference) account).performClick(null);
        assertEquals(AuthActivity.class.getName(), shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
        AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
                .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, "token-1").putExtra(AuthActivity.EXTRA_UID, "7");
        // The settings screen takes the sign-in result on resume, so pausing and resuming delivers
        // it. The token stored is the access secret token-1, not the access token extra.
        settings.pause().resume();
        assertEquals("token-1", Preferences.getDropboxToken(main));
        settings.pause().stop().destroy();

        AppHarness.preference(Resources.Strings.PREF_CAPTURE_ACTIONS, "Dropbox");
        AppHarness.press(AppHarness.captureButton(main));
        // Uploads land at the account root under the picture's file name.
        assertTrue(AppHarness.until(() -> dropbox.file("/DSC_0001.JPG") != null));
        CameraImage first = EventBus.getDefault().getStickyEvent(ItemEvent.class).item;
        // The sticky ItemEvent's item is the picture just taken, and its file on disk and the
        // server's copy must match byte for byte.
        assertArrayEquals(Files.readAllBytes(first.getImageFile().toPath()), dropbox.file("/DSC_0001.JPG"));
        // A lost reply is sent again from where the server's copy ends.
        dropbox.loseNextAppendReply();
        AppHarness.press(AppHarness.captureButton(main));
        assertTrue(AppHarness.until(() -> dropbox.file("/DSC_0002.JPG") != null));
        CameraImage second = EventBus.getDefault().getStickyEvent(ItemEvent.class).item;
        // Equal bytes after the lost reply show that the resent append neither repeated nor
        // skipped any part of the file.
        assertArrayEquals(Files.readAllBytes(second.getImageFile().toPath()), dropbox.file("/DSC_0002.JPG"));

        settings = settings(main);
        account = find(settings, Resources.Strings.PREF_DROPBOX_SETTINGS);
        // Opened again with a token stored, the same preference offers Log Out, and clicking it
        // clears the token once the screen resumes.
        assertEquals("Log Out", account.getSummary());
        ((TwoStatePreference) account).performClick(null);
        settings.pause().resume();
        assertNull(Preferences.getDropboxToken(main));
    }

    @Test
    public void theSettingsShowTheirValuesAndTheImageViewsFollowThem() throws Exception {
        Activity main = AppHarness.connect();
        AppHarness.preference(Resources.Strings.PREF_CAPTURE_ACTIONS, "Auto Save");
        AppHarness.preference(Resources.Strings.PREF_FTP_PASSWORD, "secret");
        AppHarness.press(AppHarness.captureButton(main));
        assertTrue(AppHarness.until(() -> shown("DSC_0001.JPG")));
        ActivityController<PrefsActivity> settings = settings(main);
        // Values stored before the screen opens appear as summaries, and unset ones show their
        // defaults, here Mid-Point, White and NONE.
        assertEquals("Auto Save", find(settings, Resources.Strings.PREF_CAPTURE_ACTIONS).getSummary());
        assertEquals("Mid-Point", find(settings, Resources.Strings.PREF_HDR_START_VALUE).getSummary());
        assertEquals("White", find(settings, Resources.Strings.PREF_GRIDLINES_COLOR).getSummary());
        assertEquals("NONE", find(settings, Resources.Strings.PREF_WATERMARK_TEXT).getSummary());
        assertEquals("Version 1.0.9", find(settings, Resources.Strings.PREF_VERSION_NUMBER).getTitle());
        assertTrue(find(settings, Resources.Strings.PREF_CONNECTION_MODE) != null);
        // The StackShot category is absent here; in the manual test, where the box is set for
        // StackShot, its preferences are present.
        assertNull(find(settings, Resources.Strings.PRE_CAT_STACKSHOT));

        // The delay is kept as the number it shows.
        pick(find(settings, Resources.Strings.PREF_ADDITIONAL_DELAY_VALUE), "1.50");
        AppHarness.settle(100);
        // 1.50 is parsed and written back as 1.5, which is both the summary and the stored string,
        // and it is read as 1.5 × 1000 = 1500 ms.
        assertEquals("1.5", find(settings, Resources.Strings.PREF_ADDITIONAL_DELAY_VALUE).getSummary());
        assertEquals(1500, Preferences.getAdditionalDelayMs(main));
        assertEquals("1.5", PreferenceManager.getDefaultSharedPreferences(main).getString(main.getString(Resources.Strings.PREF_ADDITIONAL_DELAY_VALUE), null));

        // Highlights is the setting that later gives the bracketing spinner its count 2 at
        // position 1.
        pick(find(settings, Resources.Strings.PREF_HDR_START_VALUE), "Highlights");
        pick(find(settings, Resources.Strings.PREF_FTP_SERVER), "ftp.example.org");
        assertEquals("ftp.example.org", find(settings, Resources.Strings.PREF_FTP_SERVER).getSummary());
        // The password is kept and never shown.
        assertNull(find(settings, Resources.Strings.PREF_FTP_PASSWORD).getSummary());
        pick(find(settings, Resources.Strings.PREF_FTP_PASSWORD), "secret2");
        assertNull(find(settings, Resources.Strings.PREF_FTP_PASSWORD).getSummary());
        // The new password is stored even though its summary stays null.
        assertEquals("secret2", PreferenceManager.getDefaultSharedPreferences(main).getString(main.getString(Resources.Strings.PREF_FTP_PASSWORD), null));

        // The camera screen's views take up the grid, its colour and the file name at once.
        TwoStatePreference overlay = (TwoStatePreference) find(settings, Resources.Strings.PREF_FILENAME_OVERLAY);
        // The file name overlay, a 3x3 grid and red lines are set here. They are checked on the
        // main screen only after the settings screen is destroyed and the main screen has settled.
        overlay.performClick(null);
        pick(find(settings, Resources.Strings.PREF_NUM_GRIDLINES), "3x3");
        pick(find(settings, Resources.Strings.PREF_GRIDLINES_COLOR), "Red");
        assertEquals("3x3", find(settings, Resources.Strings.PREF_NUM_GRIDLINES).getSummary());
        settings.pause().stop().destroy();
        AppHarness.settle(300);
        assertEquals(View.VISIBLE, main.findViewById(Resources.Id.textViewFilename).getVisibility());
        View preview = main.findViewById(Resources.Id.crImageViewPreview);
        android.graphics.Bitmap drawn = AppHarness.draw(main);
        int[] at = new int[2];
        preview.getLocationInWindow(at);
        // Counts pixels with red above 200 and green below 60 along one row just below the
        // preview's middle, in window coordinates from getLocationInWindow. A count of 2 to 11
        // means thin red lines cross the row, rather than no red or a whole red row.
        int redLines = 0;
        for (int x = 0; x < preview.getWidth(); x++) {
            int c = drawn.getPixel(at[0] + x, at[1] + preview.getHeight() / 2 + 1);
            if (android.graphics.Color.red(c) > 200 && android.graphics.Color.green(c) < 60)
                redLines++;
        }
        assertTrue(String.valueOf(redLines), redLines >= 2 && redLines < 12);

        // Bracketing from the highlights takes every count, not only the odd ones.
        AppHarness.tab(main, 4);
        assertEquals("2", ((android.widget.Spinner) main.findViewById(Resources.Id.spinnerHDRNumShots)).getItemAtPosition(1));
    }

    @Test
    public void clientModeAndSharingReachTheBoxAndTheCameraScreen() throws Exception {
        Activity main = AppHarness.connect();
        ActivityController<PrefsActivity> settings = settings(main);
        // Live view is shared only while sharing is on.
        ((TwoStatePreference) find(settings, Resources.Strings.PREF_SHARE_LIVE_VIEW)).performClick(null);
        assertTrue(AppHarness.until(() -> "Failed to enable/disable live view sharing.".equals(ShadowToast.getTextOfLatestToast())));
        // The count taken now is compared at the end, so any later toast would show a new failure.
        int toasts = ShadowToast.shownToastCount();
        ((TwoStatePreference) find(settings, Resources.Strings.PREF_SHARING_ENABLED)).performClick(null);
        // The box takes each switch on its own thread, so the next waits until it has this one:
        // live view sharing, which the app turns on with sharing as the setting asks, takes only
        // while sharing is on.
        assertTrue(AppHarness.until(() -> SharingControl.setLiveViewSharingObject(true)));
        ((TwoStatePreference) find(settings, Resources.Strings.PREF_SHARE_LIVE_VIEW)).performClick(null);
        ((TwoStatePreference) find(settings, Resources.Strings.PREF_SHARE_LIVE_VIEW)).performClick(null);
        AppHarness.settle(500);
        // Two live view switches made while sharing is on raised no failure toast.
        assertEquals(toasts, ShadowToast.shownToastCount());

        ((TwoStatePreference) find(settings, Resources.Strings.PREF_CONNECTION_MODE)).performClick(null);
        ((TwoStatePreference) find(settings, Resources.Strings.PREF_CLIENT_MODE)).performClick(null);
        // Connection mode is now off in the stored preferences; the default of true makes a
        // missing key fail as well.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(main.getString(Resources.Strings.PREF_CONNECTION_MODE), true));
        settings.pause().stop().destroy();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming the main screen makes it read the changed mode. In client mode the
        // tabs are hidden and the capture button is invisible.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        AppHarness.settle(300);
        assertFalse(main.findViewById(android.R.id.tabhost).isShown());
        assertEquals(View.INVISIBLE, AppHarness.captureButton(main).getVisibility());
    }

    @Test
    public void theUserManualOpensItsPagesInThePager() throws Exception {
        // The box is set for StackShot before connecting, so the StackShot preferences appear with
        // their defaults, Distance and USB.
        AppHarness.setBox("PTPSTUB_STACKSHOT", "1");
        Activity main = AppHarness.connect();
        ActivityController<PrefsActivity> settings = settings(main);
        assertEquals("Distance", find(settings, Resources.Strings.PREF_STACK_SHOT_MODE).getSummary());
        assertEquals("USB", find(settings, Resources.Strings.PREF_STACK_SHOT_TRIGGER_MODE).getSummary());
        find(settings, Resources.Strings.userManual).performClick(null);
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
        // The pager gets its pages from the sticky ItemListConfig, here 35 items.
        assertEquals(35, EventBus.getDefault().getStickyEvent(ItemListConfig.class).items.size());
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        SubsamplingScaleImageView firstPage = (SubsamplingScaleImageView) pager.findViewById(("drawable://" + Resources.Drawable.androidmanual1).hashCode());
        // The condition draws the pager each round and waits for isReady, since the source width
        // is known only once the image is decoded.
        assertTrue(AppHarness.until(() -> AppHarness.draw(pager) != null && firstPage.isReady()));
        assertEquals(120, firstPage.getSWidth());
    }
}
