/*
 * Decodes only thumbnail URIs, using the library's standard decoder. Every other image key gets a
 * placeholder bitmap.
 */
package com.jalvebex.util;

import android.graphics.Bitmap;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

public class GuardedBitmapDecoder extends BaseImageDecoder {

    public GuardedBitmapDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {
        // The image key is the string checked for the thumbnail form, so the decision rests on the
        // key alone.
        String uriString = imageDecodingInfo.getImageKey();
        if(UriHelper.isThumbUriString(uriString)) {
            // Thumbnail decoding keeps all of the base decoder's behaviour, including its sizing
            // and exceptions.
            return super.decode(imageDecodingInfo);
        }
        // anything but a thumbnail URI gets a 1x1 placeholder instead of being decoded
        return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    }

}
