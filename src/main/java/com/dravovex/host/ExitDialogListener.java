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
    // -1 is DialogInterface.BUTTON_POSITIVE; only that button ends the app.
    if(which == -1)
    {
        activity.core.destroyApp();
        activity.release();
    }
}

final MidletActivity activity;
}
