/*
 * Android services, views and resources handed to the MIDlet runtime through one interface.
 * ImageItem and TextBox build their views on getActivity.
 */
package com.app.engine;

import android.app.Activity;
import android.app.NotificationManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

/**
 * The Android platform as the MIDlet runtime sees it.
 */
public interface Platform {
	/** Asks whether to exit. */
	void confirmExit();

	void addView(View view);

	/**
	 * TextBox calls this every time its field is fetched, so the same EditText may arrive many
	 * times.
	 */
	void bindInput(EditText editText);

	void showMessage(String message, int duration);

	/**
	 * Resource lookups by key: text here, an id below.
	 */
	String lookupString(String key);

	/** Sets up the window. */
	void setUpWindow();

	int lookupId(String key);

	void bindPlatform();

	/** Shows the About dialog. */
	void showAbout();

	void release();

	Activity getActivity();

	AudioManager getAudioManager();

	TelephonyManager getTelephonyManager();

	NotificationManager getNotificationManager();

	LocationManager getLocationManager();

	ConnectivityManager getConnectivityManager();

	View getView();

	Handler getHandler();

	void refresh();
}
