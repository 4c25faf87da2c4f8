/*
 * Shows a static tip screen: the background and tip image are loaded on entry and drawn over a
 * black clear, any tap returns to the main menu, and leaving drops both image references.
 */
package engine.scene;

import app.core.Painter;
import app.ui.Image;
import engine.sound.GameUtils;

public class ClearTipScene extends SceneBase {
    private Image tipImage;
    private Image bgImage;

    protected void onEnter() {
        tipImage = GameUtils.loadImage("/img/clear_up_tip.png");
        bgImage = GameUtils.loadImage("/img/story_bg_2.png");
    }

    protected void render(Painter g) {
        g.clearScreen(0);
        g.drawImageAt(bgImage, 0, 0, 0x14);
        g.drawImageAt(tipImage, 200, 120, 0x03);
    }

    /**
     * Any tap leaves for MainMenuScene.
     */
    public void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);
        // The base handler runs first, because setScene calls this scene's leave() before the
        // menu's enter().
        SceneManager.getInstance().setScene(new MainMenuScene());
    }

    protected void onLeave() {
        tipImage = null;
        bgImage = null;
    }

    protected void onTick() {
    }
}
