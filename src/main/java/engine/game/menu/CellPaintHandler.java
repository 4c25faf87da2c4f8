/*
 * Draws each cell of the item grid and opens the action list for a picked cell. paintItem decodes
 * the packed entry and picks an icon, a number and a mark by the current use-list tab, then draws
 * them clipped to the cell. onItemSelected switches the owner to mode 3 with a fresh
 * OptionListScreen bound to owner.actionListener.
 */
package engine.game.menu;

import app.core.Painter;
import app.core.Rect;

import engine.GameEngine;
import engine.data.GameData;
import engine.data.UiLayout;
import engine.save.SaveData;
import engine.pager.HudPainter;
import engine.pager.PageListener;

class CellPaintHandler implements PageListener {
    final ItemDetailScene owner;

	CellPaintHandler(ItemDetailScene scene) {
        this.owner = scene;
    }

    @Override
    public void onBoundaryReached() {
    }

    @Override
    public void onIndexChanged(int index) {
		// Moves the page 3 highlight to the cursor's current key and resets the scroll offset of
		// element 35 whenever the selection moves.
		HudPainter.select(3, owner.itemList.getCurrentKey());
        UiLayout.getInstance().clearScrollOffset(3, 35);
    }

    @Override
    public void paintItem(Painter graphics, int pageId, int elementId, int index) {
        Rect bounds = UiLayout.getInstance().getBounds(pageId, elementId);
        // Clipping to the cell keeps icons and text inside it; the full-screen clip is restored at
        // the end.
        graphics.setClip(bounds);
        // each entry packs the item id in the high 16 bits and its value in the low 16 bits
        short itemId = (short)(-1 & this.owner.itemRefs[index] >> 16);
        short itemValue = (short)(-1 & this.owner.itemRefs[index]);
        short iconId;
        boolean showValue;
        boolean marked;
        switch(this.owner.useList.getIndex()) {
            case 0:
            case 3:
            case 4:
                iconId = GameData.actionStats[itemId][GameData.blockSlot0];
                showValue = true;
                marked = false;
                break;
            case 1:
                iconId = GameData.entryStats[itemId][GameData.ruleSlot0];
				marked = GameEngine.level.player.skillBook.isRosterFlagged(itemId, itemValue);
                showValue = false;
                break;
            case 2:
                // A zero value means no icon, which sends drawing to the icon-strip branch below;
                // the number shown is then the item's tier, not the stored value.
                iconId = itemValue > 0 ? GameData.tileStats[itemId][GameData.tileSlot0] : -1;
                itemValue = SaveData.tierOf(itemId);
				marked = GameEngine.level.player.skillBook.isInGrid(itemId);
                showValue = true;
                break;
            default:
                iconId = -1;
                showValue = false;
                marked = false;
        }

        if (iconId >= 0) {
            // Tab 1 draws the item from its id and value via drawItemAt, so iconId here only
            // decides whether anything is drawn.
            if (this.owner.useList.getIndex() == 1) {
                HudPainter.drawItemAt(graphics, itemId, itemValue, this.owner.screenId, elementId);
            } else {
                UiLayout.getInstance().drawIcon(graphics, iconId, this.owner.screenId, elementId);
            }
        } else if (this.owner.useList.getIndex() == 2) {
            // With no icon on tab 2, a slice of owner.icons is drawn instead. It is offset
            // horizontally by group times CELL_WIDTH.
            graphics.drawImageClipped(bounds.getLeft() + 1, bounds.getTop() + 1, this.owner.icons, SaveData.groupOf(itemId) * ItemDetailScene.ICON_WIDTH, 0, ItemDetailScene.ICON_WIDTH, ItemDetailScene.ICON_HEIGHT);
        }

        if (showValue) {
            HudPainter.drawIntText(graphics, this.owner.screenId, elementId, itemValue, 0, 40);
        }

        if (marked) {
            HudPainter.drawEmpty(graphics, this.owner.screenId, elementId);
        }

        // Without this reset, later painting would stay confined to this cell.
        graphics.setClip(Painter.screenBounds);
    }

    @Override
    public void onItemSelected(int index) {
        // Tab 2 cells never open the action list, and an index at or past the item count is
        // ignored.
        if (index < this.owner.itemList.getCount() && this.owner.useList.getIndex() != 2) {
            this.owner.mode = 3;
            this.owner.detailPanel = new OptionListScreen(ItemDetailScene.actionNames, this.owner.actionListener);
            this.owner.detailPanel.activate();
        }
    }
}
