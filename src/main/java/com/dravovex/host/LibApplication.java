/*
 * Binds LibService with BIND_AUTO_CREATE when the process starts, so the service is created if
 * needed. LibServiceConnection fills service, which stays null until then, and onTerminate unbinds
 * the same connection.
 */
package com.dravovex.host;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

public class LibApplication extends Application {

	public static final String TAG = "DravoVexApplication";

	private ServiceConnection connection = new LibServiceConnection(this);

	LibService service;

	public LibApplication() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate.");
		bindService(new Intent(this, LibService.class), connection,
				BIND_AUTO_CREATE);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.d(TAG, "onTerminate.");
		unbindService(connection);
	}

}
