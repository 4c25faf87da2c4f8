package com.dravovex;

/**
 * DEVICE_FILE is an asset path; DeviceLoader opens it through getAssets.
 */
public final class AppContext {
	
	/**
	 * The device configuration file
	 */
    public static final String DEVICE_FILE = "bin/device.bin";
}
