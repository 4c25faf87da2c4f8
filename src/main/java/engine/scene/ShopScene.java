/*
 * Draws over the frame held in the tile map cache and takes the player from choosing a tab, to
 * choosing an item, to buying it. The tab listener rebuilds itemIds and itemList on each tab
 * change, and the item listener enters the buy step. Actions pass a quantity picker before the
 * confirm panel; entries go straight to confirm with quantity 1. A confirmed buy deducts gold and
 * adds to the player's skill book, or queues a message when gold is short. Either way control
 * returns to the previous step.
 */
package engine.scene;

import app.core.Painter;
import engine.GameEngine;
import engine.camera.Camera;
import engine.data.GameData;
import engine.data.UiLayout;
import engine.input.KeyState;
import engine.pager.HudPainter;
import engine.pager.ItemCursor;
import engine.pager.PageListener;
import engine.save.SaveData;
import engine.save.UnitRoster;

/**
 * Shop with three modes: tab list (tabList), item list (itemList) and buy step. Tab 0 sells
 * actions (actionNames/actionStats). Other tabs sell entries (entryNames/entryStats).
 */
public class ShopScene extends SceneBase {
    public static final short SHOP_ID_17 = 17;
    public static final short SHOP_ID_18 = 18;
    public static final short SHOP_ID_19 = 19;
    public static final short SHOP_ID_20 = 20;
    public static final short SHOP_ID_21 = 21;
    public static final short SHOP_ID_22 = 22;
    public static final short SHOP_ID_23 = 23;
    public static final short SHOP_ID_24 = 24;
    public static final short SHOP_ID_25 = 25;
    public static final short SHOP_ID_26 = 26;
    public static final short SHOP_ID_27 = 27;
    public static final short SHOP_ID_28 = 28;
    public static final short SHOP_ID_29 = 29;
    public static final short SHOP_ID_30 = 30;
    public static final short SHOP_ID_31 = 31;
    public static final short SHOP_ID_32 = 32;
    public static final short SHOP_ID_33 = 33;
    public static final short SHOP_ID_34 = 34;
    public static final short SHOP_ID_35 = 35;
    public static final short SHOP_ID_36 = 36;
    public static final short SHOP_ID_37 = 37;
    public static final short SHOP_ID_38 = 38;
    public static final short SHOP_ID_39 = 39;
    public static final short SHOP_ID_40 = 40;
    public static final short SHOP_ID_41 = 41;
    public static final short SHOP_ID_42 = 42;
    public static final short QUANTITY_PANEL_ID = 27;
    public static final short QUANTITY_ID_1 = 1;
    public static final short QUANTITY_ID_2 = 2;
    public static final short QUANTITY_ID_3 = 3;
    public static final short QUANTITY_ID_4 = 4;
    public static final short CONFIRM_PANEL_ID = 25;
    public static final short CONFIRM_ID_1 = 1;
    public static final short CONFIRM_ID_2 = 2;
    public static final short CONFIRM_ID_3 = 3;
    public static final short CONFIRM_ID_4 = 4;
    public static final short CONFIRM_ID_5 = 5;
    private static final int MODE_TABS = 0;
    private static final int MODE_ITEMS = 1;
    private static final int MODE_CONFIRM = 2;
    public static final short PANEL_ID = 14;
    public static final short SHOP_ID_1 = 1;
    public static final short SHOP_ID_2 = 2;
    public static final short SHOP_ID_3 = 3;
    public static final short SHOP_ID_4 = 4;
    public static final short SHOP_ID_5 = 5;
    public static final short SHOP_ID_6 = 6;
    public static final short SHOP_ID_7 = 7;
    public static final short SHOP_ID_8 = 8;
    public static final short SHOP_ID_9 = 9;
    public static final short SHOP_ID_10 = 10;
    public static final short SHOP_ID_11 = 11;
    public static final short SHOP_ID_12 = 12;
    public static final short SHOP_ID_13 = 13;
    public static final short SHOP_ID_14 = 14;
    public static final short SHOP_ID_15 = 15;
    public static final short SHOP_ID_16 = 16;
    /**
     * Package-private because ShopTabListener sets it to 1 (MODE_ITEMS) directly when a tab is
     * chosen.
     */
    int mode;
    /**
     * True while the confirm panel shows; false inside MODE_CONFIRM means the quantity picker is
     * showing.
     */
    private boolean confirming;
    /**
     * Units to buy, never below 1. Only the quantity picker changes it, and it has no upper limit.
     */
    int quantity;
    ItemCursor tabList;
    /**
     * Ids shown in the item list, indexed by itemList's index; replaced on every tab change.
     */
    short[] itemIds;
    ItemCursor itemList;
    private PageListener tabsListener = new ShopTabListener(this);
    PageListener itemsListener = new ShopItemListener(this);
    /**
     * Indexes pairListC for tab 0 and pairListB for the other tabs, choosing which items this shop
     * offers.
     */
    int category;

    public ShopScene(int category) {
        this.category = category;
    }

    /**
     * Keeps, in order, the ids of pairListB[group] whose entryStats ruleSlot3 equals value. For
     * example, ids {5, 9, 12} with ruleSlot3 values 0, 1, 0 and value 0 give {5, 12}; if nothing
     * matches the result is empty.
     */
    final short[] filterItems(int group, int value) {
        short[] all = GameData.pairListB[group];
        short[] matched = new short[all.length];
        int count = 0;
        for (int i = 0; i < matched.length; i++) {
            if (GameData.entryStats[all[i]][GameData.ruleSlot3] == value) {
                matched[count] = all[i];
                count++;
            }
        }
        // Trimmed so its length equals the match count, which becomes the item list's count.
        short[] result = new short[count];
        System.arraycopy(matched, 0, result, 0, count);
        return result;
    }

    private void showTabs() {
        mode = MODE_TABS;
        // The cursor is given its own current index, so it keeps its position when the mode
        // returns.
        tabList.setIndex(tabList.getIndex());
    }

    private void showItems() {
        mode = MODE_ITEMS;
        itemList.setIndex(itemList.getIndex());
    }

    final void openSubMenu() {
        HudPainter.clearSelection();
        mode = MODE_CONFIRM;
        // For tab 0 the confirm panel is not opened here, so the quantity picker shows first.
        if (tabList.getIndex() != 0) {
            showConfirm();
        }
    }

    private void showConfirm() {
        confirming = true;
        // onTick ignores input on the panel until isAnimationDone reports this animation as done.
        UiLayout.getInstance().markDone(CONFIRM_PANEL_ID, 1);
    }

    private void hideConfirm() {
        confirming = false;
        // After a purchase or a cancel on the confirm panel, entries return to the item list.
        // Actions return to the quantity picker with the same quantity.
        if (tabList.getIndex() != 0) {
            showItems();
        } else {
            openSubMenu();
        }
    }

    protected void onEnter() {
        // Only the tab cursor is built here; itemList and itemIds come from ShopTabListener.
        // KEY_PREV and KEY_NEXT use masks 4 and 8, the same masks the quantity picker uses to
        // lower and raise the count.
        tabList = new ItemCursor(PANEL_ID, (short) 31, 6, tabsListener, true);
        tabList.KEY_PREV = 4;
        tabList.KEY_NEXT = 8;
        tabList.moveToFirst();
        mode = MODE_TABS;
    }

    protected void render(Painter g) {
        g.setClip(Painter.screenBounds);
        // The backdrop is the tile map cache image, which the outgoing scene's leave() may have
        // filled with its last frame.
        g.drawImageAt(GameEngine.level.tileMap.getCacheImage(), 0, 0, 0x0);
        UiLayout.getInstance().drawLayer(g, PANEL_ID);
        HudPainter.drawRightLabel(g, PANEL_ID, SHOP_ID_41);
        // itemList is null until a tab change has built it.
        if (itemList != null) {
            itemList.paint(g);
            UiLayout.getInstance().drawSegment(g, PANEL_ID, SHOP_ID_42, itemList.getPageIndex(), itemList.getPageCount(), -1, 4541776);
            if (itemList.getCount() > 0 && itemList.getIndex() >= 0) {
                short selectedId = itemIds[itemList.getIndex()];
                String description;
                String name;
                int value;
                if (tabList.getIndex() == 0) {
                    name = GameData.actionNames[selectedId][0];
                    description = GameData.actionNames[selectedId][1];
                    value = GameData.actionStats[selectedId][GameData.blockSlot1];
                } else {
                    // Entry names get the ruleSlot2 value as a level suffix, so a name X with
                    // value 3 shows as X(Lv.3). The description gets a line of base stats
                    // appended.
                    name = new StringBuilder(String.valueOf(GameData.entryNames[selectedId][0])).append("(Lv.").append(GameData.entryStats[selectedId][GameData.ruleSlot2]).append(")").toString();
                    description = new StringBuilder(String.valueOf(GameData.entryNames[selectedId][1])).append('\n').append(SaveData.describeBaseStats(selectedId)).toString();
                    value = GameData.entryStats[selectedId][GameData.ruleSlot1];
                }
                // value is the unit price; a confirmed purchase reads the same fields for the same
                // tab.
                HudPainter.drawIntText(g, PANEL_ID, SHOP_ID_38, value, 0, 3);
                UiLayout.getInstance().drawText(g, name, 16777215, PANEL_ID, SHOP_ID_39);
                UiLayout.getInstance().drawWrappedText(g, description, 16777215, PANEL_ID, SHOP_ID_40);
            }
        }
        if (mode == MODE_CONFIRM) {
            if (confirming) {
                UiLayout.getInstance().drawLayer(g, CONFIRM_PANEL_ID);
                if (UiLayout.getInstance().isAnimationDone(CONFIRM_PANEL_ID, 1)) {
                    UiLayout.getInstance().drawTextAligned(g, "Confirm?", 16777215, CONFIRM_PANEL_ID, 4, 33);
                    UiLayout.getInstance().drawWrappedText(g, "Confirm?", 16777215, CONFIRM_PANEL_ID, 5);
                }
            } else {
                // The quantity picker appears only for tab 0, so it reads action data. The total
                // is unit price times quantity, for example 30 × 4 = 120.
                short selectedId = itemIds[itemList.getIndex()];
                String name = GameData.actionNames[selectedId][0];
                int value = GameData.actionStats[selectedId][GameData.blockSlot1] * quantity;
                UiLayout.getInstance().drawLayer(g, QUANTITY_PANEL_ID);
                UiLayout.getInstance().drawTextAligned(g, name, 16777215, QUANTITY_PANEL_ID, 2, 33);
                HudPainter.drawIntText(g, QUANTITY_PANEL_ID, 3, quantity, 0, 3);
                HudPainter.drawIntText(g, QUANTITY_PANEL_ID, 4, value, 0, 3);
            }
        }
    }

    protected void onLeave() {
        // Clears the alternate flag on the current tab and drops the highlight. The tile view is
        // then refreshed from the camera position before the previous scene is entered.
        UiLayout.getInstance().setAlternate(PANEL_ID, tabList.getCurrentKey(), false);
        HudPainter.clearSelection();
        GameEngine.level.tileMap.updateView(Camera.getInstance().position, true);
    }

    protected void onTick() {
        switch (mode) {
            case MODE_TABS:
                tabList.handleKeys();
                // Mask 131072 backs out one step in every mode; from the tab list it reloads the
                // previous scene.
                if (KeyState.isPressedOrNone(131072)) {
                    SceneManager.getInstance().reload();
                }
                break;
            case MODE_ITEMS:
                itemList.handleKeys();
                if (KeyState.isPressedOrNone(131072)) {
                    UiLayout.getInstance().setAlternate(PANEL_ID, itemList.getCurrentKey(), false);
                    showTabs();
                }
                break;
            case MODE_CONFIRM:
                if (confirming) {
                    if (UiLayout.getInstance().isAnimationDone(CONFIRM_PANEL_ID, 1)) {
                        // Mask 327680 confirms. For example, unit price 30 and quantity 3 cost 90:
                        // with 80 gold a message is queued and gold is unchanged, and with 100
                        // gold, 10 remains.
                        if (KeyState.isPressedOrNone(327680)) {
                            short selectedId = itemIds[itemList.getIndex()];
                            int totalPrice;
                            if (tabList.getIndex() == 0) {
                                totalPrice = GameData.actionStats[selectedId][GameData.blockSlot1] * quantity;
                            } else {
                                totalPrice = GameData.entryStats[selectedId][GameData.ruleSlot1] * quantity;
                            }
                            if (GameEngine.level.player.gold < totalPrice) {
                                SceneBase.queueText("lack of Coins");
                            } else {
                                GameEngine.level.player.gold -= totalPrice;
                                // Actions add quantity to a counter. Entries add one record whose
                                // stats are built for the player's current level.
                                if (tabList.getIndex() == 0) {
                                    GameEngine.level.player.skillBook.addCounter(selectedId, quantity);
                                } else {
                                    short[] stats = UnitRoster.buildStats(selectedId, GameEngine.level.player.level, (short) 0);
                                    GameEngine.level.player.skillBook.addRecord(selectedId, stats);
                                }
                            }
                            hideConfirm();
                            break;
                        } else if (KeyState.isPressedOrNone(131072)) {
                            hideConfirm();
                        }
                    }
                    break;
                } else if (KeyState.isPressedOrNone(4)) {
                    if (quantity > 1) {
                        quantity--;
                        break;
                    }
                } else if (KeyState.isPressedOrNone(8)) {
                    quantity++;
                    break;
                } else if (KeyState.isPressedOrNone(327680)) {
                    showConfirm();
                    break;
                } else if (KeyState.isPressedOrNone(131072)) {
                    showItems();
                }
                break;
        }
    }
}
