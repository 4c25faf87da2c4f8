/*
 * Lets the player browse skill tabs and assign skills on screen 2 through a three-state machine: 0
 * waits for key mask 327682, 1 moves the left tab list and 2 moves the right skill list. Two
 * listeners work on this scene's package fields. The tab listener fills skillIds for the chosen
 * tab. The skill listener previews stat changes in currentValues against baseValues and applies
 * picks. refresh returns to state 1 and rebuilds the tab's list and values.
 */
package engine.game.menu;

import app.core.Painter;
import engine.GameEngine;
import engine.data.UiLayout;
import engine.input.KeyState;
import engine.pager.BaseScreen;
import engine.pager.HudPainter;
import engine.pager.ItemCursor;
import engine.pager.PageListener;

/**
 * 技能树界面
 */
public class SkillTreeScene extends BaseScreen {
    public static final short SCREEN_ID = 2;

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

    /**
     * Caps for the six level tabs, in order 1, 0, 3, 4, 5, 2, since index 1 keeps the default 0;
     * left offsets from 6 upward are grid tabs.
     */
    static final byte[] levelCaps;

    private static final byte STATE_NAV = 0;

    private static final byte STATE_LEFT = 1;

    private static final byte STATE_RIGHT = 2;

    static {
        byte[] caps = new byte[6];

        caps[0] = 1;

        caps[2] = 3;

        caps[3] = 4;

        caps[4] = 5;

        caps[5] = 2;

        levelCaps = caps;
    }

    protected final PageListener skillListener;

    private final PageListener tabListener;

    int[] skillIds;

    int[] baseValues;

    int[] currentValues;

    private byte state;

    ItemCursor leftList;

    ItemCursor rightList;

    public SkillTreeScene() {
        super(2);

        this.skillListener = new SkillSelectListener(this);

        this.tabListener = new TabSelectListener(this);

        this.leftList = new ItemCursor((short) screenId, (short) 6, 10, tabListener, false);

        this.rightList = new ItemCursor((short) screenId, (short) 16, 8, 8, skillListener, true);

        this.rightList.KEY_PREV = 4;

        this.rightList.KEY_NEXT = 8;
    }

    private void drawSkill(Painter renderer, int y, int skillIndex) {
        HudPainter.drawComparison(renderer, screenId, y, baseValues[skillIndex], currentValues[skillIndex], true);
    }

    /**
     * baseValues is the player's own statValues array, while currentValues starts as a separate
     * copy of it.
     */
    private void loadValues() {
        baseValues = GameEngine.level.player.statValues;

        currentValues = new int[baseValues.length];

        System.arraycopy(baseValues, 0, currentValues, 0, baseValues.length);
    }

    final void activateRight() {
        rightList.moveToFirst();

        state = 2;
    }

    private void activateLeft() {
        state = 1;

        leftList.moveToFirst();
    }

    final void refresh() {
        state = 1;

        tabListener.onIndexChanged(leftList.getOffsetInPage());

        loadValues();
    }

    @Override
    public void onPointer(int pointerId, int actionType) {
        leftList.pickAt(pointerId, actionType);

        // The skill list takes taps only when the current tab lists at least one skill.
        if ((skillIds != null) && (skillIds.length > 0))
            rightList.pickAt(pointerId, actionType);
    }

    @Override
    protected void paintContent(Painter renderer) {
    }

    @Override
    public boolean isOpaque() {
        // True only in state 0.
        return state == 0;
    }

    @Override
    protected void onEnter() {
        state = 0;

        HudPainter.select(0, screenId);

        loadValues();
    }

    @Override
    protected void onLeave() {
        HudPainter.clearSelection();
    }

    @Override
    protected void onUpdate() {
        switch (state) {
            case 0:
                if (KeyState.isPressedOrNone(327682)) {
                    activateLeft();
                }
                break;
            case 1:
                // Back from the tab list re-runs onEnter to reach state 0, clears the tab
                // highlight and key state, and drops skillIds so taps skip the skill list.
                if (KeyState.isPressedOrNone(131072)) {
                    onEnter();

                    UiLayout.getInstance().setAlternate(screenId, leftList.getCurrentKey(), false);

                    KeyState.reset();

                    skillIds = null;
                } else {
                    leftList.handleKeys();
                }
                break;
            case 2:
                // In state 2, mask 131073 clears the skill cursor and refresh returns to state 1.
                if (KeyState.isPressedOrNone(131073)) {
                    rightList.clearIndex();

                    refresh();
                } else {
                    rightList.handleKeys();
                }
                break;
        }
    }
}
