/*
 * Implementations are handed the activity through attach and are told of later events through the
 * other callbacks.
 */
package com.dravovex.core.device;

import android.app.Activity;

/**
 * A plug-in feature loaded by name; told of the activity's and the MIDlet's events.
 */
public interface Feature {
	String getName();

	void attach(Activity activity);

	void resume();

	void pause();

	void stop();

	void onMessage(int type, Object source);
}
