/*
 * Single runtime controller that loads a MIDlet suite and drives its lifecycle. readManifest
 * parses META-INF/MANIFEST.MF into manifest attributes and a map from name to class. It then
 * starts the only MIDlet, or shows a picker when there are several. startMidlet instantiates the
 * chosen class and passes its access to startApp. pauseApp, resumeApp and destroyApp act on that
 * current MIDlet, guarded by the paused and destroyed flags, and report each change to
 * FeatureRegistry. setPlatform must be called before readManifest or startMidlet, because both use
 * the platform.
 */
package com.dravovex.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import app.connector.RecordStore;
import app.midlet.MidletBase;
import app.midlet.MidletException;
import app.net.NetException;
import app.ui.Page;
import com.app.engine.Platform;
import com.app.engine.MidletAccess;
import com.app.engine.PlatformRequestHandler;
import com.dravovex.UiText;
import com.app.core.device.connection.sms.SmsListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** 
 * Service facility for MIDlet and platform services
 */
public final class AppController{
	
	public static final String TAG = "JAM";
	
	/**
	 * Holds the manifest keys that are not MIDlet entries, plus any setProperty values; a later
	 * entry with the same key replaces the earlier one.
	 */
	private Map manifestAttributes;
	
	/**
	 * Keeps MIDlet display names in manifest order, and that order becomes the picker's item
	 * order.
	 */
	final Map midletsByName = new LinkedHashMap();
	
	private MidletAccess currentMidlet;
	
	private Platform platform;
	
	private PlatformRequestHandler platformRequestHandler;
	
	private SmsListener smsListener;
	
	private static AppController instance;
	
	private boolean autoStart;
	
	/**
	 * One 100-slot array shared by every caller; getKeyBuffer returns this same array.
	 */
	private static final int[] keyBuffer = new int[100]; 
	
	String launchTarget;
	
	private boolean paused;
	
	/**
	 * True until a MIDlet is instantiated, and true again after destroyApp; isNotStarted reports
	 * it.
	 */
	private boolean destroyed;
	
	private AppController() {
		paused = false;
		destroyed = true;
		autoStart = true;
		manifestAttributes = new LinkedHashMap();
	}
	
	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static final AppController getInstance() {
		if (AppController.instance == null) AppController.instance = new AppController();
		return AppController.instance;
	}
	
	public static InputStream openResource(Class owner, String name)
			throws IOException {
		return DeviceLoader.device.openAsset(name);
	}
	
	public static int[] getKeyBuffer() {
		return keyBuffer;
	}
	
	public static final void tickGarbageCollector() {
		DeviceLoader.device.tickGarbageCollector();
	}

	/**
	 * @param access the MIDlet's access, not used
	 * @param name the property name
	 * @return the property value
	 */
	public final String lookupProperty(MidletAccess access, String name) {
		// access is ignored; keys absent from the manifest and from setProperty give null. destroyApp
		// clears them all.
		return (String)manifestAttributes.get(name);
	}
	
	public void initPlatform(Activity context) {
		RecordStore.init(context);
	}
	
	public void setPlatform(MidletActivity platform) {
		this.platform = platform;
	}
	
	public void setSmsListener(SmsListener smsListener) {
		this.smsListener = smsListener;
	}
	
	public void setPlatformRequestHandler(PlatformRequestHandler platformRequestHandler) {
		this.platformRequestHandler = platformRequestHandler;
	}
	
	public final void setProperty(String key, String value) {
		manifestAttributes.put(key, value);
	}
	
	public void setAutoStart(boolean b) {
		this.autoStart = b;
	}
	
	/**
	 * If the class cannot be loaded or is not a MidletBase, currentMidlet keeps its previous
	 * value. The startApp call below then restarts that MIDlet, or, when it is null, logs and
	 * returns false.
	 */
	void startMidlet(String className) {
		try {
			MidletBase midlet = (MidletBase) Class.forName(className).newInstance();
			currentMidlet = midlet.getAccess();
			// Event 10: MIDlet instantiated
			FeatureRegistry.dispatchEvent(10, midlet);
			destroyed = false;
		} catch (Exception e) {
			Log.w(TAG, e.toString());
			this.platform.showMessage(UiText.NO_MIDLET_MESSAGE, 0);
		}
		startApp(currentMidlet);
	}
	
	public boolean startApp(MidletAccess midlet) {
		try {
			if (midlet != null) {
				currentMidlet = midlet;
				currentMidlet.startApp();
				// Event 11: MIDlet started
				FeatureRegistry.dispatchEvent(11, currentMidlet);
			} else {
				Log.w(TAG, "Start Null MIDlet.");
				return false;
			}
			
		} catch (MidletException e) {
			e.printStackTrace();
			Log.w(TAG, "StartApp exception!" + e.toString());
			return false;
		}
		Log.d(TAG, "StartApp " + midlet.midlet.getClass().getName());
		return true;
	}
	
	public final boolean platformRequest(String url) throws NetException {
		// Without a handler every request is refused.
		if (platformRequestHandler != null) return platformRequestHandler.platformRequest(url);
		else return false;
	}
	
	public void readManifest() {
		try {
			// Open META-INF/MANIFEST.MF from the assets
			BufferedReader buf = new BufferedReader(new InputStreamReader(
					this.platform.getActivity().getAssets().open("META-INF/MANIFEST.MF"), "UTF-8"));
			
			Log.d(TAG, "Start to analyze META-INF/MANIFEST.MF.");
			
			while (true) {
				String line = buf.readLine();
				
				// Reach the end of file: check available midlets
				if (line == null) {
					if (midletsByName.isEmpty()) {
						Log.w(TAG, "No midlets found in MANIFEST.MF.");
						Toast.makeText(this.platform.getActivity(), UiText.NO_MIDLET_MESSAGE, Toast.LENGTH_LONG).show();
						return;
					}
					// With exactly one entry, it becomes launchTarget and starts at once only when
					// autoStart is on; otherwise startTarget can launch it later.
					if (midletsByName.size() == 1) {
						launchTarget = (String)midletsByName.values().toArray()[0];
						// Start midlet immediately
						if(isAutoStart()) {
							startMidlet(launchTarget);
						}
						return;
					}
					String[] midletLabels = new String[midletsByName.keySet().size()];
					midletsByName.keySet().toArray(midletLabels);
					AlertDialog.Builder builder = new AlertDialog.Builder(this.platform.getActivity());
					builder.setTitle(UiText.START_LABEL);
					builder.setItems(midletLabels, new MidletPickerListener(this, midletLabels));
					builder.create().show();
					return;
				}
				
				line.trim();
				int pos = line.indexOf(':');
				
				// Only analyze lines such like key:value
				if (pos > -1) {
					// Splits at the first colon, so a value that itself contains colons stays
					// whole.
					String key = line.substring(0, pos).trim();
					String value = line.substring(pos + 1).trim();
					
					// MIDlet entries look like "MIDlet-<n>: name, icon, class"
					Pattern re = Pattern.compile("\\bMIDlet-\\d"); 
					if (re.matcher(line).find()) {
						// Example: the value "Game, /i.png, com.x.Game" gives p1=4 and p2=12, so
						// the name is Game and the class is com.x.Game.
						int p1 = value.indexOf(',');
						int p2 = value.lastIndexOf(',');
						if (p1 > -1 && p2 > -1) {
							String midletName = value.substring(0, p1).trim();
							// The icon path is not used
							value.substring(p1 + 1, p2).trim();
							String midletClass = value.substring(p2 + 1).trim();
							midletsByName.put(midletName, midletClass);
							Log.d(TAG, "The midlet " + line + " has added.");
						}
						else {
							Log.w(TAG, "The midlet " + key + ":" + value + " where p1=" + p1 + " p2=" + p2);
						}
					}
					else {
						manifestAttributes.put(key, value);
					}
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "MANIFEST.MF may not exist or invalid.");
			this.platform.showMessage(UiText.NO_MIDLET_MESSAGE, 2000);
		}
	}
	
	public void setCurrentMidlet(MidletAccess currentMidlet) {
		this.currentMidlet = currentMidlet;
	}
	
	public void startTarget() {
		if(launchTarget!= null) {
			startMidlet(launchTarget);
		} else {
			Log.w(TAG, "Target launch MIDlet is null.");
		}
	}

	/**
	 * Runs the MIDlet's destroy step only once per start, but clears both maps on every call, so
	 * getProperty returns null until readManifest runs again. If destroyApp throws, the clearing
	 * is skipped.
	 */
	public final void destroyApp() {
		try {
			if (currentMidlet != null && !destroyed) {
				destroyed = true;
				currentMidlet.destroyApp(true);
				// Event 14: MIDlet destroyed
				FeatureRegistry.dispatchEvent(14, currentMidlet);
				Log.d(TAG, "DestroyApp " + currentMidlet.midlet.getClass().getName());
			}
			manifestAttributes.clear();
			midletsByName.clear();
		} catch (MidletException e) {
			e.printStackTrace();
			Log.w(TAG, e.toString());
		}
	}
	
	public final void releasePlatform() {
		this.platform.release();
	}
	
	/**
	 * Repeated calls fire the pause event only once. The device is told it is hidden only when it
	 * has a current page.
	 */
	public final void pauseApp() {
		if (currentMidlet != null && !paused) {
			paused = true;
			currentMidlet.pauseApp();
			// Event 12: MIDlet paused
			FeatureRegistry.dispatchEvent(12, currentMidlet);
			
			if(DeviceLoader.device.getCurrent() != null) {
				DeviceLoader.device.hideNotify();
			}

			Log.d(TAG, "PauseApp " + currentMidlet.midlet.getClass().getName());
		}
	}
	
	/**
	 * Resuming goes through startApp, so the MIDlet's startApp runs again and event 11 fires
	 * before event 13. Focus and showNotify follow only when the current page has a view.
	 */
	public final void resumeApp() {
		if (currentMidlet != null && paused) {
			paused = false;
			startApp(currentMidlet);
			// Event 13: MIDlet resumed
			FeatureRegistry.dispatchEvent(13, currentMidlet);
			
			Page activePage = DeviceLoader.device.getCurrent();
			if(activePage != null && activePage.getView()!= null) {
				activePage.getView().requestFocus();
				DeviceLoader.device.showNotify();
			}

			Log.d(TAG, "ResumeApp " + currentMidlet.midlet.getClass().getName());
		}
	}

	public MidletAccess getCurrentMidlet() {
		return currentMidlet;
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public Platform getPlatform() {
		return platform;
	}

	public PlatformRequestHandler getPlatformRequestHandler() {
		return platformRequestHandler;
	}

	public SmsListener getSmsListener() {
		return smsListener;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isNotStarted() {
		return destroyed;
	}
}
