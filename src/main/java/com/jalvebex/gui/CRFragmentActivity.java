/*
 * Base activity that shows or clears a connection-status message through ProgressHelper when a
 * ConnectionHolder event arrives on the main thread. onCreate takes the default EventBus, and both
 * the dialog callbacks and postExitOnce post to it, so they rely on onCreate having run. onResume
 * initializes ProgressHelper with this activity and calls CRApplication.activate, and onPause
 * calls CRApplication.deactivate, so each activate is paired with a deactivate. The Exit button on
 * every status message dismisses it and posts a NoopEvent, at most once per activity instance.
 */
package com.jalvebex.gui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jalvebex.CRApplication;
import com.jalvebex.ConnectionState;
import com.jalvebex.event.ConnectionHolder;
import com.jalvebex.event.NoopEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base class for fragment based activities.<br>
 * <br>
 * Handles connection status events.
 */
public class CRFragmentActivity extends FragmentActivity {

    /**
     * Set in onCreate and read by the click listeners and postExitOnce, which would throw if they
     * ran before onCreate.
     */
    private EventBus bus;
    /**
     * Guard read and set only by postExitOnce, so a repeated Exit tap posts nothing more.
     */
    private boolean postedExit;

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, before the application is marked active.
        ProgressHelper.initialize(this);

        CRApplication.activate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CRApplication.deactivate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus = EventBus.getDefault();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * CONNECTED only clears the current message, INVALID_REGISTRATION and UNREGISTERED are
     * ignored, and every other state goes to showConnectionStatus; for example, CONNECTING shows
     * "Please wait..." with an Exit button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionHolder connection) {
        if (connection.getConnection() == ConnectionState.CONNECTED)
            ProgressHelper.getInstance().dismiss();
        else if (connection.getConnection() != ConnectionState.INVALID_REGISTRATION && connection.getConnection() != ConnectionState.UNREGISTERED)
            showConnectionStatus(connection);
    }

    /**
     * Maps a state to a modal message with one Exit button; states with no case end up with
     * nothing shown, because the earlier message is dismissed first.
     */
    private void showConnectionStatus(ConnectionHolder connection) {
        ConnectionState connectionState = connection.getConnection();

        // Closing dismisses the message and posts the exit event, which happens at most once
        // per activity instance.
        DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProgressHelper.getInstance().dismiss();
                postExitOnce();
            }
        };

        // Posts a NEW_REGISTRATION state on the same bus, which reaches onEvent like any other
        // ConnectionHolder.
        DialogInterface.OnClickListener restartListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bus.post(new ConnectionHolder(ConnectionState.NEW_REGISTRATION));
            }
        };

        // Clearing first keeps at most one status message on screen when states change quickly.
        ProgressHelper.getInstance().dismiss();
        switch (connectionState) {
        case WIFI_CONNECTING:
            ProgressHelper.getInstance().showMessageWithButton("Connecting", "Connecting to network...", "Exit Application", closeListener);
            break;

        case CONNECTING:
            ProgressHelper.getInstance().showMessageWithButton("Connecting", "Please wait...", "Exit Application", closeListener);
            break;

        case INVALID_REGISTRATION:
            ProgressHelper.getInstance().showMessageWithButton("Connecting", "Device not registered with JalveBex. Please connect to Internet, restart, and register.", "Exit Application", closeListener);
            break;

        case CAMERA_DISCONNECTED:
            ProgressHelper.getInstance().showMessageWithButton("Connecting", "Camera Disconnected. Connect camera.", "Exit Application", closeListener);
            break;

        case CAMERA_UNSUPPORTED:
            ProgressHelper.getInstance().showMessageWithButton("Connecting", "Camera Unsupported!", "Exit Application", closeListener);
            break;

        case DISCONNECTED:
            ProgressHelper.getInstance().showMessageWithButton("Connecting", "Configuring WiFi network...", "Exit Application", closeListener);
            break;
        default:
            break;
        }
    }

    /**
     * Posts the NoopEvent only on the first call; later calls return without posting.
     */
    protected void postExitOnce() {
        if (postedExit)
            return;
        postedExit = true;
        bus.post(new NoopEvent());
    }

}
