/*
 * Hands control to the script runner. Each tick calls ScriptRunner.update while the level is
 * drawn, with the HUD overlay added when counter 38 is 1. Entering resets the player's combo if a
 * player exists and hides quest icons until the scene is left.
 */
package engine.scene;

import app.core.Painter;
import engine.GameEngine;
import engine.script.ObjectCounters;
import engine.script.ScriptRunner;
import engine.ai.Slime;
import engine.game.menu.HudScene;

public class ScriptScene extends SceneBase {
    HudScene effect;
    
    @Override
    protected void onEnter() {
        if (GameEngine.level.player != null) {
            GameEngine.level.player.resetCombo();
        }
        Slime.showQuestIcon = false;
    }
    
    @Override
    protected void render(final Painter g) {
        GameEngine.level.draw(g);
        if (ObjectCounters.getCounter(38) == 1) {
            if (this.effect == null) {
                this.effect = new HudScene();
            }
            this.effect.paint(g);
        }
    }
    
    @Override
    protected void onLeave() {
        Slime.showQuestIcon = true;
    }
    
    @Override
    protected void onTick() {
        ScriptRunner.getInstance().update();
    }
}
