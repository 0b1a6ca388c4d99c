package com.jalvebex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.jalvebex.ptp.Resources;

/**
 * Static accessors over the default shared preferences. Keys come from string resources, except
 * the Dropbox token.
 */
public class Preferences {
    public static boolean isClientMode(Context context) {
        // The default is a string resource parsed as boolean, so anything other than "true"
        // (ignoring case) gives false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(Resources.Strings.PREF_CLIENT_MODE),
                Boolean.parseBoolean(context.getString(Resources.Strings.DEFAULT_CLIENT_MODE_VALUE)));
    }

    public static String getGridlinesSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(Resources.Strings.PREF_NUM_GRIDLINES), "Off");
    }

    public static String getDropboxToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("DropboxAccessToken", null);
    }

    public static void setDropboxToken(Context context, String value) {
        // commit() writes synchronously, so the token is persisted when this returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("DropboxAccessToken", value).commit();
    }

    public static int getGridlinesColor(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // A stored value that Color.parseColor cannot read falls back to white instead of
            // throwing.
            return Color.parseColor(prefs.getString(context.getString(Resources.Strings.PREF_GRIDLINES_COLOR), "WHITE"));
        } catch (Exception e) {
            e.printStackTrace();
            return Color.WHITE;
        }
    }

    /**
     * Stored as seconds in a string. For example, "1.5" gives 1500 ms. An unparsable value gives
     * 0.
     */
    public static int getAdditionalDelayMs(Context context) {
        try {
            float val = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(context.getString(Resources.Strings.PREF_ADDITIONAL_DELAY_VALUE), "0.0"));
            return (int) (val * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isFilenameOverlayEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(Resources.Strings.PREF_FILENAME_OVERLAY), false);
    }

    public static String getWatermarkText(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(Resources.Strings.PREF_WATERMARK_TEXT), "NONE");
    }

    public static boolean isWatermarkEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(Resources.Strings.PREF_WATERMARK_ENABLED), false);
    }

    public static boolean isSharingEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(Resources.Strings.PREF_SHARING_ENABLED), false);
    }

    public static boolean isShareLiveView(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(Resources.Strings.PREF_SHARE_LIVE_VIEW), false);
    }

    public static boolean isAutoSharingEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(Resources.Strings.PREF_AUTO_SHARING_ENABLED), false);
    }

    /**
     * Maps the stored boolean to 1 when set and 0 otherwise.
     */
    public static int getConnectionMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(Resources.Strings.PREF_CONNECTION_MODE), false) ? 1 : 0;
    }
}
