/*
 * Builds the MIDP device by reflection and configures it from the properties in the bin/device.bin
 * asset. The result is stored in the static device field, which AppController reads.
 */
package com.dravovex.host;

import android.app.Activity;
import android.util.Log;

import com.dravovex.AppContext;
import com.dravovex.core.device.DeviceApi;
import com.evrarex.runtime.device.impl.MidpDevice;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** 
 * Creates the MIDP device and configures it from bin/device.bin
 */
public final class DeviceLoader {
	
	public final static String MIDP_DEVICE_TAG = "MIDPDevice";
	
	public final static String MANAGER_TAG = "DeviceManager";
	
	public static DeviceApi device;
	
	private static String deviceType;
	
	public static final DeviceApi initialize(Activity context) {
		
		// Only fills in a default, so a value set earlier by setDeviceType is kept.
		if(deviceType == null) deviceType = MIDP_DEVICE_TAG;

		// Initialize MIDP device
		try {
			DeviceLoader.device = MidpDevice.class.newInstance();
		} catch (IllegalAccessException e) {
			Log.w(MANAGER_TAG, e.toString());
			e.printStackTrace();
		} catch (InstantiationException e) {
			Log.w(MANAGER_TAG, e.toString());
			e.printStackTrace();
		}
		
		// Load configuration from bin/device.bin
		InputStream io = null;
		Properties p = new Properties();
		try {
			// Reads the assets of the running MidletActivity when one exists, and otherwise those
			// of the given context. If the file cannot be opened, configure still runs, with empty
			// properties.
			if(MidletActivity.activity != null) {
				io = MidletActivity.activity.getAssets().open(AppContext.DEVICE_FILE);
			}
			else {
				io = context.getAssets().open(AppContext.DEVICE_FILE);
			}
			if(io != null) {
				p.load(io);
				io.close();
			}
		} catch (IOException e) {
			Log.w(MANAGER_TAG, e.toString());
			e.printStackTrace();
		}
		device.configure(p);
		
		return device;
	}
	
	public static final void setDeviceType(String type) {
		deviceType = type;
	}
}
