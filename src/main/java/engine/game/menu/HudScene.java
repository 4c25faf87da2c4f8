/*
 * Draws the in-game heads-up display on screen 8 and turns taps and key masks into highlights,
 * held keys and skill casts. Each paint first runs onUpdate, which ages the oldest message, sets
 * the hint tile, mirrors the pressed key mask onto tiles 31 and 33 to 36 and settles skill-slot
 * highlights. It then draws the avatar panel, the HP and SP bars and up to three queued messages.
 * Messages, bar images, the selected tile and the message timer are static, so every instance
 * shares them and they outlive a single visit. onEnter must run before addMessage or painting,
 * because it creates the message vector and loads the bar images.
 */
package engine.game.menu;

import app.core.Painter;
import app.core.Rect;
import app.ui.Image;
import com.dravovex.host.MidletActivity;
import com.gamemenu.engine.SDK;
import engine.GameEngine;
import engine.ai.HeroUnit;
import engine.data.UiLayout;
import engine.input.KeyState;
import engine.pager.BaseScreen;
import engine.pager.HudPainter;
import engine.save.SaveData;
import engine.scene.SceneBase;
import engine.scene.SceneManager;
import engine.scene.PurchaseMenu;
import engine.session.AvatarPanel;
import engine.session.DirectionPad;
import engine.session.MessageBanner;
import engine.sound.GameUtils;

import java.util.Vector;

public final class HudScene extends BaseScreen {
    public static final short SCREEN_ID = 8;

    /**
     * Tile ids within screen 8; the methods below pass the same values as literals, with the
     * literal screen id 8.
     */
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

    public static final short ELEMENT_38 = 38;

    private static final int MAX_MESSAGES = 3;

    /**
     * Counts onUpdate calls while messages are queued; onEnter does not reset it, so a partial
     * count carries into the next visit.
     */
    private static int messageTimer;

    private static Image barTop;

    private static Image barMiddle;

    private static Image barMiddleSp;

    private static Image barBottomSp;

    private static Image barCoverSp;

    private static Image barCoverPreSp;

    /**
     * Tile id of the pressed control, or -1 for none; release handlers clear the highlight of any
     * value above 0, and onUpdate consumes the skill-slot values 25 to 29.
     */
    public static int selectedButton = -1;

    /**
     * Queued strings, oldest at index 0; onEnter creates the vector once with room for 8 and
     * empties it on every enter.
     */
    private static Vector messages;

    private static Rect headerIcon;

    public HudScene() {
        super(8);
    }

    /**
     * While the queue holds at most three after the append, this reveals slot tile 15 minus the
     * new size and marks it done: the first message gives tile 14, the second 13 and the third 12.
     * A fourth stays hidden until removeMessage frees a slot. Calling this before the first
     * onEnter fails on the null vector.
     */
    public static void addMessage(String message) {
        messages.insertElementAt(message, messages.size());
        if (messages.size() <= 3) {
            UiLayout.getInstance().setHidden(8, 14 - messages.size() + 1, false);

            UiLayout.getInstance().markDone(8, 14 - messages.size() + 1);
        }
    }

    /**
     * Size is read before removal. With 3 messages, index 0 hides tile 12; with 1 message it hides
     * tile 14. With more than 3, a waiting message takes the freed slot and none is hidden.
     */
    private void removeMessage(int index) {
        int setIdx = 3 - messages.size() + 12;

        if (messages.size() <= 3) {
            UiLayout.getInstance().setHidden(8, setIdx + index, true);
        }

        messages.removeElementAt(index);
        // If three or more remain, no slot is hidden and tile 14 is marked done again.
        if (messages.size() >= 3) {
            UiLayout.getInstance().markDone(8, 14);
        }
    }

    /**
     * Slot tiles 12 to 14 are left as they are; onEnter hides them itself before calling this.
     */
    public static void clearMessages() {
        if (messages.size() > 0) {
            messages.removeAllElements();
        }
    }

    private void updateHint() {
        // Tile 18 is hidden while statPoints is 0 or less.
        UiLayout.getInstance().setHidden(8, 18, GameEngine.level.player.statPoints <= 0);
    }

    /**
     * onEnter runs before the ad SDK calls, so the vector, images and direction pad are ready; no
     * base activate is called here.
     */
    @Override
    public void activate() {
        onEnter();
        SDK.onShowInteristitial();
        SDK.onShowBanner();
    }

    @Override
    public void onKeyPressed(int keyCode) {
        if (selectedButton > 0) {
            UiLayout.getInstance().setAlternate(this.screenId, selectedButton, false);
        }
        // The previous button's highlight is dropped before the base class handles the key.
        super.onKeyPressed(keyCode);
    }

    @Override
    public void onPointer(int pointerId, int actionType) {
        // Tile 30 flips the skill book stage: 0 becomes 1 and any other value becomes 0, so the
        // skill slots below read the grid of the other stage.
        if (UiLayout.getInstance().getBounds(8, 30).contains(pointerId, actionType)) {
            SaveData skillBook = GameEngine.level.player.skillBook;
            skillBook.setStage((short) (skillBook.getStage() == 0 ? 1 : 0));

            selectedButton = 30;
            UiLayout.getInstance().setAlternate(this.screenId, selectedButton, true);
        }
        // At most one of tiles 23, 22, 37 and 38 is handled per tap; 23 and 22 highlight
        // themselves and pass masks 65536 and 131072 to KeyState.holdMask.
        if (UiLayout.getInstance().getBounds(8, 23).contains(pointerId, actionType)) {
            selectedButton = 23;

            UiLayout.getInstance().setAlternate(this.screenId, selectedButton, true);

            KeyState.holdMask(65536);
        } else if (UiLayout.getInstance().getBounds(8, 22).contains(pointerId, actionType)) {
            selectedButton = 22;

            UiLayout.getInstance().setAlternate(this.screenId, selectedButton, true);

            KeyState.holdMask(131072);
        } else if (UiLayout.getInstance().getBounds(8, 37).contains(pointerId, actionType)) {
            // Without purchase support the tap returns here, so the skill-slot check below is
            // skipped.
            if (!PurchaseMenu.isSupported()) {
                MessageBanner.show("not available");
                return;
            }
            SceneBase.stage = null;
            MidletActivity activity = MidletActivity.instance;
            SDK.onHideBanner();

            SceneManager.getInstance().setScene(new PurchaseMenu());
        } else {
            UiLayout.getInstance().getBounds(8, 38).contains(pointerId, actionType);
        }
        // Tiles 25 to 29 map to slots 0 to 4; for example tile 27 reads slot 2 of the current
        // stage's grid. A grid value of -1 is an empty slot and does nothing; otherwise the skill
        // is cast only when its bit is set in the skill book.
        for (int i = 25; i <= 29; i++)
            if (UiLayout.getInstance().getBounds(8, i).contains(pointerId, actionType)) {
                selectedButton = i;
                int slot = i - 25;
                SaveData config = GameEngine.level.player.skillBook;
                short setId = config.getGrid((int) config.getStage(), slot);
                if (setId != -1)
                    if (config.isBitSet(setId))
                        GameEngine.level.player.trySkillCast(slot);
                    else
                        MessageBanner.show("This skill is not unlocked");
            }
    }

    /**
     * Hides the banner and disables the direction pad that onEnter enabled; onLeave is empty here.
     */
    @Override
    public void deactivate() {
        MidletActivity activity = MidletActivity.instance;
        SDK.onHideBanner();

        DirectionPad.getInstance().disable();
        onLeave();
    }

    /**
     * The base handler runs first, then the pressed tile loses its highlight; selectedButton
     * itself keeps its value.
     */
    @Override
    public void onKeyReleased(int keyCode) {
        super.onKeyReleased(keyCode);
        if (selectedButton > 0) {
            UiLayout.getInstance().setAlternate(this.screenId, selectedButton, false);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (selectedButton > 0)
            UiLayout.getInstance().setAlternate(this.screenId, selectedButton, false);
    }

    @Override
    protected void paintContent(Painter renderer) {
        // State advances once per paint, so message lifetime is counted in painted frames.
        onUpdate();
        HeroUnit hero = GameEngine.level.player;
        int rank = hero.getRank();
        int spPieceWidth = barMiddleSp.getWidth();

        AvatarPanel panel = AvatarPanel.getInstance();

        panel.draw(renderer);
        int subRank = hero.getSubRank();
        int hpPieceWidth = barMiddle.getWidth();
        // The HP bar is subRank middle pieces from x 146 plus one end cap; for example subRank 3
        // with 6-pixel pieces puts pieces at 146, 152 and 158 and the cap at 164.
        for (int m = 0; m < subRank; m++)
            renderer.drawImageAt(barMiddle, 146 + m * hpPieceWidth, 1, 20);
        renderer.drawImageAt(barTop, 146 + subRank * hpPieceWidth, 1, 20);
        // The SP bar is built the same way from x 93 on row 13; its cover and one pre-cover per
        // piece, offset 2 pixels, are drawn after the footer.
        for (int m = 0; m < rank; m++)
            renderer.drawImageAt(barMiddleSp, 93 + spPieceWidth * m, 13, 20);
        renderer.drawImageAt(barBottomSp, 93 + rank * spPieceWidth, 13, 20);

        Rect footer = UiLayout.getInstance().getBounds(this.screenId, 3);

        // The footer starts 5 pixels past the SP pieces; rank 2 with 8-pixel pieces moves it 21
        // pixels right.
        footer.setLeft(footer.getLeft() + rank * spPieceWidth + 5);

        HudPainter.drawFooter(renderer, footer);
        renderer.drawImageAt(barCoverSp, 65, 17, 20);
        for (int m = 0; m < rank; m++)
            renderer.drawImageAt(barCoverPreSp, 93 + spPieceWidth * m + 2, 17, 20);
        Rect titleBox = UiLayout.getInstance().getBounds(this.screenId, 2);

        titleBox.setLeft(titleBox.getLeft() + hpPieceWidth * subRank);

        HudPainter.drawTitleBox(renderer, titleBox);

        HudPainter.drawLivesLabel(renderer, this.screenId, 10);

        GameEngine.level.player.drawStatus(renderer);
        GameEngine.level.player.tryUltimate(renderer);
        if (messages.size() > 0) {
            // Up to three lines are drawn in tiles 15 to 17 while their slots 12 to 14 are
            // visible. For example, 2 messages give firstTile = 16: slots 13 and 14 are checked and
            // text goes in 16 and 17.
            int firstTile = 3 - Math.min(messages.size(), 3) + 15;
            for (int m = 0; (m < messages.size()) && (m < 3); m++) {
                if (!UiLayout.getInstance().isAnimationDone(8, firstTile + m - 3))
                {
                    continue;
                }

                UiLayout.getInstance().drawWrappedText(renderer, (String) messages.elementAt(m), 16777215, 8, firstTile + m);
            }

        }

        // Drawn after the messages, the level HUD and the lock overlay on tile 25 sit above them.
        GameEngine.level.drawHud(renderer, headerIcon);
        HudPainter.drawLockOverlay(renderer, this.screenId, (short) 25);
    }

    @Override
    protected void onEnter() {
        // Slots shown during a previous visit start hidden again.
        for (int i = 0; i < 3; i++) {
            UiLayout.getInstance().setHidden(8, i + 12, true);
        }

        if (messages == null) {
            messages = new Vector(8);
        }

        clearMessages();

        if (headerIcon == null) {
            headerIcon = UiLayout.getInstance().getBounds(8, 5);
        }
        // The images are static and loaded only while null, so later visits reuse them.
        if (barTop == null) {
            barTop = GameUtils.loadImage("/img/hp_bar_bottom.png");
        }
        if (barBottomSp == null) {
            barBottomSp = GameUtils.loadImage("/img/sp_bar_bottom.png");
        }
        if (barCoverSp == null) {
            barCoverSp = GameUtils.loadImage("/img/sp_bar_cover.png");
        }
        DirectionPad.getInstance().enable();
        if (barMiddleSp == null) {
            barMiddleSp = GameUtils.loadImage("/img/sp_bar_middle.png");
        }
        if (barCoverPreSp == null) {
            barCoverPreSp = GameUtils.loadImage("/img/sp_bar_cover_pre.png");
        }
        if (barMiddle == null)
            barMiddle = GameUtils.loadImage("/img/hp_bar_middle.png");
    }

    @Override
    protected void onLeave() {
    }

    @Override
    protected void onUpdate() {
        updateHint();

        // The oldest message is dropped after 2 * frameRate updates; with frameRate 20 that is 40
        // updates. The counter then restarts at 0, so the next message gets the full time from
        // that point.
        if (messages.size() > 0) {
            messageTimer += 1;
            if (messageTimer >= GameEngine.frameRate * 2) {
                messageTimer = 0;

                removeMessage(0);
            }
        }

        // The first matching mask wins: 1, 2, 4 and 8 highlight tile 33, 35, 34 or 36 and clear
        // the other three; 262144 clears those four and highlights 31; 0 clears all five and sets
        // selectedButton to -1. Only the 0 branch clears tile 31.
        if (KeyState.isPressedOrNone(1)) {
            UiLayout.getInstance().setAlternate(8, 33, true);

            UiLayout.getInstance().setAlternate(8, 34, false);

            UiLayout.getInstance().setAlternate(8, 35, false);

            UiLayout.getInstance().setAlternate(8, 36, false);

            selectedButton = 33;
        } else if (KeyState.isPressedOrNone(2)) {
            UiLayout.getInstance().setAlternate(8, 33, false);

            UiLayout.getInstance().setAlternate(8, 34, false);

            UiLayout.getInstance().setAlternate(8, 35, true);

            UiLayout.getInstance().setAlternate(8, 36, false);

            selectedButton = 35;
        } else if (KeyState.isPressedOrNone(4)) {
            UiLayout.getInstance().setAlternate(8, 33, false);

            UiLayout.getInstance().setAlternate(8, 34, true);

            UiLayout.getInstance().setAlternate(8, 35, false);

            UiLayout.getInstance().setAlternate(8, 36, false);

            selectedButton = 34;
        } else if (KeyState.isPressedOrNone(8)) {
            UiLayout.getInstance().setAlternate(8, 33, false);

            UiLayout.getInstance().setAlternate(8, 34, false);

            UiLayout.getInstance().setAlternate(8, 35, false);

            UiLayout.getInstance().setAlternate(8, 36, true);

            selectedButton = 36;
        } else if (KeyState.isPressedOrNone(262144)) {
            UiLayout.getInstance().setAlternate(8, 33, false);

            UiLayout.getInstance().setAlternate(8, 34, false);

            UiLayout.getInstance().setAlternate(8, 35, false);

            UiLayout.getInstance().setAlternate(8, 36, false);

            UiLayout.getInstance().setAlternate(8, 31, true);

            selectedButton = 31;
        } else if (KeyState.isPressedOrNone(0)) {
            UiLayout.getInstance().setAlternate(8, 33, false);

            UiLayout.getInstance().setAlternate(8, 34, false);

            UiLayout.getInstance().setAlternate(8, 35, false);

            UiLayout.getInstance().setAlternate(8, 36, false);

            UiLayout.getInstance().setAlternate(8, 31, false);

            selectedButton = -1;
        }

        // Tile 30 is cleared on every update, so the highlight set by a stage-toggle tap lasts
        // until the next update.
        UiLayout.getInstance().setAlternate(8, 30, false);
        // A tapped skill slot is highlighted here once and selectedButton returns to -1, so the
        // next update clears that slot along with the other four.
        for (int i = 25; i <= 29; i++)
            if (selectedButton == i) {
                UiLayout.getInstance().setAlternate(this.screenId, selectedButton, true);

                selectedButton = -1;
            } else {
                UiLayout.getInstance().setAlternate(this.screenId, i, false);
            }
    }
}
