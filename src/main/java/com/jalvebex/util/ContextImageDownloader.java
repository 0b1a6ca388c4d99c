/*
 * Opens image streams for URIs that the base downloader passes to its other-source hook. It parses
 * the URI, extracts an id, and gets either a thumbnail or the full object through ImageTasks. The
 * context is held weakly.
 */
package com.jalvebex.util;

import android.content.Context;
import android.net.Uri;

import com.jalvebex.bridge.ImageTasks;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ContextImageDownloader extends BaseImageDownloader {

    WeakReference<Context> contextRef;

    public ContextImageDownloader(Context context) {
        super(context);
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUriString, Object extra) throws FileNotFoundException {
        InputStream isObject;
        Uri imageUri = Uri.parse(imageUriString);
        int id = UriHelper.getIdFromUri(imageUri);
        // An id of -1 means no id could be extracted from the URI, so null is returned and no
        // stream is opened.
        if (id == -1) {
            return null;
        }
        // This may be null once the context has been collected. It is passed on unchanged.
        final Context context = contextRef.get();
        if (UriHelper.isThumbUri(imageUri)) {
            isObject = ImageTasks.retrieveThumbnail(id, context, false);
        } else {
             // Full objects are opened with the auto-sharing preference, read from the same
             // context.
             isObject = ImageTasks.openObjectStream(id,
                    context,
                    Preferences.isAutoSharingEnabled(context));
        }
        return isObject;
    }
}
