/*
 * Turns a failing asset read from the device into a null stream, so callers test for null instead
 * of catching an exception.
 */
package com.app.engine;

import com.dravovex.host.DeviceLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a packaged resource through the device; null when it cannot be read.
 */
public final class AssetStreams {
	public static InputStream openAsset(String name) {
		try {
			return DeviceLoader.device.openAsset(name);
		} catch (IOException e) {
			return null;
		}
	}
}
