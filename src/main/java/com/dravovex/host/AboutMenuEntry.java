package com.dravovex.host;

import com.app.engine.MenuEntry;

/**
 * Menu entry that shows the About dialog. getId is its id, which MenuRegistry.setMenuIds can
 * hide.
 */
class AboutMenuEntry implements MenuEntry {
	
	final MidletActivity activity;

    AboutMenuEntry(MidletActivity midletActivity) {
		activity = midletActivity;
	}

	@Override
	public void select() {
        activity.showAbout();
    }

    @Override
    public String getLabel() {
        return "About";
    }

    @Override
    public int getId() {
        return 64160;
    }
}
