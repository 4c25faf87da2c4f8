/*
 * Level-select screen with five page tabs, five level slots per page and a back button. onEnter
 * picks the starting page from the current or highest reached level and loads the shared page
 * images once. drawContents pushes tab highlight, unlock and star state into UiLayout's alternate
 * flags, which paintContent then draws. A first tap on a level slot selects it and a second tap on
 * the same slot starts it; changing page clears the selection and the star flags.
 */
package engine.game.menu;

import app.core.Painter;
import app.core.Rect;
import app.ui.Image;

import engine.GameEngine;
import engine.input.SaveManager;
import engine.data.UiLayout;
import engine.progress.ProgressData;
import engine.pager.BaseScreen;
import engine.pager.HudPainter;
import engine.scene.SceneManager;
import engine.scene.MainMenuScene;
import engine.scene.LoadingScene;
import engine.scene.PurchaseMenu;
import engine.session.MessageBanner;
import engine.sound.GameUtils;

public class LevelSelectScreen extends BaseScreen {
    private int selectedPage;
    private int selectedLevel = -1;
    /**
     * Static, so the five page images are loaded once and kept for every later instance.
     */
    private static Image[] levelImages = new Image[5];
    private static final int PAGE_COUNT = 5;
    private Image helpIcon;
    public static final short PAGE_ID = 6;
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

    public LevelSelectScreen() {
        super(PAGE_ID);
        SaveManager.loadFee();
        // onEnter is called here directly so the page, the level selection and the images are
        // ready before the first paint.
        this.onEnter();
		this.helpIcon = GameUtils.loadImage("/img/wenhao.png");
    }

    private void drawContents(Painter graphics) {
        int i;
        // selectedPage can go past 4 when onEnter derives it from a level of 77 or more, so the
        // image is drawn only for a page in range with a loaded image.
        if (this.selectedPage != -1 && this.selectedPage < 5 && levelImages[this.selectedPage] != null) {
            Rect bounds = UiLayout.getInstance().getBounds(PAGE_ID, 37);
			graphics.drawImageAt(levelImages[this.selectedPage], bounds.getLeft(), bounds.getTop(), 20);
        }

        for(i = 0; i < 5; ++i) {
            if (this.selectedPage == i) {
                UiLayout.getInstance().setAlternate(PAGE_ID, i + 4, true);
            } else {
                UiLayout.getInstance().setAlternate(PAGE_ID, i + 4, false);
            }
        }

        for(i = 0; i < 5; ++i) {
			boolean unlocked = ProgressData.isUnlocked(selectedPage, i);
            UiLayout.getInstance().setAlternate(PAGE_ID, i + 9, unlocked);
        }

        // Score to stars: 90 or more gives 2, 60 to 89 gives 1, 1 to 59 gives 0, and 0 or below
        // gives -1.
        for(i = 0; i < 5; ++i) {
			int score = ProgressData.getScore(selectedPage, i);
            int stars;
            if (score >= 90) {
                stars = 2;
            } else if (60 <= score && score < 90) {
                stars = 1;
            } else if (score > 0 && score < 60) {
                stars = 0;
            } else {
                stars = -1;
            }

            // each level has three star elements starting at element 16
            for (int star = 2; star > stars; --star) {
                UiLayout.getInstance().setAlternate(PAGE_ID, star + 16 + i * 3, true);
            }
        }
    }

    @Override
    public void onPointer(int x, int y) {
        super.onPointer(x, y);
        // Element 3 is the back button; a tap there skips all tab and slot handling.
        if (!UiLayout.getInstance().getBounds(PAGE_ID, 3).contains(x, y)) {
            int i;
            for(i = 0; i < 5; ++i) {
                if (UiLayout.getInstance().getBounds(PAGE_ID, i + 4).contains(x, y)) {
                    // The fifth page stays closed until ProgressData.isReached(62) holds; the
                    // early return also skips level-slot handling for this tap.
                    if (i == 4 && !ProgressData.isReached(62)) {
                        MessageBanner.show("You can unlock it after clear all ordinary Levels");
                        return;
                    }

                    // Tapping the page already shown keeps the current level selection.
                    if (selectedPage != i) {
                        selectedPage = i;
                        HudPainter.clearSelection();
                        selectedLevel = -1;

                        for (int element = 16; element <= 36; ++element) {
                            UiLayout.getInstance().setAlternate(PAGE_ID, element, false);
                        }
                    }
                }
            }

            for(i = 0; i < 5; ++i) {
				if (UiLayout.getInstance().getBounds(PAGE_ID, i + 9).contains(x, y)) {
                    if (selectedLevel != i) {
                        selectedLevel = i;
                        HudPainter.select(PAGE_ID, i + 9);
                    } else {
                        HudPainter.clearSelection();
						// Converts page and slot to a level number; only levels up to the highest
						// reached one can start.
						int level = ProgressData.indexOf(selectedPage, selectedLevel);
						if (level <= ProgressData.getMaxLevel()) {
							// Burst mode is switched on only for a slot recorded as cleared and
							// off otherwise, before the saved game starts.
							if (PurchaseMenu.clearedGrid[selectedPage][selectedLevel]) {
								PurchaseMenu.activateBurstMode();
							} else {
								PurchaseMenu.deactivateBurstMode();
							}
							
							LoadingScene.startSavedGame(level);
						} else {
							MessageBanner.show("locked");
                        }

                        // Reset after every second tap, whether the level started or was locked.
                        selectedLevel = -1;
                    }
                }
            }

        } else {
            HudPainter.clearSelection();
			SceneManager.getInstance().setScene(new MainMenuScene());
        }
    }

    @Override
    protected void paintContent(Painter graphics) {
        graphics.setClip(Painter.screenBounds);
        // drawContents sets the alternate flags before the filtered layer is drawn, so the layer
        // shows this frame's state.
        UiLayout.getInstance().drawEntry(graphics, PAGE_ID, 0);
        this.drawContents(graphics);
        UiLayout.getInstance().drawLayerFiltered(graphics, PAGE_ID, false);

        // The help icon sits just above and left of the fifth tab while that page is still locked.
        if (!ProgressData.isReached(62)) {
    		Rect bounds = UiLayout.getInstance().getBounds(PAGE_ID, 8);
            graphics.drawImageAt(this.helpIcon, bounds.getLeft() - 10, bounds.getTop() - 10, 20);

        } 
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    protected void onEnter() {
        for(int element = 16; element <= 36; ++element) {
            UiLayout.getInstance().setAlternate(PAGE_ID, element, false);
        }

        this.selectedLevel = -1;
        SaveManager.loadLevel();
        int level;
        if (GameEngine.level != null) {
			level = GameEngine.level.levelNumber;
        } else {
			level = ProgressData.getMaxLevel();
        }

        // each page holds 15 levels
        if (level > 1) {
            level -= 2;
            this.selectedPage = level / 15;
        } else {
            this.selectedPage = 0;
        }

        
        // Only missing images are loaded, so re-entering the screen reuses the ones already held.
        for(int i = 0; i < levelImages.length; ++i) {
            if (levelImages[i] == null) {
				levelImages[i] = GameUtils.loadImage("/img/xuanguan" + (i + 1) + ".png");
            }
        }

    }

    @Override
    protected void onLeave() {
        HudPainter.clearSelection();
    }

    @Override
    protected void onUpdate() {
    }
}
