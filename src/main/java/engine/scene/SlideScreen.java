/*
 * Camera pan that glides the view from its current position to a target point, then hands control
 * back. onEnter saves the camera state and plans the move. Each onTick advances the point, scrolls
 * the camera and refreshes level visibility and draw order. On arrival it restores the camera and
 * calls SceneManager.reload, and the quest icon stays hidden while the pan runs.
 */
package engine.scene;

import app.core.Painter;
import engine.GameEngine;
import engine.ai.Slime;
import engine.camera.Camera;

public class SlideScreen extends SceneBase {
    public static final byte MODE_STEPS = 0;
    public static final byte MODE_EASE = 1;
    // MODE_STEPS moves a fixed amount per tick; MODE_EASE closes a fraction of the remaining distance.
    public static byte moveMode;
    /**
     * Tracked point is the camera position plus (200, 120); onTick subtracts the same offset when
     * scrolling.
     */
    public int curX;
    public int curY;
    public int targetX;
    public int targetY;
    /**
     * Step mode: pixels per tick on x, with its sign set toward the target. Ease mode: divisor of
     * the remaining distance.
     */
    public int speed;
    public int steps;
    
    public SlideScreen(final int targetX, final int targetY, final int speed) {
        this.targetX = targetX;
        this.targetY = targetY;
        this.speed = speed;
        this.steps = 0;
    }
    
    @Override
    protected void onEnter() {
        this.curX = Camera.getInstance().position.x + 200;
        this.curY = Camera.getInstance().position.y + 120;
        Camera.getInstance().pushState();
        if (SlideScreen.moveMode == 0) {
            // E.g. curX 500, targetX 300, speed 20 gives -10, so speed becomes -20 and steps 10; a
            // distance under speed gives 0 steps and the pan ends on the first tick.
            this.steps = (this.targetX - this.curX) / this.speed;
            if (this.steps < 0) {
                this.speed = -this.speed;
                this.steps = -this.steps;
            }
        }
        Slime.showQuestIcon = false;
    }
    
    @Override
    protected void render(final Painter g) {
        GameEngine.level.draw(g);
    }
    
    @Override
    protected void onLeave() {
        Slime.showQuestIcon = true;
    }
    
    @Override
    protected void onTick() {
        boolean reached = false;
        switch (SlideScreen.moveMode) {
            case 0: {
                if (this.steps > 0) {
                    this.curX += this.speed;
                    // y closes remaining/steps so it arrives together with x; the last step snaps
                    // both to the target, absorbing rounding.
                    this.curY += (this.targetY - this.curY) / this.steps;
                    --this.steps;
                    if (this.steps == 0) {
                        this.curX = this.targetX;
                        this.curY = this.targetY;
                    }
                    break;
                }
                break;
            }
            case 1: {
                // E.g. remaining 100 with speed 4 moves 25, then 18, and once the quotient reaches
                // 0 it snaps to the target.
                int xTween = (this.targetX - this.curX) / this.speed;
                this.curX += xTween;
                if (xTween == 0) {
                    this.curX = this.targetX;
                }
                xTween = (this.targetY - this.curY) / this.speed;
                this.curY += xTween;
                if (xTween == 0) {
                    this.curY = this.targetY;
                    break;
                }
                break;
            }
        }
        Camera.getInstance().scrollTo(this.curX - 200, this.curY - 120);
        GameEngine.level.updateVisible();
        GameEngine.level.tileMap.updateView(Camera.getInstance().position, false);
        GameEngine.level.rebuildDrawList();
        switch (SlideScreen.moveMode) {
            case 0: {
                if (this.steps <= 0) {
                    reached = true;
                    break;
                }
                break;
            }
            case 1: {
                if (this.curX == this.targetX && this.curY == this.targetY) {
                    reached = true;
                    break;
                }
                break;
            }
        }
        if (reached) {
            // Restores the camera state pushed in onEnter before the scene changes.
            Camera.getInstance().popState();
            SceneManager.getInstance().reload();
        }
    }
}
