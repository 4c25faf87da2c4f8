/*
 * Runs the main menu as a scene. onEnter starts stage 0 through StageScene as an animated backdrop
 * and activates a new MainMenuScreen, render draws the backdrop and then the menu, and onTick
 * drives the stage animation and switches it to sequence 1 once. Taps go straight to the menu, and
 * onLeave releases the stage.
 */
package engine.scene;

import app.core.Painter;
import engine.game.menu.MainMenuScreen;

/**
 * Main menu scene.
 * <p>
 * Shows the stage backdrop and the main menu.
 */
public class MainMenuScene extends SceneBase {
    /**
     * This is static and is replaced on each onEnter.
     */
    private static MainMenuScreen mainPanel;
    /**
     * Current stage sequence: 0 on entry and 1 once flag 4 has been seen.
     */
    private short phase;
    
    /**
     * Initialize the stage backdrop and the menu.
     */
    @Override
    protected void onEnter() {
		phase = 0;
        StageScene.enterStage((short)0, phase);
		mainPanel = new MainMenuScreen();
		mainPanel.activate();
	}

    /**
     * Paint the stage backdrop and the menu.
     */
    @Override
    protected void render(Painter canvas) {
        // The backdrop is optional, and the menu is painted either way.
        if (StageScene.animation != null) {
            StageScene.drawStage(canvas);
        }
		mainPanel.paint(canvas);
	}

    @Override
    protected void onTick() {
        if (StageScene.animation != null) {
            StageScene.tickStage();
            // Switches to phase 1 once, when the stage sets flag 4 during phase 0. Nothing here
            // sets phase back to 0.
            if (phase == 0 && StageScene.animation.flags.testFlag(4)) {
                phase = 1;
                StageScene.animation.setSequence(phase);
            }
        }
    }

	@Override
    protected void onLeave() {
        StageScene.releaseStage();
	} 

    @Override
    public void onPointerPressed(int x, int y) {
		mainPanel.onPointer(x, y);
    }
}
