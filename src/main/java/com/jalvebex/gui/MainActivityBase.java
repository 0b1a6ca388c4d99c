/*
 * Hosts the main camera screen and switches between three fragments that share one frame layout: a
 * connecting view, a registration form and a connected camera view. The switch follows
 * connection-state events from the EventBus. onCreate adds any fragment the fragment manager does
 * not already hold by tag, hides the connected and registration fragments, and only then registers
 * for events. onResume chooses the visible fragment from the controller's current state. Sticky
 * events for device status, device name, battery, camera info, the current item, live view and
 * movie mode update the action bar and the flags that decide which menu items appear. The options
 * menu and the share popup act on the item held in the sticky ItemEvent.
 */
package com.jalvebex.gui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalvebex.CRApplication;
import com.jalvebex.ConnectionState;
import com.jalvebex.controller.JalveBexController;
import com.jalvebex.event.BatteryEvent;
import com.jalvebex.event.CameraInfoEvent;
import com.jalvebex.event.ConnectionHolder;
import com.jalvebex.event.DeviceStatus;
import com.jalvebex.event.ItemChangeEvent;
import com.jalvebex.event.ItemEvent;
import com.jalvebex.event.ItemSelectedEvent;
import com.jalvebex.event.LiveViewEvent;
import com.jalvebex.event.ModeHolder;
import com.jalvebex.event.MovieEvent;
import com.jalvebex.event.NamedValue;
import com.jalvebex.event.SettingEntry;
import com.jalvebex.gui.fragments.ConnectedFragment;
import com.jalvebex.gui.fragments.ConnectingFragment;
import com.jalvebex.gui.fragments.MessageHelper;
import com.jalvebex.gui.fragments.RegistrationFragment;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.CameraImage;
import com.jalvebex.util.ImageUtils;
import com.jalvebex.util.Preferences;
import com.dropbox.core.android.Auth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class MainActivityBase extends CRFragmentActivity {

    /**
     * onResume calls this only to create the controller when JalveBexController.getInstance() is
     * null and ignores the return value. The rest of onResume dereferences getInstance(), so the
     * implementation has to leave that instance set.
     */
    public abstract JalveBexController getJalveBexClient();

    /**
     * Set true when a CONNECTED ConnectionHolder arrives. onPrepareOptionsMenu returns it, so no
     * options menu appears before that, and nothing in this class sets it back to false.
     */
    private boolean connected = false;
    /**
     * True once an ItemEvent carries an item. It is cleared by a matching ModeHolder or when live
     * view or movie mode turns on, and together with client mode it decides whether Delete and
     * Share are visible.
     */
    private boolean shareEnabled;
    /**
     * Index of the item from the last ItemEvent that had one, compared against ModeHolder object
     * ids; it is 0 until such an event arrives.
     */
    private int capturedObjectId;
    /**
     * Subtitle parts; each stays null until its sticky event arrives, and while null it is left
     * out of the subtitle.
     */
    private String shotsCount;
    private String deviceName;
    private ActionBar actionBar;
    private PopupWindow sharePopupWindow;
    private EventBus eventBus;
    /**
     * Latest confirmed (non-request) live view and movie mode states, passed to FullScreenActivity
     * as extras.
     */
    private boolean liveViewEnabled;
    private boolean movieModeEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventBus = EventBus.getDefault();

        // With readAgain false, the preference defaults are written only the first time, so values
        // the user changed later are kept.
        PreferenceManager.setDefaultValues(getApplicationContext(), getPrefsLayoutResId(), false);

        setContentView(Resources.Layout.main_activity);
        // Must be set before configureActionBar and before registering, because the event handlers
        // use actionBar directly.
        actionBar = getActionBar();

        configureActionBar();

        // Lock orientation for Phones
        if (!ImageUtils.isTablet(getBaseContext())) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Each of the three fragments is added only when no fragment with its tag exists. A
        // re-created activity therefore reuses the fragments the manager restored instead of
        // stacking duplicates in the same container.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        ConnectedFragment connectedFrag = findConnectedFragment(fragmentManager);
        RegistrationFragment registrationFrag = findRegistrationFragment(fragmentManager);

        if (connectedFrag == null) {
            int id = Resources.Id.frameLayoutMainActivity;
            connectedFrag = createCameraFragment();
            transaction.add(id, connectedFrag, ConnectedFragment.TAG);
        }
        if (registrationFrag == null) {
            int id = Resources.Id.frameLayoutMainActivity;
            registrationFrag = new RegistrationFragment();
            transaction.add(id, registrationFrag, RegistrationFragment.TAG);
        }
        if (findConnectingFragment(fragmentManager) == null) {
            transaction.add(Resources.Id.frameLayoutMainActivity, new ConnectingFragment(), ConnectingFragment.TAG);
        }

        // The connecting fragment is not hidden, so on first creation it is the visible one until
        // onResume or a ConnectionHolder event swaps views.
        transaction.hide(connectedFrag);
        transaction.hide(registrationFrag);
        transaction.commit();

        // Force transactions to complete before continuing
        fragmentManager.executePendingTransactions();

        // Registering last matters because sticky events are delivered during register(). Their
        // handlers look fragments up by tag and use actionBar, and both are ready only at this
        // point.
        eventBus.register(this);
    }

    /**
     * Overridable so a subclass can supply another preference XML for the defaults written in
     * onCreate.
     */
    protected int getPrefsLayoutResId() {
        return Resources.Xml.prefs_layout;
    }

    /**
     * Hook for a ConnectedFragment subclass; called only when no fragment with
     * ConnectedFragment.TAG exists yet.
     */
    protected ConnectedFragment createCameraFragment() {
        return new ConnectedFragment();
    }

    /**
     * Restores the logo-only action bar without a title. showDisconnectedFragments also uses it to
     * undo the model title and battery icon set by event handlers.
     */
    private void configureActionBar() {
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(Resources.Drawable.centerlogo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The subclass creates the controller lazily, only when no instance exists yet. If
            // that throws, the dialog offers only Exit and the rest of the resume is skipped.
            if (JalveBexController.getInstance() == null) {
                getJalveBexClient();
            }
        } catch (Exception eb) {
            eb.printStackTrace();
            ProgressHelper.initialize(MainActivityBase.this);
            ProgressHelper.getInstance().showMessageWithButton("Error", "Could not start JalveBex", "Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            return;
        }

        // Only DISCONNECTED and CONNECTED change fragments here; the registration states are
        // handled by the ConnectionHolder subscriber.
        if (JalveBexController.getInstance().getState() == ConnectionState.DISCONNECTED) {
            showDisconnectedFragments();
        } else if (JalveBexController.getInstance().getState() == ConnectionState.CONNECTED) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(findConnectingFragment(fragmentManager));
            transaction.show(findConnectedFragment(fragmentManager));
            // commitAllowingStateLoss avoids an exception if state was already saved.
            // executePendingTransactions applies the swap before the menu is invalidated below.
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        // Makes onPrepareOptionsMenu run again with the current flags.
        invalidateOptionsMenu();

        // When no Dropbox token is stored yet, Auth.getOAuth2Token returns the token from a
        // Dropbox sign-in that just returned here, if there was one. A null result stores nothing.
        if(Preferences.getDropboxToken(this)== null){
            String accessToken = Auth.getOAuth2Token();
            if(accessToken != null) {
                Preferences.setDropboxToken(this, accessToken);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Full screen is shown whenever the menu is. In the share build, Delete, Share and
        // Settings are hidden. Otherwise Delete and Share need shareEnabled and no client mode;
        // with shareEnabled true and client mode on, for example, both are hidden. Settings keeps
        // its XML visibility.
        boolean clientMode = Preferences.isClientMode(this);
        MenuItem mi = menu.findItem(Resources.Id.menuItemFullScreen);
        mi.setVisible(true);
        if (CRApplication.isShareApp()) {
            menu.findItem(Resources.Id.menuItemDelete).setVisible(false);
            menu.findItem(Resources.Id.menuItemShare).setVisible(false);
            menu.findItem(Resources.Id.menuItemSettings).setVisible(false);
        } else {
            menu.findItem(Resources.Id.menuItemDelete).setVisible(shareEnabled && !clientMode);
            menu.findItem(Resources.Id.menuItemShare).setVisible(shareEnabled && !clientMode);
        }
        // Returning connected keeps the whole menu off screen until a CONNECTED event.
        return connected;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(Resources.Menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // The view found under the share item's id anchors the popup; if none is found,
        // showSharingMenu shows nothing.
        if (itemId == Resources.Id.menuItemShare) {
            showSharingMenu(findViewById(Resources.Id.menuItemShare));
            return true;
        }
        if (itemId == Resources.Id.menuItemDelete) {
            // Delete only posts an ItemChangeEvent for the item in the last sticky ItemEvent; this
            // class does nothing further for it.
            ItemEvent itemEvent = eventBus.getStickyEvent(ItemEvent.class);
            eventBus.post(new ItemChangeEvent(itemEvent.item));
            return true;
        }
        if (itemId == Resources.Id.menuItemFullScreen) {
            // The current live view and movie states travel as extras so FullScreenActivity
            // receives them.
            Intent startDialog = new Intent(getApplicationContext(), FullScreenActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("LiveViewEnabled", liveViewEnabled);
            bundle.putBoolean("MovieModeEnabled", movieModeEnabled);
            startDialog.putExtras(bundle);
            startActivity(startDialog);
            return true;
        }
        if (itemId == Resources.Id.menuItemSettings) {
            // The target class comes from an overridable hook, so subclasses can open their own
            // settings screen.
            startActivity(new Intent(getApplicationContext(), getSettingsActivityClass()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected Class<?> getSettingsActivityClass() {
        return PrefsActivity.class;
    }

    /**
     * Each call builds a new focusable popup and keeps it in sharePopupWindow for shareMenuOnClick
     * to dismiss. It is placed at offsets from the anchor's edges: an anchor with right 600 and
     * bottom 100 puts it at x 680, y 140, which NO_GRAVITY treats as window coordinates.
     */
    public void showSharingMenu(View v) {
        if (v == null) return;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(Resources.Layout.share_popup_window, null);
        // create the popup window
        int popupWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        int popupHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        sharePopupWindow = new PopupWindow(this);
        sharePopupWindow.setContentView(popupView);
        sharePopupWindow.setWidth(popupWidth);
        sharePopupWindow.setHeight(popupHeight);
        sharePopupWindow.setFocusable(true);
        sharePopupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, v.getRight() + 80, v.getBottom() + 40);
    }

    /**
     * Handles taps on the share popup rows, each acting on the sticky ItemEvent's item: repost it
     * wrapped in an ImageHolder, print it, save it to the gallery, or share it through this
     * activity. The popup is dismissed afterwards whichever row was tapped, so showSharingMenu
     * must have run first.
     */
    public void shareMenuOnClick(View v) {

        if (v.getId() == Resources.Id.layoutShareJalveBex) {
            ItemEvent stickyEvent = eventBus.getStickyEvent(ItemEvent.class);
            CameraImage item = stickyEvent.item;
            if (item != null) {
                ImageHolder holder = new ImageHolder(item);
                eventBus.post(holder);
            }
        } else if (v.getId() == Resources.Id.layoutDnpPrint) {
            ImageUtils.printImage(eventBus.getStickyEvent(ItemEvent.class).item, true);
        } else if (v.getId() == Resources.Id.layoutShareSave) {
            eventBus.getStickyEvent(ItemEvent.class).item.saveToGallery(true);
        } else if (v.getId() == Resources.Id.layoutShareOther) {
            eventBus.getStickyEvent(ItemEvent.class).item.share(this);
        }

        sharePopupWindow.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it asks for confirmation first.
        showExitDialog();
    }

    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setIcon(Resources.Drawable.ic_jalvebex_launcher)
                .setTitle("Exit?")
                .setMessage("Are you sure you want to close JalveBex?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // postExitOnce comes from CRFragmentActivity; onDestroy also calls it when
                        // the activity is finishing.
                        postExitOnce();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Sticky, so the latest shot count is applied as soon as the activity registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final DeviceStatus devStatus) {
        shotsCount = Integer.toString(devStatus.getCount());
        updateSubtitle();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final ItemEvent itemEvent) {
        // An ItemEvent without an item leaves shareEnabled and capturedObjectId unchanged rather
        // than clearing them.
        CameraImage item = itemEvent != null ? itemEvent.item : null;
        if (item != null) {
            shareEnabled = true;
            capturedObjectId = item.getIndex();
            invalidateOptionsMenu();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ItemSelectedEvent event) {
        CameraImage item = event.item;
        // The capture-action preference is matched by substring in a fixed order. A value
        // containing both "Auto Save" and "FTP" only saves, and the default "None" matches no
        // branch.
        String action = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(Resources.Strings.PREF_CAPTURE_ACTIONS), "None");

        if(action.contains("Auto Save")){
            item.saveToGallery(false);
        } else if(action.contains("FTP")){
            item.uploadViaFtp(MainActivityBase.this);
        } else if(action.contains("Dropbox")){
            item.requestPermissions(this);
        } else if(action.contains("DNP Print")){
            ImageUtils.printImage(item, false);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final NamedValue namedValue) {
        deviceName = namedValue.name;
        updateSubtitle();
    }

    /**
     * The device name is prefixed only on tablets. With name "Cam1" and count "12", a tablet shows
     * "Cam1 - Shots:12" and a phone shows "Shots:12"; with neither set, the subtitle is empty.
     */
    private void updateSubtitle() {
        String subStr = "";
        if (ImageUtils.isTablet(this)) {
            subStr += deviceName != null ? deviceName + " - " : "";
        }
        subStr += shotsCount != null ? "Shots:" + shotsCount : "";

        actionBar.setSubtitle(subStr);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryEvent batteryEvent) {
        // Lower bounds are checked from the top down: 85 and up is full, 65 to 84 three quarters,
        // 40 to 64 half, 10 to 39 a quarter, and anything below 10 empty. For example, 70 selects
        // batteryindicator_75.
        int batteryLevel = batteryEvent.getBatteryPercent();
        int icon = 0;
        if (batteryLevel >= 85) {
            icon = Resources.Drawable.batteryindicator_100;
        } else if (batteryLevel >= 65) {
            icon = Resources.Drawable.batteryindicator_75;
        } else if (batteryLevel >= 40) {
            icon = Resources.Drawable.batteryindicator_50;
        } else if (batteryLevel >= 10) {
            icon = Resources.Drawable.batteryindicator_25;
        } else {
            icon = Resources.Drawable.batteryindicator_0;
        }

        // Display icon in the action bar
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(icon);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CameraInfoEvent cameraInfoEvent) {
        String model = cameraInfoEvent.getCameraInfo().getModel();
        // Shows the camera model as the title, overriding the title hiding in configureActionBar.
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(model);
    }

    /**
     * Restores the action bar defaults and shows the connecting fragment; the registration
     * fragment keeps whatever visibility it had.
     */
    private void showDisconnectedFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        configureActionBar();
        transaction.hide(findConnectedFragment(fragmentManager));
        transaction.show(findConnectingFragment(fragmentManager));
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    @Override
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionHolder notification) {
        Log.d("MainActivityBase", "Connection status event " + notification.getConnection());
        super.onEvent(notification);

        FragmentManager fragmentManager = getSupportFragmentManager();
		/* Commit all transactions after all transaction requests have been created */
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        RegistrationFragment registrationFrag = findRegistrationFragment(fragmentManager);
        ConnectedFragment connectedFrag = findConnectedFragment(fragmentManager);
        ConnectingFragment connectingFrag = findConnectingFragment(fragmentManager);

        // CONNECTED hides the home icon, shows the camera view, lets the menu appear through
        // connected, and closes the progress dialog.
        if (notification.getConnection() == ConnectionState.CONNECTED) {
            actionBar.setDisplayShowHomeEnabled(false);
            transaction.hide(connectingFrag);
            if (registrationFrag != null) {
                transaction.hide(registrationFrag);
            }
            transaction.show(connectedFrag);
            connected = true;
            invalidateOptionsMenu();
            ProgressHelper.getInstance().dismiss();
        } else if (notification.getConnection() == ConnectionState.INVALID_REGISTRATION ||
                notification.getConnection() == ConnectionState.UNREGISTERED ||
                notification.getConnection() == ConnectionState.NEW_REGISTRATION) {

            // Each of the three registration problem states shows the registration form and
            // refreshes the controller session.
            ProgressHelper.getInstance().dismiss();

            transaction.hide(connectingFrag);
            transaction.show(registrationFrag);

            JalveBexController.refreshSession();
        } else if (notification.getConnection() == ConnectionState.REGISTERED) {
            // REGISTERED returns to the connecting view, closes the soft keyboard for this window,
            // and restarts the controller's polling.
            transaction.hide(registrationFrag);
            transaction.show(connectingFrag);
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    MainActivityBase.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
            JalveBexController.getInstance().restartPolling();
        }
        // States not handled above, such as DISCONNECTED, commit an empty transaction. Unlike
        // onResume, no executePendingTransactions follows, so the change is applied
        // asynchronously.
        transaction.commitAllowingStateLoss();
    }

    /**
     * These lookups return null when no fragment with the tag is in the manager; each cast relies
     * on the tag being used only for its own class.
     */
    private ConnectingFragment findConnectingFragment(FragmentManager fragmentManager) {
        return (ConnectingFragment) fragmentManager.findFragmentByTag(ConnectingFragment.TAG);
    }

    private ConnectedFragment findConnectedFragment(FragmentManager fragmentManager) {
        return (ConnectedFragment) fragmentManager.findFragmentByTag(ConnectedFragment.TAG);
    }

    private RegistrationFragment findRegistrationFragment(FragmentManager fragmentManager) {
        return (RegistrationFragment) fragmentManager.findFragmentByTag(RegistrationFragment.TAG);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SettingEntry entry) {
        MessageHelper.showMessage(entry.getTitle(), entry.getMessage(), this, entry.getSeverity(), entry.getModal());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ModeHolder modeHolder) {
        // Sharing turns off only when the ModeHolder refers to the last item shown, e.g. objectId
        // 7 with capturedObjectId 7.
        if (modeHolder.objectInfo.objectId == capturedObjectId) {
            shareEnabled = false;
            invalidateOptionsMenu();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final LiveViewEvent liveViewEvent) {
        // Request events are skipped so only confirmed states are stored. Turning live view off
        // does not re-enable sharing; that waits for the next ItemEvent with an item.
        if (liveViewEvent.isRequest()) return;
        liveViewEnabled = liveViewEvent.isEnabled();
        if (liveViewEnabled) {
            shareEnabled = false;
            invalidateOptionsMenu();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final MovieEvent movieEvent) {
        // Same rule as live view: requests are ignored, and only switching movie mode on clears
        // sharing.
        if (movieEvent.isRequest()) return;
        movieModeEnabled = movieEvent.isEnabled();
        if (movieModeEnabled) {
            shareEnabled = false;
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops further event delivery to this activity.
        eventBus.unregister(this);
        super.onDestroy();

        // postExitOnce runs only for a real finish, not when a configuration change destroys and
        // re-creates the activity.
        boolean isFinishing = isFinishing();
        if (isFinishing) {
            super.postExitOnce();
        }
    }
}
