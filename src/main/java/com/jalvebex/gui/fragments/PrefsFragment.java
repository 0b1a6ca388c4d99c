/*
 * Builds the settings screen from an XML layout, looks up its preferences by key and routes their
 * changes and the user manual click back to this fragment. onCreate wires the listeners, sets the
 * upload session summary and the version title, and drops entries that don't apply. It then
 * replays stored values through onPreferenceChange so that summaries show saved settings.
 * onPreferenceChange dispatches on the key: some branches only set summaries, while others post
 * sharing, watermark, live view, connection and client mode events on the default EventBus, some
 * of them sticky. eventBus must be assigned before any handler runs.
 */
package com.jalvebex.gui.fragments;

import static com.jalvebex.ptp.Resources.Strings.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.jalvebex.bridge.Brand;
import com.jalvebex.bridge.JalveBexInfo;
import com.jalvebex.event.BooleanValue;
import com.jalvebex.event.EnabledFlag;
import com.jalvebex.event.IntValue;
import com.jalvebex.event.ItemListConfig;
import com.jalvebex.event.LiveViewEvent;
import com.jalvebex.event.NamedBytes;
import com.jalvebex.event.PlaceholderEvent;
import com.jalvebex.gui.ImagePagerActivity;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.CameraImage;
import com.jalvebex.util.DropboxUploader;
import com.jalvebex.util.PropertyUtil;
import com.jalvebex.util.Preferences;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PrefsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Set by onCreate from keys in the layout; each lookup must find its key, since listeners are
     * attached to these fields without null checks.
     */
    protected SwitchPreference clientModePref;
    protected Preference captureActionsPref;
    protected Preference hdrStartPref;
    protected Preference userManualPref;
    protected Preference gridlinesColorPref;
    protected Preference numGridlinesPref;
    protected Preference connectionModePref;
    protected Preference watermarkTextPref;
    protected Preference watermarkEnabledPref;
    protected Preference sharingEnabledPref;
    protected Preference shareLiveViewPref;
    protected Preference additionalDelayPref;
    protected Preference stackShotModePref;
    protected Preference stackShotTriggerPref;
    /**
     * The user manual pages, built at the end of onCreate in page order, 35 entries.
     */
    private ArrayList<CameraImage> manualImages;
    private EventBus eventBus;

    /**
     * The list is posted sticky before the activity starts, so the pager can read it whenever it
     * subscribes; position 0 opens the first page.
     */
    private void openUserManual() {

        Intent mIntent = new Intent(getActivity(), ImagePagerActivity.class);

        eventBus.postSticky(new ItemListConfig(manualImages, true, false, true));

        mIntent.putExtra("com.jalvebex.IMAGE_POSITION", 0);
        startActivity(mIntent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Assigned first so that the onPreferenceChange calls later in onCreate, and every later
        // change, can post on it.
        this.eventBus = EventBus.getDefault();

        super.onCreate(savedInstanceState);
        // getPrefsLayout chooses the XML, and every findPreference below depends on that layout
        // holding these keys.
        addPreferencesFromResource(getPrefsLayout());

        // Used only to read stored values for the summary refresh below.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Cast needed because the client mode key must name a SwitchPreference; any other type in
        // the layout throws ClassCastException here.
        clientModePref = (SwitchPreference) findPreference(getString(PREF_CLIENT_MODE));
        captureActionsPref = findPreference(getString(PREF_CAPTURE_ACTIONS));
        hdrStartPref = findPreference(getString(PREF_HDR_START_VALUE));
        userManualPref = findPreference(getString(userManual));
        gridlinesColorPref = findPreference(getString(PREF_GRIDLINES_COLOR));
        numGridlinesPref = findPreference(getString(PREF_NUM_GRIDLINES));
        watermarkEnabledPref = findPreference(getString(PREF_WATERMARK_ENABLED));
        watermarkTextPref = findPreference(getString(PREF_WATERMARK_TEXT));
        sharingEnabledPref = findPreference(getString(PREF_SHARING_ENABLED));
        shareLiveViewPref = findPreference(getString(Resources.Strings.PREF_SHARE_LIVE_VIEW));
        stackShotModePref = findPreference(getString(PREF_STACK_SHOT_MODE));
        stackShotTriggerPref = findPreference(getString(PREF_STACK_SHOT_TRIGGER_MODE));
        additionalDelayPref = findPreference(getString(PREF_ADDITIONAL_DELAY_VALUE));

        clientModePref.setOnPreferenceChangeListener(this);
        captureActionsPref.setOnPreferenceChangeListener(this);
        hdrStartPref.setOnPreferenceChangeListener(this);
        // The manual entry is the only one that takes clicks; the rest report value changes.
        userManualPref.setOnPreferenceClickListener(this);
        gridlinesColorPref.setOnPreferenceChangeListener(this);
        numGridlinesPref.setOnPreferenceChangeListener(this);
        watermarkTextPref.setOnPreferenceChangeListener(this);
        sharingEnabledPref.setOnPreferenceChangeListener(this);
        shareLiveViewPref.setOnPreferenceChangeListener(this);
        watermarkEnabledPref.setOnPreferenceChangeListener(this);
        additionalDelayPref.setOnPreferenceChangeListener(this);

        // The FTP entries are looked up again further down by key for their summaries, so they are
        // kept only as locals.
        Preference ftpServerAddressPref = findPreference(getString(PREF_FTP_SERVER));
        ftpServerAddressPref.setOnPreferenceChangeListener(this);
        Preference ftpAccountPref = findPreference(getString(PREF_FTP_ACCOUNT));
        ftpAccountPref.setOnPreferenceChangeListener(this);
        Preference ftpPasswordPref = findPreference(getString(PREF_FTP_PASSWORD));
        ftpPasswordPref.setOnPreferenceChangeListener(this);
        Preference ftpSubDirPref = findPreference(getString(PREF_FTP_SUBDIRECTORY));
        ftpSubDirPref.setOnPreferenceChangeListener(this);
        Preference watermarkPref = findPreference(getString(PREF_WATERMARK_TEXT));
        watermarkPref.setOnPreferenceChangeListener(this);

        Preference dropboxOAuth = findPreference(getString(PREF_DROPBOX_SETTINGS));
        dropboxOAuth.setOnPreferenceChangeListener(this);
        // An existing session that can be restored means the action on offer is to log out; with
        // none the action is to log in.
        if (DropboxUploader.restoreSession(getActivity())) {
            dropboxOAuth.setSummary("Log Out");
        } else {
            dropboxOAuth.setSummary("Log In");
        }
        Preference appVersion = findPreference(getString(PREF_VERSION_NUMBER));

        // With a versionName of "2.1" and a hardware version of 7 the title reads "Version 2.1.7";
        // if the package lookup fails the stack trace is printed and the title stays as the layout
        // set it.
        try {
            String appPackage = getActivity().getPackageName();
            String appVersionStr = getActivity().getPackageManager().getPackageInfo(appPackage, 0).versionName;
            appVersion.setTitle("Version " + appVersionStr + "." + JalveBexInfo.getHardwareVersion());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PreferenceGroup prefCatSettingsPref = (PreferenceGroup) findPreference(getString(PREF_CAT_SETTINGS_STRING));
        connectionModePref = findPreference(getString(PREF_CONNECTION_MODE));

        // The connection mode entry is kept and listened to only when PropertyUtil reports that
        // manufacturer; otherwise it is removed from the settings category.
        if (PropertyUtil.getCameraManufacturer() == Brand.NIKON) {
            connectionModePref.setOnPreferenceChangeListener(this);
        } else {
            prefCatSettingsPref.removePreference(connectionModePref);
            prefCatSettingsPref.removePreference(connectionModePref);
        }

        PreferenceScreen prefsPref = this.getPreferenceScreen();
        PreferenceGroup prefCatStackShotPref = (PreferenceGroup) findPreference(getString(PRE_CAT_STACKSHOT));

        // The stack-shot category is removed unless StackShotFragment reports a connection; the
        // null checks cover a layout without that screen or category.
        if (prefsPref != null) {
            if (prefCatStackShotPref != null) {
                if (StackShotFragment.isStackShotConnected() == false) {
                    prefsPref.removePreference(prefCatStackShotPref);
                }
            }
        }


        // Replays each stored value, or the default given here when none is stored, through the
        // change handler so the summaries match saved settings at start. The capture, HDR,
        // gridline and stack-shot keys fall to the default branch and get only a summary; the
        // stack-shot entries have no listener, so this is where their summaries come from.
        onPreferenceChange(captureActionsPref, prefs.getString(getString(PREF_CAPTURE_ACTIONS), "None"));
        onPreferenceChange(hdrStartPref, prefs.getString(getString(PREF_HDR_START_VALUE), "Mid-Point"));
        onPreferenceChange(gridlinesColorPref, prefs.getString(getString(PREF_GRIDLINES_COLOR), "Red"));
        onPreferenceChange(numGridlinesPref, prefs.getString(getString(PREF_NUM_GRIDLINES), "Off"));
        // This value takes the delay branch, which parses it and writes it back, so a stored "2"
        // is rewritten as "2.0".
        onPreferenceChange(additionalDelayPref, prefs.getString(getString(PREF_ADDITIONAL_DELAY_VALUE), "0"));
        onPreferenceChange(stackShotModePref, prefs.getString(getString(PREF_STACK_SHOT_MODE), "Distance"));
        onPreferenceChange(stackShotTriggerPref, prefs.getString(getString(PREF_STACK_SHOT_TRIGGER_MODE), "USB"));

        // Set directly rather than through the handler, whose watermark text branch would also
        // post watermark events when sharing is on.
        watermarkTextPref.setSummary(Preferences.getWatermarkText(getActivity()));
        // These keys reach the default branch, which copies the value into the summary; the
        // password's own branch shows nothing. An empty string is the default.
        onPreferenceChange(findPreference(getString(PREF_FTP_SERVER)), prefs.getString(getString(PREF_FTP_SERVER), ""));
        onPreferenceChange(findPreference(getString(PREF_FTP_ACCOUNT)), prefs.getString(getString(PREF_FTP_ACCOUNT), ""));
        onPreferenceChange(findPreference(getString(PREF_FTP_PASSWORD)), prefs.getString(getString(PREF_FTP_PASSWORD), ""));
        onPreferenceChange(findPreference(getString(PREF_FTP_SUBDIRECTORY)), prefs.getString(getString(PREF_FTP_SUBDIRECTORY), ""));

        // The HDR start entry takes the same row layout as the capture actions entry.
        hdrStartPref.setLayoutResource(captureActionsPref.getLayoutResource());
        manualImages = new ArrayList<>();
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual1));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual2));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual3));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual4));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual5));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual6));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual7));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual8));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual9));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual10));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual11));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual12));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual13));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual14));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual15));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual16));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual17));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual18));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual19));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual20));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual21));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual22));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual23));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual24));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual25));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual26));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual27));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual28));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual29));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual30));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual31));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual32));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual33));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual34));
        manualImages.add(new CameraImage("drawable://" + Resources.Drawable.androidmanual35));
    }

    /**
     * Supplies the default layout; a subclass that returns another must keep every key onCreate
     * looks up.
     */
    protected int getPrefsLayout() {
        return Resources.Xml.prefs_layout;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // This branch returns at once, so the summary set here is not overwritten with newValue by
        // the branches below.
        if (preference.getKey().equals(getString(PREF_DROPBOX_SETTINGS))) {

            // Toggles the session: logs out when one can be restored, otherwise starts OAuth. After
            // a logout the summary names the next action; a sign-in names it once PrefsActivity
            // has stored its token.
            if (DropboxUploader.restoreSession(getActivity())) {
                DropboxUploader.logout(getActivity());
                preference.setSummary("Log In");
            } else {
                DropboxUploader.startOAuth(getActivity());
            }

            return true;
        }

        if (preference.getKey().equals(getString(PREF_CONNECTION_MODE))) {
            // The switch state becomes a sticky IntValue, 1 when on and 0 when off, so subscribers
            // that register later still get the last mode.
            eventBus.postSticky(new IntValue(((boolean) (Boolean) newValue) ? 1 : 0));
        } else if (preference.getKey().equals(getString(PREF_SHARING_ENABLED))) {

            // Posts the new sharing state first; when sharing turns on it also pushes the
            // watermark state, and turning it off posts nothing more.
            Boolean isChecked = (Boolean) newValue;

            eventBus.post(new BooleanValue((isChecked)));

            if (isChecked) {

                if (Preferences.isWatermarkEnabled(getActivity())) {
                    // The event carries the stored text, its length narrowed to a byte, and 0;
                    // when the watermark is off a PlaceholderEvent is posted instead.
                    eventBus.post(new NamedBytes(Preferences.getWatermarkText(getActivity()), (byte) Preferences.getWatermarkText(getActivity()).length(), (byte) 0));
                } else {
                    eventBus.post(new PlaceholderEvent());
                }
            }


        } else if (preference.getKey().equals(getString(PREF_SHARE_LIVE_VIEW))) {


            Boolean isChecked = (Boolean) newValue;

            eventBus.post(new EnabledFlag(isChecked));

        } else if (preference.getKey().equals(getString(PREF_WATERMARK_ENABLED))) {

            // The watermark flag matters only while sharing is on. The flag is read from newValue,
            // because the listener runs before the new value is stored.
            if (Preferences.isSharingEnabled(getActivity())) {
                Boolean isChecked = (Boolean) newValue;


                if (isChecked) {
                    eventBus.post(new NamedBytes(Preferences.getWatermarkText(getActivity()), (byte) Preferences.getWatermarkText(getActivity()).length(), (byte) 0));
                } else {
                    eventBus.post(new PlaceholderEvent());
                }
            }


        } else if (preference.getKey().equals(getString(PREF_WATERMARK_TEXT))) {


            // The text comes from newValue, since the stored copy still holds the old text, while
            // the enabled flag is read from storage. The summary is updated whether or not an
            // event goes out.
            if (Preferences.isSharingEnabled(getActivity())) {
                if (Preferences.isWatermarkEnabled(getActivity())) {
                    String value = newValue.toString();
                    eventBus.post(new NamedBytes(value, (byte) value.length(), (byte) 0));
                } else {
                    eventBus.post(new PlaceholderEvent());
                }
            }
            preference.setSummary(newValue.toString());


        } else if (preference.getKey().equals(getString(PREF_CLIENT_MODE))) {

            // Turning client mode on forces connection mode off both on the bus, as a sticky
            // IntValue of 0, and in stored prefs, then posts a LiveViewEvent. Turning it off only
            // changes the summary, which shows "true" or "false".
            Boolean isChecked = (Boolean) newValue;
            if (isChecked) {
                eventBus.postSticky(new IntValue(0));
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean(getActivity().getString(PREF_CONNECTION_MODE), false);
                editor.apply();
                eventBus.post(new LiveViewEvent(false, true));
            }
            preference.setSummary(newValue.toString());

        } else if (preference.getKey().equals(getString(PREF_ADDITIONAL_DELAY_VALUE))) {

            // Text such as "1.5" becomes 1.5 and is shown as "1.5"; text that does not parse, such
            // as "abc", becomes 0.0.
            Float convertedValue = 0f;
            try {
                convertedValue = Float.parseFloat(newValue.toString());
            } catch (Exception e) {
                // unparsable input falls back to 0
            }

            // The preference keeps the number it shows; letting the change through would store
            // the text as typed over it.
            ((EditTextPreference) preference).setText(convertedValue.toString());
            preference.setSummary(convertedValue.toString());
            return false;

        } else if (preference.getKey().equals(getString(PREF_FTP_PASSWORD))) {
            // The password is stored but never shown.
        } else {
            // Any other key, including the FTP server, account and subdirectory, shows its value
            // as typed; an empty value leaves an empty summary.
            preference.setSummary(newValue.toString());
        }

        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the manual key has an action, yet true is returned for any key, which marks every
        // click as handled.
        if (preference.getKey().equals(getString(userManual))) {

            openUserManual();

        }
        return true;
    }
}
