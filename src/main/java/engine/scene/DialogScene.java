/*
 * Shows a modal text overlay on top of the level in one of three modes: a dialog line with a
 * speaker name and portrait, a story page typed out as paged text, or an option list driven by an
 * ItemCursor. The constructor fixes the mode and content. onEnter then picks the layout elements,
 * splits the text into pages with HudPainter.wrapText and builds the option list, so it must run
 * before render or onTick. On each tick, advance moves to the next page once the panel animation
 * is done and the advance key is accepted, and it reloads the SceneManager after the last page.
 * onLeave drops the text and turns Slime.showQuestIcon back on after onEnter turned it off.
 */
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
    /**
     * Portrait index drawn through LevelAssets. A negative value means no portrait and switches
     * the text to the full-width element.
     */
    private short portrait;
    /**
     * Two-entry state passed along with the portrait. Every page step sets both entries to zero.
     */
    private short[] portraitState;
    private String title;
    /**
     * Filled by onEnter; pageIndex selects the page that is painted.
     */
    private String[] pages;
    String[] optionNames;
    private String speaker;
    private String text;
    /**
     * Time the printer effect last played in story mode, so it plays at most once per 2000 ms.
     */
    private long lastTapTime;
    /**
     * Set by a tap in story mode while textFinished is true, and passed on to drawPagedText.
     * Nothing shown here clears it.
     */
    private boolean skipRequested;
    /**
     * Result of the last drawPagedText call. It starts as true.
     */
    private boolean textFinished;
    /**
     * Together with the two fields below, chosen by onEnter: the left-hand elements for variant 0
     * and the right-hand ones otherwise.
     */
    private short nameElement;
    private short textElement;
    private short portraitElement;
    /**
     * 0 puts the speaker on the left and any other value on the right. Only 1 passes true as the
     * last drawAndUpdate argument.
     */
    private byte variant;
    private byte mode;
    HudScene hud;
    ItemCursor optionList;
    /**
     * TextTable key of the options shown, and the key under which the chosen index is stored.
     */
    byte optionType;
    private int pageIndex;
    private PageListener pageListener;
    
    /**
     * The title and option names both come from TextTable under optionType. The text, speaker and
     * portrait fields stay unset.
     */
    public DialogScene(final byte mode, final byte optionType) {
        this.textFinished = true;
        this.skipRequested = false;
        this.pageListener = new DialogOptionListener(this);
        this.mode = mode;
        this.optionType = optionType;
        this.title = TextTable.getInstance().getString(optionType);
        this.optionNames = TextTable.getInstance().getOptionTexts(optionType);
    }
    
    /**
     * Example for MODE_DIALOG: if the full-width colon is at index 3, the speaker is characters 0
     * to 2 and the text starts at character 4. Without a colon the whole message is the text and
     * no name is drawn.
     */
    public DialogScene(final byte mode, final String message, final byte variant, final short portrait) {
        this.textFinished = true;
        this.skipRequested = false;
        this.pageListener = new DialogOptionListener(this);
        this.variant = variant;
        this.portrait = portrait;
        this.mode = mode;
        switch (mode) {
            case MODE_DIALOG: {
                // Text before the full-width colon is the speaker's name.
                final int colonIndex = message.indexOf(65306);
                if (colonIndex != -1) {
                    this.speaker = message.substring(0, colonIndex);
                    this.text = message.substring(colonIndex + 1);
                    break;
                }
                this.text = message;
                break;
            }
            case MODE_STORY: {
                this.text = message;
                break;
            }
        }
    }
    
    @Override
    protected void onEnter() {
        KeyState.reset();
        // Zeroed so that the first finished story page always plays the printer effect.
        this.lastTapTime = 0L;
        if (this.mode == MODE_OPTIONS) {
            UiLayout.getInstance().markDone(LAYER_OPTIONS, OPTIONS_PANEL);
            // The cursor covers every option name, reports to pageListener and starts at the first
            // option.
            this.optionList = new ItemCursor(LAYER_OPTIONS, OPTIONS_LIST, 4, this.optionNames.length, this.pageListener, true);
            this.optionList.moveToFirst();
        }
        else {
            UiLayout.getInstance().markDone(LAYER_STORY, STORY_PANEL);
            UiLayout.getInstance().markDone(LAYER_DIALOG, DIALOG_PANEL);
            switch (this.mode) {
                case MODE_DIALOG: {
                    // Variant 0 uses the left frame, name, text and portrait, and any other
                    // variant uses the right set. The frame not used is hidden.
                    switch (this.variant) {
                        case 0: {
                            this.nameElement = DIALOG_LEFT_NAME;
                            this.textElement = DIALOG_LEFT_TEXT;
                            this.portraitElement = DIALOG_LEFT_PORTRAIT;
                            UiLayout.getInstance().setHidden(LAYER_DIALOG, DIALOG_RIGHT_FRAME, true);
                            UiLayout.getInstance().setHidden(LAYER_DIALOG, DIALOG_LEFT_FRAME, false);
                            UiLayout.getInstance().markDone(LAYER_DIALOG, DIALOG_LEFT_FRAME);
                            break;
                        }
                        default: {
                            this.nameElement = DIALOG_RIGHT_NAME;
                            this.textElement = DIALOG_RIGHT_TEXT;
                            this.portraitElement = DIALOG_RIGHT_PORTRAIT;
                            UiLayout.getInstance().setHidden(LAYER_DIALOG, DIALOG_RIGHT_FRAME, false);
                            UiLayout.getInstance().setHidden(LAYER_DIALOG, DIALOG_LEFT_FRAME, true);
                            UiLayout.getInstance().markDone(LAYER_DIALOG, DIALOG_RIGHT_FRAME);
                            break;
                        }
                    }
                    break;
                }
                case MODE_STORY: {
                    UiLayout.getInstance().setHidden(LAYER_DIALOG, DIALOG_RIGHT_FRAME, true);
                    UiLayout.getInstance().setHidden(LAYER_DIALOG, DIALOG_LEFT_FRAME, true);
                    break;
                }
            }
            // This runs after the mode switch, so it overrides the text element chosen there.
            if (this.portrait < 0) {
                this.textElement = DIALOG_FULL_TEXT;
            }
            // Pages are always wrapped against an element of LAYER_DIALOG, even in story mode,
            // where they are drawn on LAYER_STORY.
            this.pages = HudPainter.wrapText(this.text, LAYER_DIALOG, this.textElement);
            this.pageIndex = 0;
            this.portraitState = new short[2];
            // Quest icons stay hidden while the overlay is up; onLeave shows them again.
            Slime.showQuestIcon = false;
        }
    }
    
    @Override
    protected void render(final Painter g) {
        // The level is painted first so that the overlay lies on top of it.
        GameEngine.level.draw(g);
        this.paintDialog(g);
    }
    
    /**
     * Returns true only when the last page is passed and exitOnEnd is false. With exitOnEnd true
     * it reloads the scene manager instead and returns false. Example: with 3 pages, the third
     * accepted step brings pageIndex to 3 and ends the text. Options mode never returns true here.
     */
    protected boolean advance(final boolean exitOnEnd) {
        boolean done = false;
        switch (this.mode) {
            case MODE_DIALOG: {
                if (UiLayout.getInstance().isAnimationDone(LAYER_DIALOG, DIALOG_PANEL) && KeyState.isPressedOrNone(327680)) {
                    ++this.pageIndex;
                    this.portraitState[1] = 0;
                    this.portraitState[0] = 0;
                    if (this.pageIndex >= this.pages.length) {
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
            case MODE_STORY: {
                if (UiLayout.getInstance().isAnimationDone(LAYER_STORY, STORY_PANEL) && KeyState.isPressedOrNone(327680)) {
                    ++this.pageIndex;
                    this.portraitState[1] = 0;
                    this.portraitState[0] = 0;
                    if (this.pageIndex >= this.pages.length) {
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
            case MODE_OPTIONS: {
                // Keys reach the option list only after the options panel animation has finished.
                if (UiLayout.getInstance().isAnimationDone(LAYER_OPTIONS, OPTIONS_PANEL)) {
                    this.optionList.handleKeys();
                    break;
                }
                break;
            }
        }
        return done;
    }
    
    @Override
    public void onPointerPressed(final int x, final int y) {
        // Dialog mode always holds the mask. In story mode, a tap while the page is still being
        // typed holds the mask, and a tap after it has finished sets skipRequested. Options mode
        // ignores taps here.
        switch (this.mode) {
            case MODE_DIALOG: {
                KeyState.holdMask(262144);
                break;
            }
            case MODE_STORY: {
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
        // The text is released here. onEnter does not reload it, so a new scene must be built
        // through a constructor.
        this.speaker = null;
        this.pages = null;
        this.title = null;
        this.optionNames = null;
        Slime.showQuestIcon = true;
    }
    
    @Override
    protected void onTick() {
        // Always passes true, so finishing the last page reloads the scene manager.
        this.advance(true);
    }
    
    public void paintDialog(final Painter g) {
        switch (this.mode) {
            case MODE_DIALOG: {
                UiLayout.getInstance().drawLayer(g, LAYER_DIALOG);
                if (UiLayout.getInstance().isAnimationDone(LAYER_DIALOG, DIALOG_PANEL)) {
                    // Text, name and portrait appear only after the panel animation has finished.
                    UiLayout.getInstance().drawWrappedText(g, this.pages[this.pageIndex], 16777215, LAYER_DIALOG, this.textElement);
                    if (this.speaker != null) {
                        UiLayout.getInstance().drawTextAligned(g, this.speaker, 16777215, LAYER_DIALOG, this.nameElement, 33);
                    }
                    if (this.portrait >= 0) {
                        final Rect r = UiLayout.getInstance().getBounds(LAYER_DIALOG, this.portraitElement);
                        // The portrait is anchored at the bottom centre of its layout element.
                        LevelAssets.instance().drawAndUpdate(g, 1, this.portrait, r.getBottomCenter(), this.portraitState, this.variant == 1);
                        break;
                    }
                    break;
                }
                break;
            }
            case MODE_STORY: {
                UiLayout.getInstance().drawLayer(g, LAYER_STORY);
                // When counter 38 is 1 a HUD overlay is painted. It is created the first time it
                // is needed and then kept.
                if (ObjectCounters.getCounter(38) == 1) {
                    if (this.hud == null) {
                        this.hud = new HudScene();
                    }
                    this.hud.paint(g);
                }
                if (UiLayout.getInstance().isAnimationDone(LAYER_STORY, STORY_PANEL)) {
                    // drawPagedText reports whether the page is fully shown. onPointerPressed
                    // reads that result to decide what a tap does.
                    this.textFinished = UiLayout.getInstance().drawPagedText(g, this.pages[this.pageIndex], 16777215, LAYER_STORY, STORY_TEXT, this.skipRequested);
                    if (this.textFinished) {
                        final long now = System.currentTimeMillis();
                        // Example: with lastTapTime at 4000 ms, a frame at 5000 ms plays nothing.
                        // A frame at 6100 ms plays the effect and becomes the new time.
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
            case MODE_OPTIONS: {
                UiLayout.getInstance().drawLayer(g, LAYER_OPTIONS);
                if (UiLayout.getInstance().isAnimationDone(LAYER_OPTIONS, OPTIONS_PANEL)) {
                    // The title and list appear only after the options panel animation has
                    // finished.
                    UiLayout.getInstance().drawTextAligned(g, this.title, 16777215, LAYER_OPTIONS, OPTIONS_TITLE, 3);
                    this.optionList.paint(g);
                    break;
                }
                break;
            }
        }
    }
}
