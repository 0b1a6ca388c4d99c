/*
 * A process-wide singleton around WifiManager. init must run before getInstance or connect, which
 * otherwise reach a null instance. Scanning takes two calls: beginScan asks for a scan, and
 * getScanResults reads what the system last found, keeping only the box's networks. connect builds
 * a configuration with the key LicenseManager returns, adds and enables it, then polls once a
 * second until the phone reports that network.
 */
package com.jalvebex;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jalvebex.util.LicenseManager;

import java.util.ArrayList;

/**
 * Finds the box's WiFi networks and joins one, with the key that registration stored for it.
 */
public class WifiHelper {

    /** The box names its network "JalveBex-" and the last three characters of its serial. */
    private static final String BOX_NETWORK_PREFIX = "JalveBex-";
    /**
     * connect polls once a second this many times, so it gives up after about 15 seconds.
     */
    private static final int CONNECT_TIMEOUT_SECONDS = 15;

    private static WifiHelper instance;

    private final Context context;
    private final WifiManager wifiManager;

    private WifiHelper(Context context) {
        // Holding the application context means no activity is kept alive through this singleton.
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized void init(Context context) {
        // Later calls keep the first instance and ignore their context.
        if (instance == null)
            instance = new WifiHelper(context);
    }

    public static WifiHelper getInstance() {
        return instance;
    }

    public void beginScan() {
        wifiManager.startScan();
    }

    /**
     * The box networks of the last scan, each name once.
     */
    public ArrayList<String> getScanResults() {
        ArrayList<String> networks = new ArrayList<String>();
        // A scan can list the same name several times, once per access point or band, hence the
        // duplicate check.
        for (ScanResult result : wifiManager.getScanResults()) {
            if (result.SSID.startsWith(BOX_NETWORK_PREFIX) && !networks.contains(result.SSID))
                networks.add(result.SSID);
        }
        return networks;
    }

    /**
     * Joins the network and blocks until the phone reports it connected, or the timeout passes.
     * A network with no stored key is joined as an open network.
     */
    public static boolean connect(String ssid) {
        WifiManager wifi = instance.wifiManager;
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes the SSID in double quotes, and the same quoted form is what gets
        // compared with getSSID below.
        config.SSID = "\"" + ssid + "\"";
        String key = LicenseManager.findSsidKey(instance.context, ssid);
        if (key == null)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        else
            config.preSharedKey = "\"" + key + "\"";

        int networkId = wifi.addNetwork(config);
        // addNetwork returns -1 on failure. Passing true to enableNetwork also disables the other
        // saved networks.
        if (networkId < 0 || !wifi.enableNetwork(networkId, true))
            return false;
        wifi.reconnect();

        for (int second = 0; second < CONNECT_TIMEOUT_SECONDS; second++) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null && config.SSID.equals(info.getSSID()))
                return true;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and counts as a failure.
                return false;
            }
        }
        return false;
    }
}
