/*
 * Handles a pick in the MIDlet chooser dialog. It stores the chosen class as launchTarget and
 * starts it when autoStart is on.
 */
package com.dravovex.host;

import android.content.DialogInterface;

class MidletPickerListener implements DialogInterface.OnClickListener {
	
	final AppController owner;
	
	private final String[] names;
	
	MidletPickerListener(final AppController owner, String[] buttons) {
		this.owner = owner;
		names = buttons;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is an index into names, and names holds the dialog items in the same order.
		owner.launchTarget = (String)owner.midletsByName.get(names[which]);
		// Start midlet immediately
		if(owner.isAutoStart()) {
			owner.startMidlet(owner.launchTarget);
		}
	}
}
