/*
 * Keeps a list of feature plugins that loadFeature creates by class name, and forwards host events
 * to each one in load order. initAll attaches them to an activity, while resumeAll, stopAll and
 * destroyAll call resume, pause and stop. dispatchEvent passes on the MIDlet lifecycle codes that
 * AppController sends.
 */
package com.dravovex.host;

import android.app.Activity;
import android.util.Log;

import com.dravovex.core.device.Feature;

import java.util.Enumeration;
import java.util.Vector;

/** 
 * Loads feature plugins and forwards MIDlet lifecycle events to them
 */
public final class FeatureRegistry {
	
	public static final String TAG = "FeatureManager";
	
	/**
	 * Static and shared by all callers. A name loaded twice yields two instances, and both receive
	 * every call.
	 */
	private static Vector features = new Vector();
	
	/**
	 * Returns null and adds nothing when the class is missing or cannot be instantiated; a feature
	 * is added only after the cast succeeds.
	 */
	public static Feature loadFeature(String name) {
		Feature feature = null;
		try {
			// name is appended to a fixed package; a class that is not a Feature throws an
			// uncaught ClassCastException.
			feature = (Feature)Class.forName(
				"com.letang.framework.plugin.feature." + name).newInstance();
			
            features.add(feature);
            Log.d(TAG, feature.getName() + " has added.");
            
		} catch (IllegalAccessException e) {
			Log.w(TAG, e.toString());
		} catch (InstantiationException e) {
			Log.w(TAG, e.toString());
		} catch (ClassNotFoundException e) {
			Log.w(TAG, e.toString());
		}
		return feature;
	}
	
	/**
	 * Removes the first matching entry, found by equals, and returns false when the feature was
	 * not registered.
	 */
	public static boolean removeFeature(Feature feature) {
		return features.remove(feature);
	}
	
	protected static void initAll(Activity context) {
		if (features.isEmpty()) return;
		Feature feature = null;
        for (final Enumeration e = features.elements(); e.hasMoreElements();) {
            feature = (Feature)e.nextElement();
            feature.attach(context);
            Log.d(TAG, feature.getName() + " has initilized.");
        }
	}
	
	protected static void resumeAll() {
		if (features.isEmpty()) return;
		Feature feature = null;
        for (final Enumeration e = features.elements(); e.hasMoreElements();) {
            feature = (Feature)e.nextElement();
            feature.resume();
            Log.d(TAG, feature.getName() + " has resumed.");
        }
	}
	
	/**
	 * Calls pause on each feature rather than stop; destroyAll is the method that calls stop.
	 */
	protected static void stopAll() {
		if (features.isEmpty()) return;
		Feature feature = null;
        for (final Enumeration e = features.elements(); e.hasMoreElements();) {
            feature = (Feature)e.nextElement();
            feature.pause();
            Log.d(TAG, feature.getName() + " has stopped.");
        }
	}
	
	protected static void destroyAll() {
		if (features.isEmpty()) return;
		Feature feature = null;
        for (final Enumeration e = features.elements(); e.hasMoreElements();) {
            feature = (Feature)e.nextElement();
            feature.stop();
            Log.d(TAG, feature.getName() + " has destroyed.");
        }
	}
	
	/**
	 * Runs on the caller's thread, so AppController's lifecycle call returns only after every
	 * feature has handled the event.
	 */
	public static void dispatchEvent(int type, Object source) {
		if (features.isEmpty()) return;
		Feature feature = null;
        for (final Enumeration e = features.elements(); e.hasMoreElements();) {
        	feature = (Feature)e.nextElement();
            feature.onMessage(type, source);
        }
	}
}
