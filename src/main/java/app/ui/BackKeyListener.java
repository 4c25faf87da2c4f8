/*
 * Key listener for a screen that consumes the back key's down event by returning true and lets
 * every other key event pass by returning false.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {

	final Screen owner;

	BackKeyListener(Screen screen) {
		owner = screen;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
		boolean consumed = false;
		// swallows the back key press
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			consumed = true;
		}
		return consumed;
	}

}
