package com.jalvebex.util;

import android.content.UriMatcher;
import android.net.Uri;

public class UriHelper {

    public static final UriMatcher uriMatcher;

    static {
        // Image is code 1 and thumb code 0. Unmatched URIs return NO_MATCH (-1), so 0 means thumb,
        // not "no match".
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.jalvebex", "image/*", 1);
        uriMatcher.addURI("com.jalvebex", "thumb/*", 0);
    }

    public static String getThumbUri(int id) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("jalvebex");
        uriBuilder.authority("com.jalvebex");
        uriBuilder.path("thumb");
        uriBuilder.appendPath(Integer.toString(id));
        return uriBuilder.toString();
    }

    public static String getImageUri(int id) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("jalvebex");
        uriBuilder.authority("com.jalvebex");
        uriBuilder.path("image");
        uriBuilder.appendPath(Integer.toString(id));
        return uriBuilder.toString();
    }

    public static boolean isThumbUriString(String uriString) {
        return isThumbUri(Uri.parse(uriString));
    }

    public static boolean isThumbUri(Uri uri) {
        if (uriMatcher.match(uri) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the trailing numeric id for either kind, or -1 when the URI is unmatched or the id
     * is not an integer.
     */
    public static int getIdFromUri(Uri uri) {
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case 0:
            case 1:
                try {
                    return Integer.parseInt(uri.getLastPathSegment());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return -1;
    }
}
