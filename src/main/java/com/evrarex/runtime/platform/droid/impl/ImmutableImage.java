/*
 * Image that wraps the Bitmap it is given, without copying it. Size and pixel reads go straight to
 * that bitmap, and asking for graphics always throws.
 */
package com.evrarex.runtime.platform.droid.impl;

import android.graphics.Bitmap;

import app.ui.Image;
import app.ui.Graphics;

/**
 * A decoded or copied image; it has no graphics.
 */
public class ImmutableImage extends Image {

	private Bitmap bitmap;

	public ImmutableImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Snapshot of the image's current pixels; later drawing into it does not show here.
	 */
	public ImmutableImage(MutableImage image) {
		this(image.getBitmap().copy(Bitmap.Config.ARGB_8888, false));
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public int getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
			int height) {
		// getPixels writes each row of the area into rgbData starting at offset, with rows
		// scanlength apart. Android throws if the area leaves the bitmap or the array is too
		// small.
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	@Override
	public Graphics getGraphics() {
		throw new IllegalStateException("Image is immutable");
	}

	@Override
	public boolean isMutable() {
		return false;
	}
}
