/*
 * Shows the connecting screen and runs the Wi-Fi selection step through the default EventBus.
 * Sticky connection states arrive on the main thread. SELECT_WIFI shows a network list dialog, and
 * RESTART or WIFI_CONNECTED drops that dialog and restarts the controller's polling. A TextEvent
 * carrying a network name is handled on a background thread: it posts WIFI_CONNECTING, tries the
 * connection, then posts WIFI_CONNECTED or RESTART plus an error entry. Those posts feed back into
 * the connection handler above. The fragment receives events only between onResume and onPause.
 */
package com.jalvebex.gui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.ConnectionState;
import com.jalvebex.WifiHelper;
import com.jalvebex.WifiListDialog;
import com.jalvebex.controller.JalveBexController;
import com.jalvebex.ptp.Resources;
import com.jalvebex.event.ConnectionHolder;
import com.jalvebex.event.SettingEntry;
import com.jalvebex.event.TextEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectingFragment extends Fragment {

	public static final String TAG = ConnectingFragment.class.getName();

	/**
	 * One bus is shared by every instance of this fragment; each instance registers itself in
	 * onResume.
	 */
	private static final EventBus eventBus = EventBus.getDefault();

	/**
	 * Created on the first SELECT_WIFI and reused for later ones, until the view is destroyed or a
	 * RESTART or WIFI_CONNECTED clears it.
	 */
	private WifiListDialog connectDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained across configuration changes; its view and dialog are not.
		setRetainInstance(true);
	}

	@Override
	public void onResume() {
		// Registering replays the latest sticky ConnectionHolder, so a pending SELECT_WIFI shows
		// the list again when the fragment comes back.
		eventBus.register(this);
		super.onResume();
		// There is no controller when the activity could not make one.
		if (JalveBexController.getInstance() != null && JalveBexController.getInstance().getState() == ConnectionState.DISCONNECTED)
		    JalveBexController.getInstance().restartPolling();
	}

	@Override
	public void onPause() {
		// After this, TextEvents and connection changes no longer reach a paused fragment.
		eventBus.unregister(this);
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(Resources.Layout.connecting_fragment, container, false);
	}

	@Override
	public void onDestroyView() {
		// The list belongs to the activity that goes with this view; the next SELECT_WIFI builds
		// one for the activity that follows.
		if (connectDialog != null)
			connectDialog.dismiss();
		connectDialog = null;
		super.onDestroyView();
	}

	@Subscribe(sticky=true, threadMode = ThreadMode.MAIN)
	public void onEvent(final ConnectionHolder holder) {

		if (holder.getConnection() == ConnectionState.RESTART ||
				holder.getConnection() == ConnectionState.WIFI_CONNECTED) {
			// The reference is only cleared here, not dismissed, so the next SELECT_WIFI builds a
			// fresh list.
			connectDialog = null;
			// Polling resumes after either outcome of a connect attempt, since the TextEvent
			// handler posts WIFI_CONNECTED on success and RESTART on failure.
			JalveBexController.getInstance().restartPolling();

		} else if (holder.getConnection() == ConnectionState.SELECT_WIFI) {
			if (connectDialog == null)
				connectDialog = new WifiListDialog(getActivity());
			connectDialog.show();
		}
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEvent(final TextEvent wifiEvent) {
		// WifiHelper.connect returns its outcome directly, which is why this handler runs in
		// BACKGROUND mode rather than on the main thread.
		eventBus.post(new ConnectionHolder(ConnectionState.WIFI_CONNECTING));
		if (WifiHelper.connect(wifiEvent.text)) {
			eventBus.post(new ConnectionHolder(ConnectionState.WIFI_CONNECTED));
		} else {
			// RESTART is posted before the error entry, so the dialog reference is cleared and
			// polling restarts alongside the failure message.
			eventBus.post(new ConnectionHolder(ConnectionState.RESTART));
			eventBus.post(new SettingEntry("Failed to connect to " + wifiEvent.text, null, MessageHelper.Severity.ERROR, true));
		}
	}

}
