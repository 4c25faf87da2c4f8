/*
 * Screen output: MutableRect bounds pick the area to redraw, and isIdle tells whether drawing is
 * under way.
 */
package com.app.engine;

import android.graphics.Bitmap;
import android.view.View;

/**
 * The surface the device's screen buffer is drawn on.
 */
public interface SurfaceUpdater {
	/** Redraws the given area, or everything for null. */
	void update(MutableRect bounds);

	/** False while a frame is being drawn. */
	boolean isIdle();

	void detachSurface();

	View getView();

	Bitmap getBitmap();
}
