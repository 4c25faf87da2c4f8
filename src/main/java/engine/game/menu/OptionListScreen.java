/*
 * Shows the given option strings as aligned text on screen 7 and passes key handling on each
 * update to an ItemCursor that reports to the caller's PageListener; entering marks item 1 done,
 * and leaving turns off the alternate flags of items 2 and 3 before clearing the screen's states.
 */
package engine.game.menu;

import app.core.Painter;
import engine.data.UiLayout;
import engine.pager.BaseScreen;
import engine.pager.ItemCursor;
import engine.pager.PageListener;

public class OptionListScreen extends BaseScreen {
	public static final short SCREEN_ID = 7;
	public static final short ITEM_1 = 1;
	public static final short ITEM_2 = 2;
	public static final short ITEM_3 = 3;

	private String[] options;

	private ItemCursor menu;

	public OptionListScreen(String[] options, PageListener callback) {
		super(SCREEN_ID);
		this.options = options;

		menu = new ItemCursor(SCREEN_ID, ITEM_2, 2, callback, true);
		menu.moveToFirst();
	}

	@Override
	protected void paintContent(Painter render) {
		// Option i is drawn at index i + 2, so option 0 lands at index 2, the same value as
		// ITEM_2.
		for(int i = 0 ; i < options.length; i++)
			UiLayout.getInstance().drawTextAligned(render, options[i], 0x42C2FF, screenId, i + 2, 17);
	}

	@Override
	protected void onEnter() {
		UiLayout.getInstance().markDone(SCREEN_ID, ITEM_1);
	}

	@Override
	protected void onLeave() {
		UiLayout.getInstance().setAlternate(SCREEN_ID, ITEM_2, false);
		UiLayout.getInstance().setAlternate(SCREEN_ID, ITEM_3, false);
		UiLayout.getInstance().clearStates(SCREEN_ID);
	}

	@Override
	protected void onUpdate() {
		menu.handleKeys();
	}
}
