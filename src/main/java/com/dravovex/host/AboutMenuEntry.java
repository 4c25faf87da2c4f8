package com.dravovex.host;

import com.app.engine.Loadable;

/**
 * Menu entry that shows the About dialog. getSize is its id, which MenuRegistry.setMenuIds can
 * hide.
 */
class AboutMenuEntry implements Loadable {
	
	final MidletActivity activity;

    AboutMenuEntry(MidletActivity midletActivity) {
		activity = midletActivity;
	}

	@Override
	public void load() {
        activity.showAbout();
    }

    @Override
    public String getName() {
        return "About";
    }

    @Override
    public int getSize() {
        return 64160;
    }
}
