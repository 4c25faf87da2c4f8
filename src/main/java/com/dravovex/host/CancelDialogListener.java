/*
 * Dismisses the exit dialog on its negative button and clears exitDialogShown, so confirmExit can
 * show the dialog again.
 */
package com.dravovex.host;

import android.content.DialogInterface;

class CancelDialogListener
implements android.content.DialogInterface.OnClickListener
{

CancelDialogListener(MidletActivity midletActivity)
{
    activity = midletActivity;
}

@Override
public void onClick(DialogInterface dialog, int which)
{
    dialog.dismiss();
    activity.exitDialogShown = false;
}

final MidletActivity activity;
}
