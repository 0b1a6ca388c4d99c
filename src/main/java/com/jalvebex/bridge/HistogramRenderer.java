/*
 * Builds a histogram image for a picture. decodeSampledBitmap downsamples a file toward about
 * 256,000 pixels and passes the result to renderHistogram. renderHistogram splits the pixels into
 * channel arrays and has the native library draw the histogram. Both methods are static
 * synchronized, so they share the class lock and run one at a time.
 */
package com.jalvebex.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvebex.ptp.PtpLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;

public class HistogramRenderer {

	/**
	 * Decodes the bounds only, then samples toward 640x400 pixels. The sample size applies to each
	 * side, so it is the square root of the area ratio. For example, 6000x4000 gives
	 * 24,000,000/256,000 = 93, whose root 9 the decoder rounds down to 8 per side.
	 */
	public static synchronized Bitmap decodeSampledBitmap(File f, Context ctx) throws FileNotFoundException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		o.inSampleSize = 1;
		BitmapFactory.decodeFile(f.getPath(), o);

		int pixelsWanted = 400 * 640;
		// The division is done in integers before the root, and max with 1 keeps small images at
		// full size; a 640x400 image gives 1/1 = 1, and anything smaller gives 0, which becomes 1.
		int size = Math.max((int) Math.sqrt((o.outWidth * o.outHeight) / pixelsWanted), 1);

		o.inJustDecodeBounds = false;
		o.inSampleSize = size;

		Bitmap sampled = BitmapFactory.decodeFile(f.getPath(), o);
		if (sampled == null)
			throw new FileNotFoundException("No image to decode at " + f.getPath());
		Bitmap result = renderHistogram(sampled,ctx);
		// The sampled bitmap is freed here because only the histogram bitmap leaves the method.
		sampled.recycle();
		return result;
	}
    
    
    /**
     * Holds four arrays of one entry per pixel at once. A non-positive length from the native call
     * makes the method return null, as does any exception while splitting.
     */
    public static synchronized Bitmap renderHistogram(Bitmap sampled,Context ctx) {

            int height = sampled.getHeight();
            int width = sampled.getWidth();
            int length = width * height;
            int[] pixels = new int[length];
            byte[] red = new byte[length];
            byte[] grn = new byte[length];
            byte[] blu = new byte[length];

            sampled.getPixels(pixels, 0, width, 0, 0, width, height);

            // split the pixels into red, green and blue channels
            try {
                for (int i = 0, j = 0; i < pixels.length; i++, j++) {
                    int pixel = pixels[i];
                    // The cast keeps the low eight bits, so a channel value of 200 is stored as
                    // -56 while keeping its bit pattern.
                    red[j] = (byte) ((pixel >> 16) & 0xFF);
                    grn[j] = (byte) ((pixel >> 8) & 0xFF);
                    blu[j] = (byte) (pixel & 0xFF);
                }
            }
            catch( Exception e){
            	e.printStackTrace();
            	return null;
            }
            Pointer generatedHistogramBuffer ;
            PointerByReference histRef = new PointerByReference();
            
            ByteBuffer redBuffer = ByteBuffer.wrap(red);
            ByteBuffer grnBuffer = ByteBuffer.wrap(grn);
            ByteBuffer bluBuffer = ByteBuffer.wrap(blu);
            // The count passed is the last index, one less than the pixel count; a 640x400 input
            // passes 255,999.
            int histLength = PtpLibrary.INSTANCE.Histogram_GenerateRgb(redBuffer, grnBuffer,
                    bluBuffer, (red.length - 1), histRef);
            
            Bitmap result = null;
            if(histLength > 0){
            	 // histRef.getPointer() is the address of the out slot itself; reading a pointer
            	 // at offset 0 fetches the buffer address that the native side stored there.
            	 generatedHistogramBuffer = histRef.getPointer().getPointer(0);
                 byte[] histArray = generatedHistogramBuffer.getByteArray(0, histLength);
                 result = BitmapFactory.decodeByteArray(histArray, 0, histArray.length);
            }
            return result;
    }

}
