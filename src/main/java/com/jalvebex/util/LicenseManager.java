package com.jalvebex.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.Log;

import com.jalvebex.ConnectionState;
import com.jalvebex.event.ConnectionHolder;
import com.jalvebex.event.NoopEvent;
import com.jalvebex.event.SettingEntry;
import com.jalvebex.event.StringPair;
import com.jalvebex.gui.ProgressHelper;
import com.jalvebex.gui.fragments.MessageHelper;
import com.jalvebex.ptp.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Registers a license code with the license server, keeps the signed result in shared preferences,
 * and checks stored licenses against a certificate's public key, tied to this device's Wi-Fi MAC
 * address.
 */
public class LicenseManager {
    private Context context;
    private PublicKey publicKey;
    private byte[] licenseCode;
    private EventBus eventBus;

    public LicenseManager(Context context) {
        this.context = context;
        eventBus = EventBus.getDefault();
        // Registering here lets the onEvent(StringPair) subscriber receive registration requests.
        eventBus.register(this);
    }

    /**
     * Stores "base64(licenseCode);base64(lic)" in "licenses_". licenseCode must already be set, as
     * onEvent does first. Returns true even when the entry already existed.
     */
    boolean saveLicense(byte[] lic) {
        String licStr, mac;

        try {
            licStr = Base64.encodeToString(licenseCode, Base64.NO_WRAP);
            mac = Base64.encodeToString(lic, Base64.NO_WRAP);
            SharedPreferences prefs = context.getSharedPreferences("com.jalvebex.app", Context.MODE_PRIVATE);
            Set<String> licenses = prefs.getStringSet("licenses_", new TreeSet<String>());
            // The set from getStringSet must not be modified in place, so a copy is edited and
            // written back.
            Set<String> newLicenses = new TreeSet<String>(licenses);
            // commit() runs only for a new entry, so registering the same code twice writes
            // nothing.
            if (newLicenses.add(licStr + ";" + mac))
                prefs.edit().putStringSet("licenses_", newLicenses).commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores "ssid;key" in "ssids_". Neither part may contain ";", or getSsids and findSsidKey
     * split the entry wrongly.
     */
    boolean saveSsid(String ssid, String key) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("com.jalvebex.app", Context.MODE_PRIVATE);
            Set<String> licenses = prefs.getStringSet("ssids_", new TreeSet<String>());
            Set<String> newLicenses = new TreeSet<String>(licenses);
            if (newLicenses.add(ssid + ";" + key))
                prefs.edit().putStringSet("ssids_", newLicenses).commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Joins all lines without their line terminators. On a read error it returns what was read so
     * far instead of throwing.
     */
    public static String readStream(final InputStream in) {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Runs on an EventBus background thread, so the blocking HTTP request does not hold up the UI.
     * event.first is the license code and event.second the registration email.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(StringPair event) {
        boolean success = false;
        String message = "Failed to register";
        HttpURLConnection client = null;
        // The setting jalvebex.licenseServer points the request at another licence server.
        String url = System.getProperty("jalvebex.licenseServer", "https://www.license-server.example/cgi-bin/signLicense.cgi") + "?";
        try {
            // Kept so saveLicense can pair the returned signature with the code it was issued for.
            licenseCode = event.first.getBytes("UTF-8");
            ProgressHelper.getInstance().showMessageWithButton("Registering...", "Please wait...", "Exit Application", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    eventBus.post(new NoopEvent());
                }
            });
            // The code is sent with this device's MAC appended, the same bytes verifyLicense
            // checks the signature against.
            String b64 = Base64.encodeToString(appendMacAddress(event.first.getBytes("UTF-8")), Base64.NO_WRAP);
            Uri apiUri = Uri.parse(url);
            apiUri = apiUri.buildUpon()
                    .appendQueryParameter("licenseCode", b64)
                    .appendQueryParameter("registrationEmail", event.second)
                    .build();
            url = apiUri.toString();
            URL u;
            try {
                u = new URL(url);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                client = (HttpURLConnection) u.openConnection();
                int rc = client.getResponseCode();
                if (rc == HttpURLConnection.HTTP_OK) {
                    String response = readStream(client.getInputStream());
                    // Any reply shorter than 20 characters counts as an unreachable server and is
                    // not parsed.
                    if (response == null || response.length() < 20) {
                        message = "Failed to reach license server. Please check network settings.";
                    } else {
                        String tag = "<error>";
                        // The payload is cut from after the opening tag to before a closing tag
                        // one character longer. For example "<error>" is 7 characters, so 8 are
                        // dropped from the end, the length of "</error>".
                        if (response.startsWith(tag)) {
                            message = response.substring(tag.length(), response.length() - (tag.length() + 1));
                        } else {
                            tag = "<license>";
                            if (response.startsWith(tag)) {
                                byte[] lic = Base64.decode(response.substring(tag.length(), response.length() - (tag.length() + 1)), Base64.NO_WRAP);
                                if (saveLicense(lic)) {
                                    message = "Registration successfull!";
                                    success = true;
                                    String key = event.first;
                                    // The network name is "JalveBex-" plus the last three
                                    // characters of the code. For example, a code ending "XYZ"
                                    // gives "JalveBex-XYZ".
                                    String shortKey = "JalveBex-"+key.substring(key.length()-3);
                                    saveSsid(shortKey, key);
                                    getSsids(context);
                                    eventBus.post(new ConnectionHolder(ConnectionState.REGISTERED));
                                } else {
                                    message = "Failed to save license key";
                                }
                            } else {
                                message = "Invalid response: " + response;
                            }
                        }
                    }
                } else {
                    // A status other than 200 is sent to the catch below, which reports the
                    // generic failure message.
                    throw new Exception();
                }

            } catch (Exception e) {
                e.printStackTrace();
                message = "Failed to register";
            } finally {
                if (client != null) {
                    try {
                        client.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = "Failed to register";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on every path except the early return for an unparsable URL.
        ProgressHelper.getInstance().dismiss();

        if (success) {
            eventBus.post(new SettingEntry(message,null, MessageHelper.Severity.INFO,false));
        } else {
            eventBus.post(new SettingEntry(message,"Registration Failure", MessageHelper.Severity.ERROR,true));
        }
    }

    /**
     * Static, so the MAC is read once per process and shared by all instances. A failed read
     * leaves it null and is retried on the next call.
     */
    private static byte[] macAddressCache;

    private byte[] getMacAddress2() {
        if (macAddressCache == null) {
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                String macAddress = wInfo.getMacAddress();
                macAddressCache = macAddress.getBytes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return macAddressCache;
    }

    /**
     * Loads the key from the bundled X.509 certificate once; later calls reuse it.
     */
    private boolean loadPublicKey() {
        if (publicKey != null) return true;

        InputStream is = null;
        try {
            is = context.getResources().openRawResource(Resources.Raw.publickey);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(is);
            publicKey = c.getPublicKey();
            return true;
        } catch (Exception e) {
            Log.e("Registration", e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Verification needs both a license code and a readable MAC.
     */
    private boolean isReady() {
        return licenseCode != null && getMacAddress2() != null;
    }

    /**
     * Returns stripped followed by the MAC string's bytes. For example, a 16-byte code and a
     * 17-character MAC give 33 bytes. Throws if the MAC could not be read.
     */
    public byte[] appendMacAddress(byte[] stripped) {
        byte[] withMac = new byte[stripped.length + getMacAddress2().length];
        System.arraycopy(stripped, 0, withMac, 0, stripped.length);
        System.arraycopy(getMacAddress2(), 0, withMac, stripped.length, getMacAddress2().length);
        return withMac;
    }

    public boolean hasLicenses() {
        SharedPreferences prefs = context.getSharedPreferences("com.jalvebex.app", Context.MODE_PRIVATE);
        Set<String> licenses = prefs.getStringSet("licenses_", new TreeSet<String>());
        return licenses.size() > 0;
    }

    /**
     * Returns the base64 signature stored for the given base64 license code, or null when no entry
     * matches.
     */
    private String findLicense(String licenseCode) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("com.jalvebex.app", Context.MODE_PRIVATE);
            Set<String> licenses = prefs.getStringSet("licenses_", new TreeSet<String>());
            for (String a : licenses) {
                String[] b = a.split(";");
                if (licenseCode.equals(b[0]))
                    return b[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Static, so callers can list saved network names without an instance. Order follows the
     * stored set's iteration.
     */
    public static ArrayList<String> getSsids(Context context) {
        ArrayList<String> ssids = new ArrayList<String>();
        try {
            SharedPreferences prefs = context.getSharedPreferences("com.jalvebex.app", Context.MODE_PRIVATE);
            Set<String> lics = prefs.getStringSet("ssids_", new TreeSet<String>());
            for (String a : lics) {
                String[] b = a.split(";");
                ssids.add(b[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssids;
    }

    /**
     * Returns the key saved for ssid, or null when there is none.
     */
    public static String findSsidKey(Context context, String ssid) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("com.jalvebex.app", Context.MODE_PRIVATE);
            Set<String> licenses = prefs.getStringSet("ssids_", new TreeSet<String>());
            for (String a : licenses) {
                String[] b = a.split(";");
                if (ssid.equals(b[0]))
                    return b[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] sha1(byte[] b) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.reset();
        return md.digest(b);

    }

    /**
     * Putting the provider at position 1 makes it preferred by Signature.getInstance below. Also
     * sets licenseCode as a side effect.
     */
    public boolean verifyLicense(byte[] lic) {
        Security.insertProviderAt(new BouncyCastleProvider(), 1);

        try {
            licenseCode = lic;

            if (!loadPublicKey()) {
                Log.e("Registration", "Failed to load key");
                return false;
            }

            if (!isReady()) {
                Log.e("Registration", "Invalid");
                return false;
            }

            String key = findLicense(Base64.encodeToString(licenseCode, Base64.NO_WRAP));
            if (key == null) {
                Log.e("Registration", "Failed to load license");
                return false;
            }
            byte[] licenseData = Base64.decode(key, Base64.NO_WRAP);

            // The signature covers the SHA-1 digest of code plus MAC, so the digest, not the raw
            // bytes, is passed to update.
            Signature sig = Signature.getInstance(publicKey.getAlgorithm());
            sig.initVerify(publicKey);
            byte[] x = appendMacAddress(licenseCode);
            String t1 = new String(x);
            byte[] t2 = sha1(x);
            sig.update(t2);

            return sig.verify(licenseData);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
