/*
 * Drives the app under Robolectric for the tests. launch() keeps each ActivityController so that
 * lifecycle() and reset() can find it again. settle() moves the main looper's clock in step with
 * the wall clock while the app's own threads run for real, and until() and awaitState() poll a
 * condition by settling again and again. The screen readers (text, screenTexts, thumbnails, draw)
 * inspect the view tree directly, and touch() sends a synthetic MotionEvent to a view's centre.
 * Shared state lives outside this class: the default EventBus, static fields reached by
 * reflection, and the process environment set through libc. reset() clears all of it and must run
 * after every test.
 */
package com.jalvebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.bridge.BulbStateMonitor;
import com.jalvebex.bridge.JalveBexInfo;
import com.jalvebex.controller.CommsManagerBase;
import com.jalvebex.controller.JalveBexController;
import com.jalvebex.event.CameraBinding;
import com.jalvebex.event.ConnectionHolder;
import com.jalvebex.gui.fragments.StackShotFragment;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.DropboxUploader;
import com.jalvebex.util.PropertyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app in Robolectric the way the start command does: launches activities, lets the
 * main looper and the app's threads run together, reads what the screen shows, and resets the
 * process-wide state between runs.
 */
public class AppHarness {

    /**
     * JNA binding to the C library's setenv and unsetenv, so that a setting changes the real
     * process environment that native code reads; Java itself has no call that changes the
     * environment.
     */
    private interface LibC extends Library {
        int setenv(String name, String value, int overwrite);
        int unsetenv(String name);
    }

    /**
     * Loaded once, when the class is initialised; every setBox call goes through this one binding.
     */
    private static final LibC LIBC = Native.load("c", LibC.class);
    /**
     * Every controller made by launch(), in launch order. lifecycle() searches it, and reset()
     * destroys the activities still alive and then empties it. Activities built directly with
     * Robolectric.buildActivity are never added.
     */
    private static final List<ActivityController<?>> launched = new ArrayList<ActivityController<?>>();

    /** A setting of the box stand-in, read when the app initialises the library. */
    public static void setBox(String name, String value) {
        // A null value removes the variable; otherwise the overwrite flag 1 replaces any earlier
        // value. Only code that reads the environment afterwards sees the change, so
        // CRApplicationTest sets the maker before it initialises the library again.
        if (value == null)
            LIBC.unsetenv(name);
        else
            LIBC.setenv(name, value, 1);
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned activity is
     * already on screen.
     */
    public static <T extends Activity> T launch(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        launched.add(controller);
        return controller.get();
    }

    /** Runs the lifecycle of an activity launched here, as the system does: pause, recreate, leave. */
    public static ActivityController<?> lifecycle(Activity activity) {
        // Matches by identity. After recreate() the controller holds the new instance, so an old
        // activity replaced that way is no longer found and AssertionError is thrown for it.
        for (ActivityController<?> controller : launched)
            if (controller.get() == activity)
                return controller;
        throw new AssertionError("not launched here: " + activity);
    }

    /** Starts the app behind the licence checks and runs it until the camera is connected. */
    public static Activity connect() throws InterruptedException {
        // awaitState does not fail if CONNECTED never arrives, so a test without a camera
        // connection fails at its own later checks rather than here.
        Activity activity = launch(LicensedMainActivity.class);
        awaitState(ConnectionState.CONNECTED);
        settle(300);
        return activity;
    }

    /**
     * Lets the main looper and the app's threads run for the given time. The main looper's clock
     * moves on with the real one, so its delayed messages come due as they would on a device.
     */
    public static void settle(long millis) throws InterruptedException {
        // Example: with millis 100 the loop makes about five passes of 20 ms. Each pass moves the
        // looper's clock on by the real time since the previous pass, say 21 ms, so a message
        // posted with a 50 ms delay runs on the third pass. With millis 0 the loop is skipped and
        // only messages already due are run.
        long start = System.currentTimeMillis(), end = start + millis, last = start;
        while (System.currentTimeMillis() < end) {
            // Sleeping instead of spinning gives the app's worker threads time to progress and to
            // post to the main looper between passes.
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            // Advancing by the measured time rather than a fixed 20 ms keeps the looper's clock
            // from falling behind the wall clock when a sleep or a handler overruns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        // Runs what came due during the last step without moving the clock any further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the connection state posted last is the given one. */
    public static void awaitState(ConnectionState state) throws InterruptedException {
        // Makes at most 500 settles of at least 20 ms each, about ten seconds, and returns without
        // failing if the state never comes. A null state matches while no ConnectionHolder has
        // been posted. The final 200 ms lets the handlers of the state change finish.
        for (int i = 0; i < 500 && state != lastState(); i++)
            settle(20);
        settle(200);
    }

    /** Runs the app until the condition holds, for at most ten seconds; returns whether it does. */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        // Makes at most 500 settles of 20 ms, about ten seconds. The condition runs on the test
        // thread and is checked once more after the loop, so the result reflects the last settle.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
            settle(20);
        return condition.getAsBoolean();
    }

    /** Sets a camera property as the app's picker does, and runs the app until the camera has it. */
    public static void setProperty(int code, int value) throws InterruptedException {
        // createProperty is called afresh on every poll, so each check reads the value it reports
        // at that moment. The comparison is an int ==, so 0xFFFFFFFF must come back as -1. The
        // failure message prints the code in lowercase hex, for example 0x500F as 500f.
        EventBus.getDefault().post(new CameraBinding(PropertyUtil.createProperty(code), value, true));
        if (!until(() -> PropertyUtil.createProperty(code).getValue() == value))
            throw new AssertionError("property " + Integer.toHexString(code) + " not set");
        // Gives the app's listeners time to react to the new value before the test goes on.
        settle(200);
    }

    /** Stores a preference of the app as its settings screen does. */
    public static void preference(int key, Object value) {
        // key is a string resource id that resolves to the preference name. Any value that is not
        // a Boolean is cast to String, so another type throws ClassCastException. commit() writes
        // synchronously, so the value is stored before the next launch reads it.
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value instanceof Boolean)
            editor.putBoolean(context.getString(key), (Boolean) value).commit();
        else
            editor.putString(context.getString(key), (String) value).commit();
    }

    /** The capture button of the camera screen's preview. */
    public static View captureButton(Activity activity) {
        // The button is looked up under the parent of the preview image rather than from the
        // window root, so both views must share that parent; if the preview is missing this throws
        // NullPointerException.
        return ((View) activity.findViewById(Resources.Id.crImageViewPreview).getParent()).findViewById(Resources.Id.buttonLiveViewCapture);
    }

    /** How many thumbnails the camera screen's strip holds. */
    public static int thumbnails(Activity activity) {
        // Counts the strip's direct children; CaptureTest reaches each thumbnail's image inside
        // one of these children.
        return ((ViewGroup) activity.findViewById(Resources.Id.linearLayoutThumbsCollection)).getChildCount();
    }

    /** Where the app saves a picture under this name. */
    public static File savedPicture(String name) {
        // Only builds the path and creates nothing, which is why the tests check exists() or
        // length(). Example: DSC_0001.JPG resolves to JalveBex/DSC_0001.JPG under the public
        // Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "JalveBex/" + name);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the activity.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the indicator of the tab at this index. */
    public static void tab(Activity activity, int index) throws InterruptedException {
        ((ViewGroup) activity.findViewById(android.R.id.tabs)).getChildAt(index).performClick();
        // The settle gives the new tab's content time to appear before the caller reads it.
        settle(300);
    }

    /** A finger on the view, then off it. */
    public static void press(View view) {
        // Both events go to the view's centre with no move between them, so the view sees an
        // instant tap.
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    public static void touch(View view, int action) {
        // The down time and the event time are both now, and the meta state is 0. Coordinates are
        // relative to the view, so a view that has not been laid out, with width and height 0, is
        // touched at 0,0. The event is recycled after dispatch.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static ConnectionState lastState() {
        // The connection state is kept as a sticky ConnectionHolder, so the last one posted can be
        // read at any time. The result is null before any post and after reset() removes the
        // sticky events.
        ConnectionHolder holder = EventBus.getDefault().getStickyEvent(ConnectionHolder.class);
        return holder == null ? null : holder.getConnection();
    }

    public static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        // Activity texts come first, then those of the latest Robolectric dialog if it is still
        // showing, each prefixed with "[dialog] ". A list contains() with plain text therefore
        // matches only the activity's views, while toString().contains() also finds dialog lines.
        // Earlier dialogs that are still open are not read.
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<String>();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            for (String text : dialogTexts)
                texts.add("[dialog] " + text);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE is skipped with its whole subtree, so its children
        // never appear even when they are VISIBLE themselves.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // instanceof also takes in TextView subclasses such as buttons. Empty texts are dropped,
        // and the order is depth-first in child order.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0)
                texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the window once, as the screen's next frame would. */
    public static Bitmap draw(Activity activity) {
        // Renders the decor view at its current laid-out size into a new ARGB_8888 bitmap;
        // createBitmap throws if the window has no width or height yet.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void screenshot(Activity activity, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect. try-with-resources closes the
            // file even when drawing or compressing throws.
            draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Ends what a run left behind in this process: its activities, the poll and the event reader,
     * every bus subscriber and sticky event, and the singletons made for its application.
     */
    public static void reset() throws Exception {
        // Only activities that are not yet destroyed are taken through pause, stop and destroy,
        // because some tests destroy their activity themselves.
        for (ActivityController<?> controller : launched)
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
        launched.clear();
        ConnectionHelper.stopLiveView();
        // The controller keeps session and instance in private static fields. A rename of either
        // makes getDeclaredField throw NoSuchFieldException, and every tearDown fails with it.
        Field session = JalveBexController.class.getDeclaredField("session");
        Field instance = JalveBexController.class.getDeclaredField("instance");
        session.setAccessible(true);
        instance.setAccessible(true);
        // The session is cast to CommsManagerBase and its polling is stopped before the field is
        // nulled, so no poll keeps running once the controller is dropped.
        if (session.get(null) != null)
            ((CommsManagerBase) session.get(null)).stopPolling();
        session.set(null, null);
        instance.set(null, null);
        StackShotFragment.resetConnection();
        // ImageLoader is a process-wide singleton, so without this its memory cache would carry
        // bitmaps into the next test.
        ImageLoader.getInstance().clearMemoryCache();
        Field hardware = JalveBexInfo.class.getDeclaredField("hardwareVersion");
        hardware.setAccessible(true);
        // hardwareVersion is a static int field, so setInt is used to set it back to 0.
        hardware.setInt(null, 0);
        // Each listed class must have a static field named instance; nulling it drops the object
        // made for this run's application.
        for (Class<?> singleton : new Class<?>[] {WifiHelper.class, BulbStateMonitor.class, DropboxUploader.class}) {
            Field made = singleton.getDeclaredField("instance");
            made.setAccessible(true);
            made.set(null, null);
        }
        // DropboxUploader also keeps a static client next to its instance, which is cleared
        // separately.
        Field dropboxClient = DropboxUploader.class.getDeclaredField("client");
        dropboxClient.setAccessible(true);
        dropboxClient.set(null, null);
        EventBus bus = EventBus.getDefault();
        // EventBus offers no public way to list its subscribers, so its private typesBySubscriber
        // map is read. The key set is copied first because unregister removes entries from that
        // same map while the loop runs.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<Object>(((Map<?, ?>) subscribers.get(bus)).keySet()))
            bus.unregister(subscriber);
        // Removing sticky events after the subscribers leaves no ConnectionHolder from this run
        // for the next test's lastState() or subscribers.
        bus.removeAllStickyEvents();
        // Clears every PTPSTUB_ setting the tests may have set, so the next initialisation sees
        // none of them.
        for (String name : new String[] {"PTPSTUB_MAKER", "PTPSTUB_CAMERA", "PTPSTUB_ADDRESS", "PTPSTUB_HW", "PTPSTUB_STACKSHOT"})
            setBox(name, null);
        // Lets work posted during the teardown run before the next test begins.
        settle(100);
    }
}
