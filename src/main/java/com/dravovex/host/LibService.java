/*
 * Service whose onBind returns a LibBinder wrapping this instance, for same-process clients such
 * as LibApplication; onCreate stores the shared AppController instance in core.
 */
package com.dravovex.host;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class LibService extends Service {

    private final IBinder binder = new LibBinder(this);

    private AppController core;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("DravoVexService", "OnBind: " + intent);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        core = AppController.getInstance();
        Log.d("DravoVexService", "OnCreate");
    }

}
