/*
 * An image view that shows a picture decoded from a file.
 */
package com.jalvebex.gui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import java.io.File;

/**
 * Displays a thumbnail image file.
 *
 */
public class Thumbnail extends android.widget.ImageView {

	public Thumbnail(Context context) {
		super(context);
	}

	public Thumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Thumbnail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A null file leaves the current image in place; the whole file is decoded on the calling
	 * thread.
	 */
	public void setImage(File f) {
		if (f != null) {
			this.setImageBitmap(BitmapFactory.decodeFile(f.getPath()));
		}
	}
}
