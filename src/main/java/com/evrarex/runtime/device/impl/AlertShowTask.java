package com.evrarex.runtime.device.impl;

import android.app.AlertDialog;
import android.view.View;

/**
 * Shows an alert's text and content view in its dialog, on the UI thread.
 */
class AlertShowTask implements Runnable {
	private final String text;
	private final AlertDialog dialog;
	private final View view;

	AlertShowTask(MidpDevice device, String text, AlertDialog dialog, View view) {
		this.text = text;
		this.dialog = dialog;
		this.view = view;
	}

	@Override
	public void run() {
		dialog.setMessage(text);
		dialog.setView(view);
		dialog.show();
	}
}
