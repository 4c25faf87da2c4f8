package engine.scene;

import engine.data.GameData;
import engine.pager.HudPainter;
import engine.pager.ItemCursor;
import engine.pager.PageListener;
import app.core.Painter;

class ShopTabListener implements PageListener {
    final ShopScene owner;

    ShopTabListener(ShopScene owner) {
        super();
        this.owner = owner;
    }

    public void onBoundaryReached() {
    }

    /**
     * Every tab change rebuilds itemList, so the item list restarts. Tab 0 lists pairListC
     * unfiltered. Tab n lists entries whose ruleSlot3 equals n-1; for example, tab 2 gives value 1.
     */
    public void onIndexChanged(int index) {
        HudPainter.select(ShopScene.PANEL_ID, owner.tabList.getCurrentKey());
        owner.itemList = null;
        if (index == 0) {
            owner.itemIds = GameData.pairListC[owner.category];
        } else {
            owner.itemIds = owner.filterItems(owner.category, index - 1);
        }
        owner.itemList = new ItemCursor(ShopScene.PANEL_ID, ShopScene.SHOP_ID_7, ShopScene.SHOP_ID_24, ShopScene.SHOP_ID_8, owner.itemIds.length, owner.itemsListener, true);
        owner.itemList.KEY_PREV = 4;
        owner.itemList.KEY_NEXT = 8;
        owner.itemList.KEY_PAGE_PREV = 1;
        owner.itemList.KEY_PAGE_NEXT = 2;
    }

    public void paintItem(Painter g, int x, int y, int index) {
    }

    public void onItemSelected(int index) {
        // switch the shop to the item list
        owner.mode = 1;
        // The item list always opens on its first item.
        owner.itemList.moveToFirst();
    }
}
