package com.dravovex.host;

import com.app.engine.Loadable;

/**
 * Menu entry that opens the exit dialog. getSize is its id, which MenuRegistry.setMenuIds can
 * hide.
 */
class ExitMenuEntry implements Loadable {
	
	final MidletActivity activity;

    ExitMenuEntry(MidletActivity midletActivity) {
		activity = midletActivity;
	}

	@Override
	public void load() {
        activity.confirmExit();
    }

    @Override
    public String getName() {
        return "\u9000\u51fa";
    }

    @Override
    public int getSize() {
        return 64161;
    }
}
