/*
 * Runnable bound to one dialog. Its run calls cancel, which on Android fires any cancel listener
 * set on the dialog and then dismisses it.
 */
package com.evrarex.runtime.device.impl;

import android.app.AlertDialog;

/**
 * Cancels a timed alert whose type has no close action.
 */
class AlertDismissTask implements Runnable {
	private final AlertDialog dialog;

	AlertDismissTask(MidpDevice device, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.cancel();
	}
}
