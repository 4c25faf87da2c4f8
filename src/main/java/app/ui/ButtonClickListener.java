package app.ui;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {

	final ActionTextItem owner;

	ButtonClickListener(ActionTextItem actionTextItem) {
		owner = actionTextItem;
	}

	@Override
	public void onClick(View v) {
		// Fires only when command and action listener are both present, passing command and item.
		if(owner.command!=null && owner.getActionListener()!=null) {
			owner.getActionListener().onAction(owner.command, owner);
		}
	}

}
