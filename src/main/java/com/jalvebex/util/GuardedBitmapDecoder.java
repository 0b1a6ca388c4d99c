package com.jalvebex.util;

import android.graphics.Bitmap;

import java.io.IOException;

public class GuardedBitmapDecoder extends com.d.a.b.b.a {

    public GuardedBitmapDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    /**
     * Only URIs that UriHelper accepts as thumbnails reach the superclass decoder. Every other URI
     * gets a 1x1 RGB_565 bitmap.
     */
    @Override
    public Bitmap a(com.d.a.b.b.c imageDecodingInfo) throws IOException {
        String uriString = imageDecodingInfo.a();
        if(UriHelper.isThumbUriString(uriString)) {
            return super.a(imageDecodingInfo);
        }
        // anything but a thumbnail URI gets a 1x1 placeholder instead of being decoded
        return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    }

}
