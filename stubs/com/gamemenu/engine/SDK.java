/*
 * Ad calls only log; onExit destroys the app, then releases the platform.
 */
package com.gamemenu.engine;

import android.util.Log;

import com.dravovex.host.AppController;

/**
 * Stand-in for the ad SDK the game calls: it shows no ad. onExit ends the game through the host's
 * own exit path, as the exit dialog's yes does.
 */
public final class SDK {
	private static final String TAG = "SDK";

	public static void onShowInteristitial() {
		Log.d(TAG, "interstitial");
	}

	public static void onShowBanner() {
		Log.d(TAG, "banner shown");
	}

	public static void onHideBanner() {
		Log.d(TAG, "banner hidden");
	}

	public static void onShowAd(String name) {
		Log.d(TAG, "ad " + name);
	}

	public static void onExit() {
		AppController.getInstance().destroyApp();
		AppController.getInstance().releasePlatform();
	}
}
