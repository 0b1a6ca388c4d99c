/*
 * Caches whether the camera offers bulb exposure and whether it is in bulb mode, reading both
 * flags from the native PTP library. init creates the single EventBus-registered instance and
 * reads both flags once, so the static getters return false until init has run. Power and reset
 * events, and reports that movie or live view has ended, trigger a fresh read. A FlagPair is
 * posted only when a flag changed.
 */
package com.jalvebex.bridge;

import com.jalvebex.event.FlagPair;
import com.jalvebex.event.LiveViewEvent;
import com.jalvebex.event.MovieEvent;
import com.jalvebex.event.PowerEvent;
import com.jalvebex.event.ResetEvent;
import com.jalvebex.ptp.PtpLibrary;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BulbStateMonitor {
	/**
	 * Set once by init and kept thereafter, which also keeps the subscriber registered with the
	 * EventBus.
	 */
	private static BulbStateMonitor instance;
	private static boolean bulbAvailable;
	private static boolean bulbMode;

	private BulbStateMonitor() {
		EventBus.getDefault().register(this);
	}

	@Override
	protected void finalize() {
		EventBus.getDefault().unregister(this);
	}

	public static void init() {
		if (instance == null) {
			instance = new BulbStateMonitor();
			bulbAvailable = PtpLibrary.INSTANCE.PtpGenericInterface_IsBulbAvailable() > 0;
			bulbMode = PtpLibrary.INSTANCE.PtpGenericInterface_IsBulbMode() > 0;
		}
	}

	public static boolean isBulbAvailable() {
		return bulbAvailable;
	}

	public static boolean isBulbMode() {
		return bulbMode;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(PowerEvent e) {
		updateBulbState();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ResetEvent e) {
		updateBulbState();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MovieEvent e) {
		// Only a non-request event reporting movie mode disabled triggers a re-read; requests and
		// enable notices are ignored.
		if (!e.isRequest() && !e.isEnabled()) {
			updateBulbState();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LiveViewEvent e) {
		if (!e.isRequest() && !e.isEnabled()) {
			updateBulbState();
		}
	}

	/**
	 * Both flags are re-read every time, so each change is noticed even when only one of them
	 * flipped.
	 */
	private void updateBulbState() {
		boolean newBulbAvailable = PtpLibrary.INSTANCE.PtpGenericInterface_IsBulbAvailable() > 0;
		boolean newBulbMode = PtpLibrary.INSTANCE.PtpGenericInterface_IsBulbMode() > 0;
		boolean fire = false;

		if (newBulbAvailable != bulbAvailable) {
			bulbAvailable = newBulbAvailable;
			fire = true;
		}

		if (newBulbMode != bulbMode) {
			bulbMode = newBulbMode;
			fire = true;
		}

		// Posts one FlagPair carrying both current values, even when both flags changed in the
		// same update.
		if (fire) {
			FlagPair fp = new FlagPair(bulbAvailable, bulbMode);
			EventBus.getDefault().post(fp);
		}
	}
}
