package engine.game.menu;

import app.core.Painter;

import engine.GameEngine;
import engine.pager.HudPainter;
import engine.pager.ItemCursor;
import engine.pager.PageListener;

/**
 * Listener for the use-list page. Every index change reloads game.items from the roster and
 * rebuilds the item cursor to match the new count.
 */
class StageSetupHandler implements PageListener {
    final ItemDetailScene game;

    StageSetupHandler(ItemDetailScene scene) {
        this.game = scene;
    }

    @Override
    public void onBoundaryReached() {
    }

    @Override
    public void onIndexChanged(int index) {
        HudPainter.select(3, this.game.useList.getCurrentKey());
        // An index outside 0..4 leaves game.items as it was, but the cursor is still rebuilt over
        // that old array.
        switch (index) {
            case 0:
            	game.itemRefs = GameEngine.level.player.skillBook.listCounters((short) 0);
                break;
            case 1:
            	game.itemRefs = GameEngine.level.player.skillBook.listRosterIds();
                break;
            case 2:
            	game.itemRefs = GameEngine.level.player.skillBook.listAllBitStates();
                break;
            case 3:
            	game.itemRefs = GameEngine.level.player.skillBook.listCounters((short) 4);
                break;
            case 4:
            	game.itemRefs = GameEngine.level.player.skillBook.listCounters((short) 1);
        }

        this.game.itemList = null;
        ItemDetailScene target = this.game;
        // A null items array gives an empty cursor instead of a null dereference.
        int count = this.game.itemRefs != null ? this.game.itemRefs.length : 0;
		target.itemList = new ItemCursor((short) 3, (short) 5, 24, 8, count, game.paintListener, true);
        this.game.itemList.offsetX = 4;
		game.itemList.offsetY = 8;
		game.itemList.spacingX = 1;
		game.itemList.spacingY = 2;
    }

    @Override
    public void paintItem(Painter graphics, int pageId, int elementId, int index) {
    }

    @Override
    public void onItemSelected(int index) {
        // Rewinds the item cursor to its first entry before switching to mode 2.
        this.game.itemList.moveToFirst();
        this.game.mode = 2;
    }
}
