package app.ui;

import android.view.View;

class PhoneClickListener implements View.OnClickListener {
	
	final ActionTextItem owner;
	
	PhoneClickListener(ActionTextItem actionTextItem) {
		owner = actionTextItem;
	}

	@Override
	public void onClick(View v) {
		// Same rule as the plain-text listener: both command and action listener must be non-null.
		if(owner.command!=null && owner.getActionListener()!=null) {
			owner.getActionListener().onAction(owner.command, owner);
		}
    }
}
