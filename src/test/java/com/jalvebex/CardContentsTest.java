/*
 * Tests the card browser, the image pager and the share popup, starting from
 * cardWithThreePictures. That helper connects, takes three pictures and opens CardContentsActivity
 * from the intent the camera screen asked to start. open() builds activities directly rather than
 * through AppHarness.launch, so reset() neither finds nor destroys them. Cells are selected with
 * tapCell and actions applied through the itemCardContentsAction view. Results are read from the
 * grid adapter, the camera's object handles, saved files, toasts and screen texts.
 */
package com.jalvebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jalvebex.bridge.CameraCommands;
import com.jalvebex.event.ItemListConfig;
import com.jalvebex.gui.CardContentsActivity;
import com.jalvebex.gui.ImagePager;
import com.jalvebex.gui.ImagePagerActivity;
import com.jalvebex.ptp.PtpLibrary;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.CameraImage;

import java.nio.file.Files;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.PrinterServer;

/** Browsing the camera's card, the image pager and the share popup. */
@RunWith(RobolectricTestRunner.class)
public class CardContentsTest {

    /**
     * Non-null only while a test's PrinterServer runs; tearDown stops it, so a test that stops it
     * itself sets the field back to null.
     */
    private PrinterServer printer;

    @After
    public void tearDown() throws Exception {
        AppHarness.reset();
        if (printer != null)
            printer.stop();
    }

    private static <T extends Activity> T open(Class<T> activityClass, Intent intent) throws Exception {
        // Builds the activity from an intent another activity asked to start, runs setup(), and
        // settles half a second for loading. The controller is not kept, so AppHarness.lifecycle()
        // cannot find these activities.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        AppHarness.settle(500);
        return controller.get();
    }

    /** The camera screen with three pictures taken, and the card browser opened from its strip. */
    private static CardContentsActivity cardWithThreePictures() throws Exception {
        Activity main = AppHarness.connect();
        View capture = AppHarness.captureButton(main);
        for (int i = 0; i < 3; i++) {
            // A 300 ms settle follows each press, giving each capture time to run before the next.
            AppHarness.press(capture);
            AppHarness.settle(300);
        }
        assertTrue(AppHarness.until(() -> AppHarness.thumbnails(main) == 3));
        main.findViewById(Resources.Id.imageViewCardContents).performClick();
        CardContentsActivity cards = open(CardContentsActivity.class, shadowOf(main).getNextStartedActivity());
        GridView grid = grid(cards);
        // A drawable in the third cell shows the thumbnails have loaded, so the tests start from
        // filled cells.
        assertTrue(AppHarness.until(() -> grid.getChildCount() == 3 && ((ImageView) grid.getChildAt(2)).getDrawable() != null));
        return cards;
    }

    private static GridView grid(Activity cards) {
        return (GridView) cards.findViewById(Resources.Id.gridviewThumbnailGallery);
    }

    private static void tapCell(Activity cards, int position) {
        GridView grid = grid(cards);
        // performItemClick needs the child view at that position. getChildAt counts visible
        // children, which match adapter positions only while the grid shows from its first item,
        // as it does with three cells.
        grid.performItemClick(grid.getChildAt(position), position, 0);
    }

    @Test
    public void theCardShowsEachPictureAndATapOpensItInThePager() throws Exception {
        CardContentsActivity cards = cardWithThreePictures();

        tapCell(cards, 1);
        Intent intent = shadowOf(cards).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
        // The pager receives the tapped position as this extra, while the list itself travels as
        // the sticky ItemListConfig holding all three items.
        assertEquals(1, intent.getIntExtra("com.jalvebex.IMAGE_POSITION", -1));
        assertEquals(3, EventBus.getDefault().getStickyEvent(ItemListConfig.class).items.size());
    }

    @Test
    public void deleteModeDeletesTheSelectionAndStopsAtTheFirstFailure() throws Exception {
        CardContentsActivity cards = cardWithThreePictures();
        // Choosing Delete from the menu turns taps into selection: cells 0 and 2 are selected, and
        // the action view's label counts them.
        shadowOf(cards).clickMenuItem(Resources.Id.itemDelete);
        tapCell(cards, 0);
        tapCell(cards, 2);
        View apply = cards.getWindow().getDecorView().findViewById(Resources.Id.itemCardContentsAction);
        assertEquals("Delete 2 items", ((android.widget.TextView) apply).getText().toString());
        apply.performClick();
        assertTrue(AppHarness.until(() -> grid(cards).getAdapter().getCount() == 1));
        // One handle left on the camera matches the one cell left in the adapter.
        assertEquals(1, CameraCommands.getObjectHandles().length);

        // A picture that has gone from the card meanwhile stops the next delete at once.
        int left = CameraCommands.getObjectHandles()[0];
        // Deleting the last object through the library directly removes it from the camera without
        // the app knowing, so the app's next delete of that cell fails.
        PtpLibrary.INSTANCE.PtpGenericInterface_DeleteObject(left, 0);
        tapCell(cards, 0);
        cards.getWindow().getDecorView().findViewById(Resources.Id.itemCardContentsAction).performClick();
        // toString() is used so that lines shown in a dialog, which carry a prefix, are searched
        // too.
        assertTrue(AppHarness.until(() -> AppHarness.screenTexts(cards).toString().contains("Failed to delete all images. Invalid Object Handle")));
        // The failed delete leaves the cell in the grid.
        assertEquals(1, grid(cards).getAdapter().getCount());
    }

    @Test
    public void saveModeSavesTheSelectedPicturesAndCountsThem() throws Exception {
        CardContentsActivity cards = cardWithThreePictures();
        shadowOf(cards).clickMenuItem(Resources.Id.itemSave);
        tapCell(cards, 0);
        tapCell(cards, 1);
        cards.getWindow().getDecorView().findViewById(Resources.Id.itemCardContentsAction).performClick();
        assertTrue(AppHarness.until(() -> "Saving complete".equals(ShadowToast.getTextOfLatestToast())));
        // More than 1000 bytes shows real image data was written. Cells 0 and 1 saved DSC_0003 and
        // DSC_0002 and not DSC_0001, so the grid lists the newest picture first.
        assertTrue(AppHarness.savedPicture("DSC_0003.JPG").length() > 1000);
        assertTrue(AppHarness.savedPicture("DSC_0002.JPG").length() > 1000);
        assertFalse(AppHarness.savedPicture("DSC_0001.JPG").exists());

        // A copy that cannot be written is a failure, and is counted as one.
        assertTrue(AppHarness.savedPicture("DSC_0001.JPG").mkdir());
        tapCell(cards, 2);
        cards.getWindow().getDecorView().findViewById(Resources.Id.itemCardContentsAction).performClick();
        // The summary counts over the current selection only, 1 of 1 here, so the earlier
        // selection was not carried over; a separate toast names the failed file.
        assertTrue(AppHarness.until(() -> "Failed to save 1 of 1 images to device".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ShadowToast.showedToast("Failed to save image DSC_0001.JPG"));
    }

    /** The pager opened on the middle picture of three, the share popup's rows at hand. */
    private ImagePagerActivity pagerOnSecondPicture() throws Exception {
        CardContentsActivity cards = cardWithThreePictures();
        tapCell(cards, 1);
        ImagePagerActivity pager = open(ImagePagerActivity.class, shadowOf(cards).getNextStartedActivity());
        // Waits until the options menu exists and its Share item is visible, so shareRow can open
        // the popup.
        assertTrue(AppHarness.until(() -> AppHarness.draw(pager) != null && shadowOf(pager).getOptionsMenu() != null
                && shadowOf(pager).getOptionsMenu().findItem(Resources.Id.menuImageItemShare).isVisible()));
        return pager;
    }

    private static View shareRow(Activity activity, int row) throws Exception {
        // The pager and the camera screen use different menu ids for Share, chosen by the
        // activity's class. The latest popup window is the one just opened, and a row missing from
        // it is returned as null.
        shadowOf(activity).clickMenuItem(activity instanceof ImagePagerActivity ? Resources.Id.menuImageItemShare : Resources.Id.menuItemShare);
        AppHarness.settle(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(row);
    }

    @Test
    public void thePagerPagesThroughThePicturesWithPanAndZoom() throws Exception {
        AppHarness.preference(Resources.Strings.PREF_FILENAME_OVERLAY, true);
        ImagePagerActivity pager = pagerOnSecondPicture();
        ImagePager pages = (ImagePager) pager.findViewById(Resources.Id.pager);
        assertTrue(AppHarness.screenTexts(pager).contains("DSC_0002.JPG"));
        assertTrue(AppHarness.until(() -> AppHarness.draw(pager) != null && AppHarness.screenTexts(pager).toString().contains("%")));

        // Page 2 is the third picture, DSC_0001.JPG, because the list runs newest first.
        pages.setCurrentItem(2);
        assertTrue(AppHarness.until(() -> AppHarness.draw(pager) != null && AppHarness.screenTexts(pager).contains("DSC_0001.JPG")));
    }

    @Test
    public void theShareRowsActOnThePageShown() throws Exception {
        AppHarness.preference(Resources.Strings.PREF_SHARING_ENABLED, true);
        printer = PrinterServer.start();
        ImagePagerActivity pager = pagerOnSecondPicture();
        // Item 1 is the picture the pager opened on; its local file is compared byte for byte with
        // what each row sends.
        CameraImage shown = EventBus.getDefault().getStickyEvent(ItemListConfig.class).items.get(1);

        shareRow(pager, Resources.Id.layoutShareSave).performClick();
        assertTrue(AppHarness.until(() -> "Image saved as DSC_0002.JPG".equals(ShadowToast.getTextOfLatestToast())));
        assertArrayEquals(Files.readAllBytes(shown.getImageFile().toPath()), Files.readAllBytes(AppHarness.savedPicture("DSC_0002.JPG").toPath()));

        shareRow(pager, Resources.Id.layoutDnpPrint).performClick();
        // received() maps file names to the bytes the PrinterServer got, and the print must carry
        // exactly the image bytes.
        assertTrue(AppHarness.until(() -> printer.received().containsKey("DSC_0002.JPG")));
        assertArrayEquals(Files.readAllBytes(shown.getImageFile().toPath()), printer.received().get("DSC_0002.JPG"));
        assertTrue(AppHarness.until(() -> "Image successfully sent to printer.".equals(ShadowToast.getTextOfLatestToast())));

        shareRow(pager, Resources.Id.layoutShareJalveBex).performClick();
        assertTrue(AppHarness.until(() -> "Image shared".equals(ShadowToast.getTextOfLatestToast())));

        shareRow(pager, Resources.Id.layoutShareOther).performClick();
        // The chooser is started through the application, so its intent is read from the
        // application's shadow and not the pager's.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("JalveBex - DSC_0002.JPG", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("DSC_0002.JPG", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // A printer that does not answer 201 is a failure.
        printer.stop();
        printer = null;
        // With the server stopped, the system property sends the upload to an address where no
        // printer server runs. It is cleared afterwards so later code uses the normal address.
        System.setProperty("jalvebex.printer", "http://127.0.0.1:9/uploadphoto.php");
        shareRow(pager, Resources.Id.layoutDnpPrint).performClick();
        assertTrue(AppHarness.until(() -> AppHarness.screenTexts(pager).toString().contains("Error sending image to printer")));
        System.clearProperty("jalvebex.printer");
    }

    @Test
    public void theCameraScreenSharesTheImageItShows() throws Exception {
        AppHarness.preference(Resources.Strings.PREF_CAPTURE_ACTIONS, "Auto Save");
        Activity main = AppHarness.connect();
        View capture = AppHarness.captureButton(main);
        AppHarness.press(capture);
        assertTrue(AppHarness.until(() -> AppHarness.savedPicture("DSC_0001.JPG").exists() && AppHarness.draw(main) != null
                && shadowOf(main).getOptionsMenu().findItem(Resources.Id.menuItemShare).isVisible()));
        // Auto Save already wrote DSC_0001.JPG when the picture was taken, so the file is deleted
        // first to prove that the Save row writes it again.
        AppHarness.savedPicture("DSC_0001.JPG").delete();
        shareRow(main, Resources.Id.layoutShareSave).performClick();
        assertTrue(AppHarness.until(() -> "Image saved as DSC_0001.JPG".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppHarness.savedPicture("DSC_0001.JPG").exists());
    }
}
