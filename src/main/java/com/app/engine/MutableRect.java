/*
 * Public edge fields, as passed to SurfaceUpdater.update to give the area to redraw.
 */
package com.app.engine;

public class MutableRect {
	public int left, top, right, bottom;
}
