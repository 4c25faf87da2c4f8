/*
 * One static instance holds the rectangle where the buffer was last drawn: dispatchDraw sets it,
 * and dispatchMotion reads it to turn touches into pointer events. Both do nothing until
 * createVirtualDevice has run, and again after recycle.
 */
package com.dravovex.host;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Places the device's screen buffer on the Android surface, scaled to fit and centred, and maps
 * touches on the surface back to screen buffer coordinates.
 */
public final class VirtualDeviceManager {
	public static VirtualDeviceManager virtualDevice;

	private final Rect placement = new Rect();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public static void createVirtualDevice(Activity activity) {
		virtualDevice = new VirtualDeviceManager();
	}

	/**
	 * Draws the whole buffer; the dirty area is already inside it.
	 */
	public static void dispatchDraw(Canvas canvas, Rect dirty) {
		if (virtualDevice == null || SurfaceRenderView.backBuffer == null) {
			return;
		}
		int width = SurfaceRenderView.backBuffer.getWidth();
		int height = SurfaceRenderView.backBuffer.getHeight();
		// The smaller ratio keeps the aspect: a 240x320 buffer on a 480x800 canvas scales by 2 to
		// 480x640, placed at left 0 and top (800 - 640) / 2 = 80.
		float scale = Math.min((float) canvas.getWidth() / width, (float) canvas.getHeight() / height);
		int left = (int) (canvas.getWidth() - width * scale) / 2;
		int top = (int) (canvas.getHeight() - height * scale) / 2;
		Rect p = virtualDevice.placement;
		p.set(left, top, left + (int) (width * scale), top + (int) (height * scale));
		canvas.drawBitmap(SurfaceRenderView.backBuffer, null, p, virtualDevice.paint);
	}

	/**
	 * Down, move and up become pointer pressed, dragged and released at buffer coordinates.
	 */
	public static boolean dispatchMotion(MotionEvent event) {
		if (virtualDevice == null || DeviceLoader.device == null) {
			return false;
		}
		Rect p = virtualDevice.placement;
		if (p.isEmpty()) {
			// Before any draw, the placement is the buffer size at the origin, so touches map one
			// to one.
			p.set(0, 0, DeviceLoader.device.getWidth(), DeviceLoader.device.getHeight());
		}
		// With the placement above, a touch at (240, 400) maps to (240 * 240 / 480, (400 - 80) *
		// 320 / 640) = (120, 160).
		int x = (int) ((event.getX() - p.left) * DeviceLoader.device.getWidth() / p.width());
		int y = (int) ((event.getY() - p.top) * DeviceLoader.device.getHeight() / p.height());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			DeviceLoader.device.pointerPressed(x, y);
			return true;
		case MotionEvent.ACTION_MOVE:
			DeviceLoader.device.pointerDragged(x, y);
			return true;
		case MotionEvent.ACTION_UP:
			DeviceLoader.device.pointerReleased(x, y);
			return true;
		default:
			return false;
		}
	}

	public void recycle() {
		virtualDevice = null;
	}
}
