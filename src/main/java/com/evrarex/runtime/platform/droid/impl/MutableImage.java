/*
 * Image backed by a new ARGB_8888 bitmap of the given size, filled once at creation. All drawing
 * goes through a single AndroidDisplayGraphics bound to that bitmap, and ImmutableImage can take a
 * snapshot of it.
 */
package com.evrarex.runtime.platform.droid.impl;

import android.graphics.Bitmap;

import app.ui.Image;
import app.ui.Graphics;

/**
 * An image that can be drawn into through getGraphics.
 */
public class MutableImage extends Image {

	private Bitmap bitmap;
	private AndroidDisplayGraphics graphics;

	/**
	 * Without withAlpha the fill color is made opaque.
	 */
	public MutableImage(int width, int height, boolean withAlpha, int fillColor) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// OR-ing with 0xFF000000 sets the alpha byte to 0xFF, so 0x00336699 becomes 0xFF336699.
		// With withAlpha the colour is used as given, and an alpha byte of 0 leaves the image
		// transparent.
		bitmap.eraseColor(withAlpha ? fillColor : fillColor | 0xFF000000);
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
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	/**
	 * Created on the first call and kept, so callers can compare it by identity.
	 */
	@Override
	public Graphics getGraphics() {
		if (graphics == null) {
			graphics = new AndroidDisplayGraphics(bitmap);
		}
		return graphics;
	}

	@Override
	public boolean isMutable() {
		return true;
	}
}
