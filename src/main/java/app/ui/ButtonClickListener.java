package app.ui;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {

	final ActionTextItem owner;

	ButtonClickListener(ActionTextItem actionTextItem) {
		owner = actionTextItem;
	}

	@Override
	public void onClick(View v) {
		// Fires only when style and action listener are both present, passing style and this item.
		if(owner.style!=null && owner.getActionListener()!=null) {
			owner.getActionListener().onAction(owner.style, owner);
		}
	}

}
