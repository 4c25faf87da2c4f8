package com.app.connection;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialogTask owner;

    /**
     * Constructor of this class which initializes member variable with given
     * {@link ConfirmDialogTask} object.
     * 
     * @param owner
     *            - {@link ConfirmDialogTask} object
     */
    ConfirmClickListener(ConfirmDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The SmsConnection monitor must be held to call notify. notify wakes send, which
            // waits on that object. Other buttons set nothing.
            synchronized (owner.owner) {
                // 1: the user confirmed sending
                SmsConnection.confirmResult = 1;
                owner.owner.notify();
            }
        }
    }

}
