/*
 * Shows the name and description of one packed item reference on screen 3, driven by a byte mode
 * that onUpdate steps through: 0 waits for key mask 327682, 1 moves the use list, 2 moves the item
 * list, 3 ticks the detail panel. Every enter builds a new use list over tile 29 with five entries
 * and the stage listener, and its index picks the data table that names the current item. onLeave
 * drops both lists and the icon sheet, so onEnter must run before the scene updates again.
 */
package engine.game.menu;

import app.core.Painter;
import app.ui.Image;
import engine.GameEngine;
import engine.data.GameData;
import engine.data.UiLayout;
import engine.input.KeyState;
import engine.pager.BaseScreen;
import engine.pager.HudPainter;
import engine.pager.ItemCursor;
import engine.pager.PageListener;
import engine.sound.GameUtils;

public class ItemDetailScene extends BaseScreen {
    public static final short SCREEN_ID = 3;

    public static final short ELEMENT_1 = 1;

    public static final short ELEMENT_2 = 2;

    public static final short ELEMENT_3 = 3;

    public static final short ELEMENT_4 = 4;

    public static final short ELEMENT_5 = 5;

    public static final short ELEMENT_6 = 6;

    public static final short ELEMENT_7 = 7;

    public static final short ELEMENT_8 = 8;

    public static final short ELEMENT_9 = 9;

    public static final short ELEMENT_10 = 10;

    public static final short ELEMENT_11 = 11;

    public static final short ELEMENT_12 = 12;

    public static final short ELEMENT_13 = 13;

    public static final short ELEMENT_14 = 14;

    public static final short ELEMENT_15 = 15;

    public static final short ELEMENT_16 = 16;

    public static final short ELEMENT_17 = 17;

    public static final short ELEMENT_18 = 18;

    public static final short ELEMENT_19 = 19;

    public static final short ELEMENT_20 = 20;

    public static final short ELEMENT_21 = 21;

    public static final short ELEMENT_22 = 22;

    public static final short ELEMENT_23 = 23;

    public static final short ELEMENT_24 = 24;

    public static final short ELEMENT_25 = 25;

    public static final short ELEMENT_26 = 26;

    public static final short ELEMENT_27 = 27;

    public static final short ELEMENT_28 = 28;

    public static final short ELEMENT_29 = 29;

    public static final short ELEMENT_30 = 30;

    public static final short ELEMENT_31 = 31;

    public static final short ELEMENT_32 = 32;

    public static final short ELEMENT_33 = 33;

    public static final short ELEMENT_34 = 34;

    public static final short ELEMENT_35 = 35;

    public static final short ELEMENT_36 = 36;

    public static final short ELEMENT_37 = 37;

    private static final byte MODE_BROWSE = 0;

    private static final byte MODE_USE = 1;

    private static final byte MODE_ITEM = 2;

    private static final byte MODE_CONFIRM = 3;

    private static final byte KIND_0 = 0;

    private static final byte KIND_1 = 1;

    private static final byte KIND_2 = 2;

    private static final byte KIND_3 = 3;

    private static final byte KIND_4 = 4;

    static final String[] actionNames;

    /**
     * Width of one icon: the sheet is split into ten equal columns, so a 400-pixel-wide sheet
     * gives 40.
     */
    static int ICON_WIDTH;

    static int ICON_HEIGHT;

    ItemCursor useList;
/**
 * 道具列表
 */
    ItemCursor itemList;

    OptionListScreen detailPanel;

    private final PageListener stageListener;

    final PageListener paintListener;

    final PageListener actionListener;

    /**
     * Packed references, item id in the high 16 bits and record id in the low 16, indexed by the
     * item list position.
     */
    int[] itemRefs;

    Image icons;

    /**
     * Current mode 0 to 3; the MODE constants hold the same values, but the code uses literals.
     */
    byte mode;

    static {
        String[] names = new String[]{"use", "abandon"};

        actionNames = names;
    }

    public ItemDetailScene() {
        super(3);

        this.stageListener = new StageSetupHandler(this);

        this.paintListener = new CellPaintHandler(this);

        this.actionListener = new CellActionHandler(this);
    }

    /**
     * Leaves the detail panel and returns to item-list mode 2. The item index is read before the
     * use list index is re-applied and written back afterwards, so the item list keeps its
     * position.
     */
    final void confirmItem() {
        this.detailPanel.onLeave();

        this.mode = 2;
        int itemIndex = this.itemList.getIndex();
        this.useList.setIndex(this.useList.getIndex());
        this.itemList.setIndex(itemIndex);
    }

    @Override
    protected void paintContent(Painter renderer) {
        if ((this.itemList != null) && (this.itemList.getCount() > 0)) {
            this.itemList.paint(renderer);
            // For example 0x00070002 yields item id 7 and record id 2.
            short itemId = (short) (this.itemRefs[this.itemList.getIndex()] >> 16 & 0xFFFF);
            short recordId = (short) (this.itemRefs[this.itemList.getIndex()] & 0xFFFF);
            String name = null;
            String description = null;
            int color = 4375295;
            // The use list index picks the table that itemId indexes: 1 for entries, 2 for tiles,
            // and 0, 3 and 4 for action labels.
            switch (this.useList.getIndex()) {
                case 1:
                    name = GameData.entryNames[itemId][0] + "(Lv." + GameData.entryStats[itemId][GameData.ruleSlot2] + ")";

                    description = GameData.entryNames[itemId][1] + '\n' + GameEngine.level.player.skillBook.describeStats(itemId, recordId);

                    // Only use-list index 1 changes the color, picking the palette entry for the
                    // record's roster level. Any index outside 0 to 4 leaves name and description
                    // null.
                    color = HudPainter.PALETTE[GameEngine.level.player.skillBook.getRoster(itemId).getLevel(recordId)];
                    break;
                case 2:
                    name = GameData.tileNames[itemId][0];
                    description = GameData.tileNames[itemId][1];
                    break;
                case 0:
                case 3:
                case 4:
                    name = GameData.actionNames[itemId][0];
                    description = GameData.actionNames[itemId][1];
            }

            UiLayout.getInstance().drawTextAligned(renderer, name, color, this.screenId, 34, 36);
            UiLayout.getInstance().drawWrappedText(renderer, description, color, this.screenId, 35);
        }
        // The detail panel is drawn only in mode 3, over the item text.
        if ((this.mode == 3) && (this.detailPanel != null)) {
            this.detailPanel.paint(renderer);
        }
        HudPainter.drawRightLabel(renderer, 3, 36);
    }

    @Override
    public boolean isOpaque() {
        // True only in mode 0, before either list has focus.
        return this.mode == 0;
    }

    @Override
    protected void onEnter() {
        if (this.icons == null) {
            this.icons = GameUtils.loadImage("/img/skillIcon.png");

            ICON_WIDTH = this.icons.getWidth() / 10;

            ICON_HEIGHT = this.icons.getHeight();
        }

        // KEY_PREV 4 and KEY_NEXT 8 are the key masks this list moves on.
        this.useList = new ItemCursor((short) 3, (short) 29, 5, this.stageListener, true);

        this.useList.KEY_PREV = 4;
        this.useList.KEY_NEXT = 8;

        HudPainter.select(0, this.screenId);

        this.mode = 0;
    }

    @Override
    protected void onLeave() {
        this.icons = null;
        this.useList = null;
        this.itemList = null;
    }

    @Override
    protected void onUpdate() {
        switch (this.mode) {
            case 0:
                if (KeyState.isPressedOrNone(327682)) {
                    this.mode = 1;

                    this.useList.moveToFirst();
                }
                break;
            case 1:
                this.useList.handleKeys();
                // Mask 2 selects the current use entry; mask 131072 resets key state, clears the
                // use highlight and returns to mode 0.
                if (KeyState.isPressedOrNone(2)) {
                    this.useList.select();
                } else if (KeyState.isPressedOrNone(131072)) {
                    KeyState.reset();

                    UiLayout.getInstance().setAlternate(3, this.useList.getCurrentKey(), false);

                    this.mode = 0;

                    HudPainter.select(0, this.screenId);
                }
                break;
            case 2:
                this.itemList.handleKeys();
                // Going back from the item list clears its highlight and re-applies the use list
                // index, without resetting key state.
                if (KeyState.isPressedOrNone(131072)) {
                    UiLayout.getInstance().setAlternate(3, this.itemList.getCurrentKey(), false);

                    this.mode = 1;

                    this.useList.setIndex(this.useList.getIndex());
                }
                break;
            case 3:
                // In mode 3, back goes through confirmItem to mode 2; otherwise the panel ticks if
                // it exists.
                if (KeyState.isPressedOrNone(131072))
                    confirmItem();
                else if (this.detailPanel != null)
                    this.detailPanel.tick();
                break;
        }
    }


}
