/*
 * Runnable bound to one device and one dialog. Each run dismisses the dialog first and then calls
 * repaint on the device, in that order.
 */
package com.evrarex.runtime.device.impl;

import android.app.AlertDialog;

/**
 * Closes a timed alert; the page shown before it is still current, so it shows again.
 */
class AlertCloseTask implements Runnable {
	private final MidpDevice device;
	private final AlertDialog dialog;

	AlertCloseTask(MidpDevice device, AlertDialog dialog) {
		this.device = device;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.dismiss();
		device.repaint();
	}
}
