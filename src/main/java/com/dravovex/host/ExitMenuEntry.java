package com.dravovex.host;

import com.app.engine.MenuEntry;

/**
 * Menu entry that opens the exit dialog. getId is its id, which MenuRegistry.setMenuIds can
 * hide.
 */
class ExitMenuEntry implements MenuEntry {
	
	final MidletActivity activity;

    ExitMenuEntry(MidletActivity midletActivity) {
		activity = midletActivity;
	}

	@Override
	public void select() {
        activity.confirmExit();
    }

    @Override
    public String getLabel() {
        return "\u9000\u51fa";
    }

    @Override
    public int getId() {
        return 64161;
    }
}
