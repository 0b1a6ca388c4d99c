/*
 * Checks the Wi-Fi list dialog the app shows when no box answers. Setup gives the Wi-Fi shadow
 * three scanned networks, stores one SSID with its key and a licence in the app's preferences, and
 * subscribes to connection states. It then launches MainActivity and waits for SELECT_WIFI before
 * taking the latest dialog as the list. Each test presses one of the dialog's buttons, and
 * tearDown puts back the box address the other tests use and resets the harness.
 */
package com.jalvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvebex.app.MainActivity;
import com.jalvebex.event.ConnectionHolder;
import com.jalvebex.gui.fragments.RegistrationFragment;
import com.jalvebex.ptp.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/** When no box answers, the app lists the box networks that the phone sees and joins one. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {

    /**
     * Synchronized because EventBus calls onEvent on the posting thread, which need not be the
     * test thread; reads lock the list, as at the end of the connect test.
     */
    private final List<ConnectionState> posted = Collections.synchronizedList(new ArrayList<ConnectionState>());
    private WifiManager wifiManager;
    private ShadowWifiManager wifi;
    private FragmentActivity activity;
    private Dialog wifiList;

    @Subscribe
    public void onEvent(ConnectionHolder holder) {
        posted.add(holder.getConnection());
    }

    private static ScanResult network(String ssid) {
        // Only the SSID differs between scanned networks: each is a WPA2-PSK network with the same
        // BSSID, signal and frequency.
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[WPA2-PSK]", -50, 2437);
    }

    @Before
    public void noBoxAnswers() throws Exception {
        System.setProperty("jalvebex.boxAddress", "");
        Context context = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi = shadowOf(wifiManager);
        wifi.setScanResults(Arrays.asList(network("JalveBex-567"), network("HomeNetwork"), network("JalveBex-890")));
        // The SSID entry pairs JalveBex-567 with the key JBX1234567, which the joined
        // configuration must carry; JalveBex-890 has no entry.
        context.getSharedPreferences("com.jalvebex.app", Context.MODE_PRIVATE).edit()
                .putStringSet("licenses_", Collections.singleton("SkJYMTIzNDU2Nw==;c2lnbmF0dXJl"))
                .putStringSet("ssids_", Collections.singleton("JalveBex-567;JBX1234567")).commit();
        // Registered before launch so that no early state is missed.
        EventBus.getDefault().register(this);
        activity = AppHarness.launch(MainActivity.class);
        AppHarness.awaitState(ConnectionState.SELECT_WIFI);
        wifiList = ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty("jalvebex.boxAddress", "127.0.0.1");
        AppHarness.reset();
    }

    private List<String> listed() {
        RadioGroup group = (RadioGroup) wifiList.findViewById(Resources.Id.wifiRadioGroup);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < group.getChildCount(); i++)
            names.add(((RadioButton) group.getChildAt(i)).getText().toString());
        return names;
    }

    @Test
    public void connectJoinsTheChosenBoxNetworkWithItsStoredKeyThenPollsAgain() throws Exception {
        assertTrue(wifiList.isShowing());
        // Only the two JalveBex networks are listed, in scan order; HomeNetwork is left out.
        assertEquals(Arrays.asList("JalveBex-567", "JalveBex-890"), listed());

        // Connect is pressed with no choice made, and JalveBex-567, the first one listed, is the
        // network configured.
        wifiList.findViewById(Resources.Id.connectButton).performClick();
        AppHarness.settle(300);
        // The shadow is then made to report the chosen SSID as the current connection, and the 2.5
        // s settle lets the app see it and poll again.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("JalveBex-567");
        wifi.setConnectionInfo(joined);
        AppHarness.settle(2500);

        WifiConfiguration config = wifiManager.getConfiguredNetworks().get(0);
        // WifiConfiguration keeps an SSID and a pre-shared key as quoted strings, so both are
        // compared with their quotes.
        assertEquals("\"JalveBex-567\"", config.SSID);
        assertEquals("\"JBX1234567\"", config.preSharedKey);
        synchronized (posted) {
            // WIFI_CONNECTED must come after at least one earlier state and be followed by
            // SELECT_WIFI, because the poll after joining still finds no box.
            int connected = posted.indexOf(ConnectionState.WIFI_CONNECTED);
            assertTrue(posted.toString(), connected > 0 && posted.subList(connected, posted.size()).contains(ConnectionState.SELECT_WIFI));
        }
    }

    @Test
    public void registerLeavesTheListForTheRegistrationScreen() throws Exception {
        wifiList.findViewById(Resources.Id.registerWiFiButton).performClick();
        AppHarness.settle(300);

        // The list is dismissed and the RegistrationFragment is shown in its place.
        assertTrue(!wifiList.isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(RegistrationFragment.TAG).isVisible());
    }

    @Test
    public void refreshListsTheNetworksOfANewScan() throws Exception {
        // The next scan has one network, and the list must show only that one, not the earlier
        // three.
        wifi.setScanResults(Arrays.asList(network("JalveBex-111")));
        wifiList.findViewById(Resources.Id.refreshWiFiButton).performClick();
        AppHarness.settle(300);

        assertEquals(Arrays.asList("JalveBex-111"), listed());
        // Each scan's receiver is gone once it has taken its results.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).isEmpty());

        // The screen made again, as a change of configuration does, gets a list of its own.
        Activity again = AppHarness.lifecycle(activity).recreate().get();
        AppHarness.settle(300);
        // The old dialog closes with its activity; the search below keeps the last showing dialog
        // that has the radio group.
        assertFalse(wifiList.isShowing());
        Dialog list = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(Resources.Id.wifiRadioGroup) != null)
                list = dialog;
        // The dialog's context wraps the new activity, so the list belongs to it; if no dialog was
        // found, the null list fails the test.
        assertSame(again, ((ContextWrapper) list.getContext()).getBaseContext());
    }
}
