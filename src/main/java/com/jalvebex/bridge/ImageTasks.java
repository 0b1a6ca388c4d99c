/*
 * Fetches pictures and thumbnails from the camera through the native PTP library and returns them
 * as in-memory streams. retrieveThumbnail and openObjectStream read the object's info first and
 * reject objects that the library reports as neither JPEG nor raw, then call getThumbnailStream or
 * getObjectStream. The save flag chooses between plain fetch calls and Comms_ variants that take
 * the whole object info. Thumbnails are rotated to the reported orientation, and raw ones get a
 * badge through overlayBadge and scaleBitmap. Each change re-encodes the image as PNG.
 */
package com.jalvebex.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import com.jalvebex.ptp.ObjectInfo;
import com.jalvebex.ptp.PtpLibrary;
import com.jalvebex.ptp.Resources;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class ImageTasks {

	private static String TAG = "ImageTasks";

	/*
	 * returns a thumbnail inputstream, rotated to the reported orientation
	 * and marked with a badge for raw objects.
	 */
	public static InputStream getThumbnailStream(ObjectInfo.ObjectInfoByReference objectInfo, Context ctx, boolean save) {

		// Stays null unless the native call succeeds, so a failure logs and returns null.
		InputStream is = null;

		PointerByReference imageReference = new PointerByReference();
		IntBuffer size = IntBuffer.allocate(1);
		// A one-byte out-parameter for the orientation code; it is copied into objectInfo, so
		// callers see the value too.
		ByteBuffer orientation = ByteBuffer.allocate(1);

		int result;
		if (!save) {
			result = PtpLibrary.INSTANCE.PtpGenericInterface_GetThumbnail(objectInfo.objectId, imageReference, size, orientation);
		} else {
			result = PtpLibrary.INSTANCE.Comms_GetAndShareThumbnail(objectInfo, imageReference, size, orientation);
		}

		if (PtpLibrary.PTP_Response_OK == result) {

			objectInfo.orientation = orientation.get();
			int sizeV = size.get();

			// Reads the buffer address that the native call stored in the reference slot.
			Pointer data = imageReference.getPointer().getPointer(0);

			byte[] bytes = data.getByteArray(0, sizeV);
			is = new ByteArrayInputStream(bytes);

			float degrees = 0;
			// Only the 90 and 270 degree codes lead to rotation; the zero code and any other code
			// leave the bytes as fetched.
			if (objectInfo.orientation != PtpLibrary.ORIENTATION_0_DEG) {
				switch (objectInfo.orientation) {
				case PtpLibrary.ORIENTATION_90_DEG:
					degrees = 90;
					break;
				case PtpLibrary.ORIENTATION_270_DEG:
					degrees = 270;
					break;
					default:
						degrees = 0;
				}

				if (degrees != 0) {
					// decodeStream consumes the stream, so it is replaced below by a fresh stream
					// over the re-encoded bytes.
					Bitmap bmp = BitmapFactory.decodeStream(is);
					Matrix matrix = new Matrix();
					matrix.postRotate(degrees);
					Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument 0 does not affect the output.
					rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
					byte[] b = baos.toByteArray();
					is = new ByteArrayInputStream(b);
				}
			}

			// Runs after rotation, so the badge lands in the bottom-right corner of the upright
			// image.
			if (PtpLibrary.INSTANCE.PtpGenericInterface_IsRawFormat(objectInfo.objectFormat) > 0) {

				Bitmap flat = BitmapFactory.decodeStream(is);
				Bitmap bm = overlayBadge(flat, Resources.Drawable.rawbadge, ctx);

				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 0, bs);
				byte[] buffer = bs.toByteArray();
				is = new ByteArrayInputStream(buffer);
			}

			return is;
		} else {

			if (!save) {
				Log.e(TAG, "PtpGenericInterface_GetAndWriteThumbnail failed." + " Received code: 0x" + Integer.toHexString(result));
			} else
				Log.e(TAG, "Comms_GetAndShareThumbnail failed. Received code: 0x" + Integer.toHexString(result));
		}

		return is;
	}

	/**
	 * Returns null for a null objectInfo or any non-OK result, logging in either case. On success
	 * the whole object is copied into a Java byte array, so it is held entirely in memory.
	 */
	public static InputStream getObjectStream(ObjectInfo.ObjectInfoByReference objectInfo, boolean save) {

		if (objectInfo == null) {
			Log.e(TAG, "PtpGenericInterface_GetAndWriteObject failed." + " Parameter event is null");
			return null;
		}

		InputStream is = null;

		PointerByReference imageReference = new PointerByReference();
		IntBuffer size = IntBuffer.allocate(1);

		int result;
		if (!save) {
			result = PtpLibrary.INSTANCE.PtpGenericInterface_GetObject(objectInfo.objectId, imageReference, size);
		} else {
			result = PtpLibrary.INSTANCE.Comms_GetAndShareObject(objectInfo, imageReference, size);
		}

		if (PtpLibrary.PTP_Response_OK == result) {

			int sizeV = size.get();

			Pointer data = imageReference.getPointer().getPointer(0);

			byte[] bytes = data.getByteArray(0, sizeV);
			is = new ByteArrayInputStream(bytes);

		} else {

			if (!save) {
				Log.e(TAG, "PtpGenericInterface_GetObject failed." + " Received code: 0x" + Integer.toHexString(result));
			} else
				Log.e(TAG, "Comms_GetAndShareObject failed. Received code: 0x" + Integer.toHexString(result));
		}

		return is;

	}

	/*
	 * returns the object inputstream for jpg and raw objects, null for any
	 * other format.
	 */
	public static InputStream openObjectStream(int imageId, Context ctx, boolean save) throws FileNotFoundException {

		ObjectInfo.ObjectInfoByReference objectInfo = new ObjectInfo.ObjectInfoByReference();
		// A failed info lookup throws FileNotFoundException here, whereas retrieveThumbnail
		// returns null in the same case.
		if (PtpLibrary.PTP_Response_OK != PtpLibrary.INSTANCE.PtpGenericInterface_GetObjectInfo(imageId, objectInfo)) {
			Log.e(TAG, "PtpGenericInterface_GetObjectInfo failed");
			throw new FileNotFoundException();
		}

		if ((PtpLibrary.INSTANCE.PtpGenericInterface_IsJpgFormat(objectInfo.objectFormat) != 0 || PtpLibrary.INSTANCE.PtpGenericInterface_IsRawFormat(objectInfo.objectFormat) != 0)) {
			return getObjectStream(objectInfo, save);
		} else {
			return null;
		}

	}

	public static InputStream retrieveThumbnail(int imageId, Context ctx, boolean save) {

		ObjectInfo.ObjectInfoByReference objectInfo = new ObjectInfo.ObjectInfoByReference();
		if (PtpLibrary.PTP_Response_OK != PtpLibrary.INSTANCE.PtpGenericInterface_GetObjectInfo(imageId, objectInfo)) {
			Log.e(TAG, "PtpGenericInterface_GetObjectInfo failed");
			return null;
		}

		// A thumbFormat of zero or less is taken as having no thumbnail, and the method returns
		// null.
		if (objectInfo.thumbFormat <= 0) {
			Log.e(TAG, "retrieveThumbnail failed. No thumbnail exists for object " + objectInfo.objectId);
			return null;
		}

		if ((PtpLibrary.INSTANCE.PtpGenericInterface_IsJpgFormat(objectInfo.objectFormat) == 0
				&&
		     PtpLibrary.INSTANCE.PtpGenericInterface_IsRawFormat(objectInfo.objectFormat) == 0)) {
			Log.e(TAG, "retrieveThumbnail failed. Invalid format " + objectInfo.objectFormat);
			return null;
		}

		return ImageTasks.getThumbnailStream(objectInfo, ctx, save);

	}

	/**
	 * Draws bmp onto a new bitmap of the same size and config, then draws the badge in a square
	 * whose side is the badge's larger dimension, inset 2 pixels from the right and 8 from the
	 * bottom. A 160x120 thumbnail with a 20x12 badge gives the destination (138,92)-(158,112).
	 */
	public static Bitmap overlayBadge(Bitmap bmp, int resId, Context ctx) {

		Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(), resId);

		Bitmap overlay = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
		Canvas canvas = new Canvas(overlay);
		canvas.drawBitmap(bmp, 0, 0, null);

		// draw the badge in the bottom right corner
		int maxSize = Math.max(bm.getWidth(), bm.getHeight());
		Rect destBm = new Rect(overlay.getWidth() - maxSize - 2, overlay.getHeight() - maxSize - 8, overlay.getWidth() - 2, overlay.getHeight() - 8);

		Bitmap bmRem = ImageTasks.scaleBitmap(bm, maxSize, maxSize);

		Rect srcRect = new Rect(0, 0, bm.getWidth(), bm.getHeight());

		canvas.drawBitmap(bmRem, srcRect, destBm, null);

		return overlay;
	}

	/* scales a bitmap. */
	public static Bitmap scaleBitmap(Bitmap bm, int newHeight, int newWidth) {

		// The parameters are height then width, and each scale is target over source; scaling
		// 20x12 to 20x20 gives scaleX 1.0 and scaleY about 1.67.
		int width = bm.getWidth();
		int height = bm.getHeight();
		// CALCULATE THE SCALE
		float scaleX = newWidth / (float) width;
		float scaleY = newHeight / (float) height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();

		matrix.postScale(scaleX, scaleY);

		// RECREATE THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

		return resizedBitmap;
	}

}
