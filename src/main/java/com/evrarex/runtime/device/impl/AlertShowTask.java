/*
 * One object is both the task and the button listener. run copies the alert's title, the given
 * text and the given view into the dialog, registers itself on up to three buttons and shows the
 * dialog. onClick turns the clicked button back into an index into the alert's command list.
 */
package com.evrarex.runtime.device.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.ui.Alert;
import app.ui.Command;

import java.util.List;

/**
 * Shows an alert's title, text and content view in its dialog, on the UI thread. The alert's
 * commands (three at most) become the dialog's buttons; the one chosen goes to the alert's
 * listener, and the dialog closes.
 */
class AlertShowTask implements Runnable, DialogInterface.OnClickListener {
	private final String text;
	private final AlertDialog dialog;
	private final View view;
	private final Alert alert;

	AlertShowTask(MidpDevice device, String text, AlertDialog dialog, View view, Alert alert) {
		this.text = text;
		this.dialog = dialog;
		this.view = view;
		this.alert = alert;
	}

	@Override
	public void run() {
		dialog.setTitle(alert.getTitle());
		dialog.setMessage(text);
		dialog.setView(view);
		List commands = alert.getCommands();
		for (int i = 0; i < commands.size() && i < 3; i++) {
			// BUTTON_POSITIVE is -1, so commands 0, 1 and 2 land on the positive (-1), negative
			// (-2) and neutral (-3) buttons. A fourth or later command gets no button.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE - i, ((Command) commands.get(i)).getLabel(), this);
		}
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		if (alert.getDispatcher() != null) {
			// Reverses the mapping made in run: which -1 gives index 0, -2 gives 1 and -3 gives 2.
			// With no dispatcher, nothing happens here beyond the dialog's own closing.
			alert.getDispatcher().onAction((Command) alert.getCommands().get(DialogInterface.BUTTON_POSITIVE - which), alert);
		}
	}
}
