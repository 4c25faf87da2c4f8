package engine.scene;

import app.core.Painter;
import app.core.Rect;
import engine.GameEngine;
import engine.data.LevelAssets;
import engine.data.TextTable;
import engine.data.UiLayout;
import engine.script.ObjectCounters;
import engine.ai.Slime;
import engine.input.KeyState;
import engine.input.MusicHelper;
import engine.pager.HudPainter;
import engine.pager.ItemCursor;
import engine.pager.PageListener;
import engine.game.menu.HudScene;

public class DialogScene extends SceneBase {
    public static final short OPTIONS_TITLE = 2;
    public static final short OPTIONS_LIST = 3;
    public static final short OPTIONS_UP_ARROW = 4;
    public static final short OPTIONS_DOWN_ARROW = 5;
    public static final short OPTIONS_CURSOR = 6;
    public static final short LAYER_STORY = 17;
    public static final short STORY_PANEL = 1;
    public static final short STORY_TEXT = 2;
    public static final byte MODE_DIALOG = 0;
    public static final byte MODE_STORY = 1;
    public static final byte MODE_OPTIONS = 2;
    public static final short LAYER_DIALOG = 9;
    public static final short DIALOG_PANEL = 1;
    public static final short DIALOG_RIGHT_FRAME = 2;
    public static final short DIALOG_LEFT_FRAME = 3;
    public static final short DIALOG_RIGHT_NAME = 4;
    public static final short DIALOG_LEFT_NAME = 5;
    public static final short DIALOG_RIGHT_TEXT = 6;
    public static final short DIALOG_LEFT_TEXT = 7;
    public static final short DIALOG_LEFT_PORTRAIT = 8;
    public static final short DIALOG_RIGHT_PORTRAIT = 9;
    public static final short DIALOG_FULL_TEXT = 10;
    public static final short LAYER_OPTIONS = 12;
    public static final short OPTIONS_PANEL = 1;
    private short animIndex;
    private short[] flags;
    private String title;
    private String[] labels;
    String[] optionNames;
    private String leftText;
    private String rightText;
    private long lastTapTime;
    private boolean skipRequested;
    private boolean textFinished;
    private short rowPosX;
    private short rowPosY;
    private short boundsIndex;
    private byte variant;
    private byte mode;
    HudScene effectView;
    ItemCursor listMenu;
    byte optionType;
    private int labelIndex;
    private PageListener pageListener;
    
    public DialogScene(final byte mode, final byte optionType) {
        this.textFinished = true;
        this.skipRequested = false;
        this.pageListener = new DialogOptionListener(this);
        this.mode = mode;
        this.optionType = optionType;
        this.title = TextTable.getInstance().getString(optionType);
        this.optionNames = TextTable.getInstance().getStrings(optionType);
    }
    
    public DialogScene(final byte mode, final String rightText, final byte variant, final short animIndex) {
        this.textFinished = true;
        this.skipRequested = false;
        this.pageListener = new DialogOptionListener(this);
        this.variant = variant;
        this.animIndex = animIndex;
        this.mode = mode;
        switch (mode) {
            case 0: {
                // Text before the full-width colon is the speaker's name.
                final int colonIndex = rightText.indexOf(65306);
                if (colonIndex != -1) {
                    this.leftText = rightText.substring(0, colonIndex);
                    this.rightText = rightText.substring(colonIndex + 1);
                    break;
                }
                this.rightText = rightText;
                break;
            }
            case 1: {
                this.rightText = rightText;
                break;
            }
        }
    }
    
    @Override
    protected void onEnter() {
        KeyState.reset();
        this.lastTapTime = 0L;
        if (this.mode == 2) {
            UiLayout.getInstance().markDone(12, 1);
            this.listMenu = new ItemCursor((short)12, (short)3, 4, this.optionNames.length, this.pageListener, true);
            this.listMenu.moveToFirst();
        }
        else {
            UiLayout.getInstance().markDone(17, 1);
            UiLayout.getInstance().markDone(9, 1);
            switch (this.mode) {
                case 0: {
                    switch (this.variant) {
                        case 0: {
                            this.rowPosX = 5;
                            this.rowPosY = 7;
                            this.boundsIndex = 8;
                            UiLayout.getInstance().setSkipped(9, 2, true);
                            UiLayout.getInstance().setSkipped(9, 3, false);
                            UiLayout.getInstance().markDone(9, 3);
                            break;
                        }
                        default: {
                            this.rowPosX = 4;
                            this.rowPosY = 6;
                            this.boundsIndex = 9;
                            UiLayout.getInstance().setSkipped(9, 2, false);
                            UiLayout.getInstance().setSkipped(9, 3, true);
                            UiLayout.getInstance().markDone(9, 2);
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    UiLayout.getInstance().setSkipped(9, 2, true);
                    UiLayout.getInstance().setSkipped(9, 3, true);
                    break;
                }
            }
            if (this.animIndex < 0) {
                this.rowPosY = 10;
            }
            this.labels = HudPainter.wrapText(this.rightText, 9, this.rowPosY);
            this.labelIndex = 0;
            this.flags = new short[2];
            Slime.showQuestIcon = false;
        }
    }
    
    @Override
    protected void render(final Painter g) {
        GameEngine.level.draw(g);
        this.paintOptions(g);
    }
    
    protected boolean advance(final boolean exitOnEnd) {
        boolean done = false;
        switch (this.mode) {
            case 0: {
                if (UiLayout.getInstance().isAvailable(9, 1) && KeyState.isPressedOrNone(327680)) {
                    ++this.labelIndex;
                    this.flags[1] = 0;
                    this.flags[0] = 0;
                    if (this.labelIndex >= this.labels.length) {
                        if (exitOnEnd) {
                            SceneManager.getInstance().reload();
                            break;
                        }
                        done = true;
                    }
                    break;
                }
                break;
            }
            case 1: {
                if (UiLayout.getInstance().isAvailable(17, 1) && KeyState.isPressedOrNone(327680)) {
                    ++this.labelIndex;
                    this.flags[1] = 0;
                    this.flags[0] = 0;
                    if (this.labelIndex >= this.labels.length) {
                        if (exitOnEnd) {
                            SceneManager.getInstance().reload();
                            break;
                        }
                        done = true;
                    }
                    break;
                }
                break;
            }
            case 2: {
                if (UiLayout.getInstance().isAvailable(12, 1)) {
                    this.listMenu.handleKeys();
                    break;
                }
                break;
            }
        }
        return done;
    }
    
    @Override
    public void onPointerPressed(final int x, final int y) {
        switch (this.mode) {
            case 0: {
                KeyState.holdMask(262144);
                break;
            }
            case 1: {
                if (this.textFinished) {
                    this.skipRequested = true;
                    break;
                }
                KeyState.holdMask(262144);
                break;
            }
        }
    }
    
    @Override
    protected void onLeave() {
        this.leftText = null;
        this.labels = null;
        this.title = null;
        this.optionNames = null;
        Slime.showQuestIcon = true;
    }
    
    @Override
    protected void onTick() {
        this.advance(true);
    }
    
    public void paintOptions(final Painter g) {
        switch (this.mode) {
            case 0: {
                UiLayout.getInstance().drawLayer(g, 9);
                if (UiLayout.getInstance().isAvailable(9, 1)) {
                    UiLayout.getInstance().drawWrappedText(g, this.labels[this.labelIndex], 16777215, 9, this.rowPosY);
                    if (this.leftText != null) {
                        UiLayout.getInstance().drawTextAligned(g, this.leftText, 16777215, 9, this.rowPosX, 33);
                    }
                    if (this.animIndex >= 0) {
                        final Rect r = UiLayout.getInstance().getBounds(9, this.boundsIndex);
                        LevelAssets.instance().drawAndUpdate(g, 1, this.animIndex, r.getBottomCenter(), this.flags, this.variant == 1);
                        break;
                    }
                    break;
                }
                break;
            }
            case 1: {
                UiLayout.getInstance().drawLayer(g, 17);
                if (ObjectCounters.getCounter(38) == 1) {
                    if (this.effectView == null) {
                        this.effectView = new HudScene();
                    }
                    this.effectView.paint(g);
                }
                if (UiLayout.getInstance().isAvailable(17, 1)) {
                    this.textFinished = UiLayout.getInstance().drawPagedText(g, this.labels[this.labelIndex], 16777215, 17, 2, this.skipRequested);
                    if (this.textFinished) {
                        final long now = System.currentTimeMillis();
                        if (this.lastTapTime != 0L && now - this.lastTapTime <= 2000L) {
                            break;
                        }
                        MusicHelper.playEffect(MusicHelper.PRINTER);
                        this.lastTapTime = now;
                        break;
                    }
                    break;
                }
                break;
            }
            case 2: {
                UiLayout.getInstance().drawLayer(g, 12);
                if (UiLayout.getInstance().isAvailable(12, 1)) {
                    UiLayout.getInstance().drawTextAligned(g, this.title, 16777215, 12, 2, 3);
                    this.listMenu.paint(g);
                    break;
                }
                break;
            }
        }
    }
}
