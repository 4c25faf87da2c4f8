/*
 * Drives the shop's item list. It highlights the current item and paints each icon from action or
 * entry data depending on the tab. Choosing an item starts the buy step with quantity 1.
 */
package engine.scene;

import app.core.Painter;
import engine.data.GameData;
import engine.data.UiLayout;
import engine.pager.HudPainter;
import engine.pager.PageListener;

class ShopItemListener implements PageListener {
    final ShopScene owner;

    ShopItemListener(ShopScene owner) {
        super();
        this.owner = owner;
    }

    public void onBoundaryReached() {
    }

    public void onIndexChanged(int index) {
        HudPainter.select(ShopScene.PANEL_ID, owner.itemList.getCurrentKey());
        // The scroll offset of the newly current item is cleared each time the index moves.
        UiLayout.getInstance().clearScrollOffset(ShopScene.PANEL_ID, owner.itemList.getCurrentKey());
    }

    public void paintItem(Painter g, int x, int y, int index) {
        short id = owner.itemIds[index];
        if (owner.tabList.getIndex() == 0) {
            UiLayout.getInstance().drawIcon(g, GameData.actionStats[id][GameData.blockSlot0], x, y);
        } else {
            UiLayout.getInstance().drawIcon(g, GameData.entryStats[id][GameData.ruleSlot0], x, y);
        }
    }

    public void onItemSelected(int index) {
        // Indices outside itemIds are ignored. quantity is reset to 1 only here, so each new
        // selection starts at one unit.
        if (index >= 0 && index < owner.itemIds.length) {
            owner.quantity = 1;
            owner.openSubMenu();
        }
    }
}
