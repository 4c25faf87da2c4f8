/*
 * Callbacks for LibApplication's binding to LibService. On connect it casts the binder to
 * LibBinder and stores its service in application.service, which needs the in-process binder; on
 * disconnect it sets that field back to null.
 */
package com.dravovex.host;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class LibServiceConnection
implements ServiceConnection
{

LibServiceConnection(LibApplication libApplication)
{
    application = libApplication;
}

@Override
public void onServiceConnected(ComponentName cn, IBinder binder)
{
    application.service = ((LibBinder)binder).getService();
    Log.d("DravoVexApplication", "DravoVexService is connected.");
}

@Override
public void onServiceDisconnected(ComponentName cn)
{
    application.service = null;
    Log.d("DravoVexApplication", "DravoVexService is disconnected.");
}

final LibApplication application;
}
