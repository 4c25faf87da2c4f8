/*
 * Shows the confirmation alert that SmsConnection.send() waits on. It is posted to the platform
 * handler, and its button listeners set SmsConnection.confirmResult and notify owner.
 */
package com.app.connection;

import android.app.AlertDialog;

import com.dravovex.host.AppController;

/**
 * This Task for create an alert dialog
 */
class ConfirmDialogTask implements Runnable {

	final SmsConnection owner;

	ConfirmDialogTask(SmsConnection connection) {
		owner = connection;
	}

	@Override
	public void run() {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				AppController.getInstance().getPlatform().getActivity());
		alert.setTitle("Alert");
		alert.setMessage("你确定要发送付费短信吗？");
		alert.setPositiveButton("Confirm", new ConfirmClickListener(this));
		alert.setNegativeButton("Cancel", new CancelClickListener(this));
		// Non-cancelable, so only a button press ends the wait in send().
		alert.setCancelable(false);
		alert.create().show();
	}
}
