package engine.game.menu;

import app.core.Painter;

import engine.GameEngine;
import engine.pager.HudPainter;
import engine.pager.ItemCursor;
import engine.pager.PageListener;

/**
 * Listener for the use-list page. Every index change reloads owner.items from the roster and
 * rebuilds the item cursor to match the new count.
 */
class StageSetupHandler implements PageListener {
    final ItemDetailScene owner;

    StageSetupHandler(ItemDetailScene scene) {
        this.owner = scene;
    }

    @Override
    public void onBoundaryReached() {
    }

    @Override
    public void onIndexChanged(int index) {
        HudPainter.select(3, this.owner.useList.getCurrentKey());
        // An index outside 0..4 leaves owner.items as it was, but the cursor is still rebuilt over
        // that old array.
        switch (index) {
            case 0:
            	owner.itemRefs = GameEngine.level.player.skillBook.listCounters((short) 0);
                break;
            case 1:
            	owner.itemRefs = GameEngine.level.player.skillBook.listRosterIds();
                break;
            case 2:
            	owner.itemRefs = GameEngine.level.player.skillBook.listAllBitStates();
                break;
            case 3:
            	owner.itemRefs = GameEngine.level.player.skillBook.listCounters((short) 4);
                break;
            case 4:
            	owner.itemRefs = GameEngine.level.player.skillBook.listCounters((short) 1);
        }

        this.owner.itemList = null;
        // A null items array gives an empty cursor instead of a null dereference.
        int count = this.owner.itemRefs != null ? this.owner.itemRefs.length : 0;
		this.owner.itemList = new ItemCursor((short) 3, (short) 5, 24, 8, count, owner.paintListener, true);
        this.owner.itemList.offsetX = 4;
		owner.itemList.offsetY = 8;
		owner.itemList.spacingX = 1;
		owner.itemList.spacingY = 2;
    }

    @Override
    public void paintItem(Painter graphics, int pageId, int elementId, int index) {
    }

    @Override
    public void onItemSelected(int index) {
        // Rewinds the item cursor to its first entry before switching to mode 2.
        this.owner.itemList.moveToFirst();
        this.owner.mode = 2;
    }
}
