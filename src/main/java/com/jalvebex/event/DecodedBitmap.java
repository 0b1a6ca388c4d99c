/*
 * Decodes image bytes into a bitmap once, at construction.
 */
package com.jalvebex.event;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

public class DecodedBitmap {
    public Bitmap bitmap;

    public DecodedBitmap(ByteBuffer imageData, int length) {
        // The bitmap stays null when the bytes cannot be decoded.
        this.bitmap = BitmapFactory.decodeByteArray(imageData.array(), 0, length);
    }

}
