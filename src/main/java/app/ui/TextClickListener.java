package app.ui;

import android.view.View;

class TextClickListener implements View.OnClickListener {
	
	final ActionTextItem owner;
	
	TextClickListener(ActionTextItem actionTextItem) {
		owner = actionTextItem;
	}

	@Override
	public void onClick(View v) {
		// Does nothing unless both a command and an action listener are set; the item passes itself
		// as the page.
		if(owner.command!=null && owner.getActionListener()!=null) {
			owner.getActionListener().onAction(owner.command, owner);
		}
    }
}
