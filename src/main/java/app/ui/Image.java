/*
 * Abstract image with static factories that all delegate to DeviceLoader.device; subclasses supply
 * the size, pixel access and, for mutable images, a Graphics. create and both parse overloads are
 * aliases that pass straight through to the device.
 */
package app.ui;

import com.dravovex.host.DeviceLoader;

import java.io.IOException;

/**
 * An image. The factories ask the device, so DeviceLoader.initialize must have run.
 */
public abstract class Image {

	public abstract int getWidth();

	public abstract int getHeight();

	/**
	 * Copies the ARGB pixels of the area x, y, width, height into rgbData, scanlength ints per
	 * row, starting at offset.
	 */
	public abstract void getRGB(int[] rgbData, int offset, int scanlength, int x, int y,
			int width, int height);

	/**
	 * Mutable images only; the same graphics object is returned on every call.
	 */
	public abstract Graphics getGraphics();

	/**
	 * Alert uses this to choose its bitmap cast, so the value must match the concrete subclass.
	 */
	public abstract boolean isMutable();

	/**
	 * A mutable opaque white image.
	 */
	public static Image createImage(int width, int height) {
		return DeviceLoader.device.createImage(width, height, false, 0xFFFFFFFF);
	}

	/**
	 * Same result as createImage(width, height).
	 */
	public static Image create(int width, int height) {
		return createImage(width, height);
	}

	/**
	 * Decodes PNG (or any format Android reads) bytes into an immutable image.
	 */
	public static Image createImage(byte[] data, int offset, int length) {
		// Reads length bytes starting at offset; the array is handed to the device as is.
		return DeviceLoader.device.decodeBytes(data, offset, length);
	}

	public static Image parse(byte[] data, int offset, int length) {
		return createImage(data, offset, length);
	}

	/**
	 * Loads an image asset such as "/res/logo.png".
	 */
	public static Image parse(String name) throws IOException {
		// Declares IOException, which the byte-array overloads do not.
		return DeviceLoader.device.decodeFile(name);
	}

	/**
	 * An immutable image of the area x, y, width, height of image, turned by transform 0 to 7 (as
	 * Graphics.drawRegion).
	 */
	public static Image createImage(Image image, int x, int y, int width, int height,
			int transform) {
		return DeviceLoader.device.cropImage(image, x, y, width, height, transform);
	}

	/**
	 * Without processAlpha every pixel is drawn opaque.
	 */
	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		return DeviceLoader.device.createFromPixels(rgb, width, height, processAlpha);
	}
}
