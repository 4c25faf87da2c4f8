/*
 * Handles exit-dialog clicks: only the positive button ends the app, first through core.destroyApp
 * and then release, which tears down the host and ends the process.
 */
package com.dravovex.host;

import android.content.DialogInterface;

class ExitDialogListener
implements android.content.DialogInterface.OnClickListener
{

ExitDialogListener(MidletActivity midletActivity)
{
    activity = midletActivity;
}

@Override
public void onClick(DialogInterface dialog, int which)
{
    // Only the positive button ends the app.
    if(which == DialogInterface.BUTTON_POSITIVE)
    {
        activity.core.destroyApp();
        activity.release();
    }
}

final MidletActivity activity;
}
