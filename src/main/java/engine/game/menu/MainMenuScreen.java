/*
 * Main menu driven by a state from 0 to 3: 0 is the button menu, 1 and 2 each show one image from
 * the top-left corner, and 3 shows an options panel. In state 0, taps on page 4 elements open the
 * website, start the story, switch state or exit. In states 1 and 2 any tap returns to the menu.
 * In state 3, taps go to the panel unless they hit the close element on page 6.
 */
package engine.game.menu;

import app.core.Painter;
import app.ui.Image;

import com.dravovex.host.MidletActivity;
import com.gamemenu.engine.SDK;

import engine.input.MusicHelper;
import engine.data.UiLayout;
import engine.pager.BaseScreen;
import engine.scene.SceneManager;
import engine.scene.PurchaseMenu;
import engine.scene.StoryScene;
import engine.sound.GameUtils;

public class MainMenuScreen extends BaseScreen {
    public static final short PAGE_ID = 4;
    public static final short BUTTON_1 = 1;
    public static final short BUTTON_2 = 2;
    public static final short BUTTON_3 = 3;
    public static final short BUTTON_4 = 4;
    public static final short BUTTON_5 = 5;
    public static final short BUTTON_6 = 6;
    public static final short BUTTON_7 = 7;
    public static final short BUTTON_8 = 6;
    public static final short BUTTON_9 = 3;
    private OptionsPage helpPanel = null;
    private static final short OPTION_0 = 0;
    private static final short OPTION_1 = 1;
    private static final short OPTION_2 = 2;
    private static final short OPTION_3 = 3;
	private Image helpImage;
	private Image logoImage;
    int elapsed = 0;
    int duration = 60;
    int step = 20;
    /**
     * Set only to 0 to 3; paintContent draws nothing of its own in state 0.
     */
    private int state;

    public MainMenuScreen() {
        super(4);
        this.helpPanel = new OptionsPage();
        this.helpImage = GameUtils.loadImage("img/help.png");
        this.logoImage = GameUtils.loadImage("img/logo.png");
        this.state = 0;
        MusicHelper.playMusic(MusicHelper.MUSIC_UI);
    }

    private boolean hitTest(int x, int y, int pageId, int elementId) {
        return UiLayout.getInstance().getBounds(pageId, elementId).contains(x, y);
    }

    @Override
    public void onPointer(int x, int y) {
        super.onPointer(x, y);
        switch(this.state) {
            case 0:
                // Elements are checked in this order, so where bounds overlap the earlier element
                // wins.
                if (this.hitTest(x, y, 4, 6)) {
                    PurchaseMenu.openWebsite();
                } else if (this.hitTest(x, y, 4, 2)) {
                    MidletActivity activity = MidletActivity.instance;
					// Before the story scene starts, an ad hook fires and the start sound plays.
					SDK.onShowAd("gamestart");
                    MusicHelper.playEffect(MusicHelper.START);
                    SceneManager.getInstance().setScene(new StoryScene());
                } else if (this.hitTest(x, y, 4, 3)) {
                    this.state = 2;
                } else if (this.hitTest(x, y, 4, 4)) {
                    this.state = 1;
                } else if (this.hitTest(x, y, 4, 5)) {
                    this.state = 3;
                    MusicHelper.playEffect(MusicHelper.MENU_OPEN);
                } else if (this.hitTest(x, y, 4, 7)) {
                    SDK.onExit();
                    PurchaseMenu.showInterstitial();
                }
                break;
            case 1:
                this.state = 0;
                break;
            case 2:
                this.state = 0;
                break;
            case 3:
				// The close element is on page 6, not this screen's page 4; every other tap is
				// forwarded to helpPanel.
				if (this.hitTest(x, y, 6, 3)) {
                    this.state = 0;
                    MusicHelper.playEffect(MusicHelper.MENU_CLOSE);
                } else {
                    this.helpPanel.onPointer(x, y);
                }
        }

    }

    @Override
    protected void paintContent(Painter graphics) {
        switch(this.state) {
            case 1:
				graphics.drawImageAt(this.logoImage, 0, 0, 20);
                break;
            case 2:
				graphics.drawImageAt(this.helpImage, 0, 0, 20);
                break;
            case 3:
				this.helpPanel.paint(graphics);
        }

    }

    @Override
    protected void onEnter() {
    }

    @Override
    protected void onLeave() {
        // Drops the images and the panel when the screen is left; they are created only in the
        // constructor.
        this.helpImage = null;
        this.logoImage = null;
        this.helpPanel = null;
    }

    @Override
    protected void onUpdate() {
    }
}
