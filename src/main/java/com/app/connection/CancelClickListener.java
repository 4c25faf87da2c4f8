package com.app.connection;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialogTask owner;

    /**
     * Constructor of this class which initialize member variable with given
     * {@link ConfirmDialogTask} object.
     * 
     * @param owner
     *            - {@link ConfirmDialogTask} object
     */
    CancelClickListener(ConfirmDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // notify needs the same SmsConnection monitor send waits on. Result 2 makes send throw
        // InterruptedIOException.
        synchronized (this.owner.owner) {
            // 2: the user cancelled sending
            SmsConnection.confirmResult = 2;
            this.owner.owner.notify();
        }
        dialog.dismiss();
    }
}
