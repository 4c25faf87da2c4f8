/*
 * Shows paged pause menus over a still image of the level. render draws the tile map's cache
 * image, the current page of a PageSwitcherScene and the live particles, and onTick advances the
 * page and the particles. showPage creates the switcher on first use and selects a page. render,
 * onTick and onPointerPressed all dereference the switcher, so showPage must be called before the
 * scene runs.
 */
package engine.scene;

import app.core.Painter;
import engine.GameEngine;
import engine.camera.Camera;
import engine.game.menu.PageSwitcherScene;
import engine.particle.Particle;
import engine.particle.ParticleManager;
import engine.pager.HudPainter;

public class PauseMenuScene extends SceneBase {
    private PageSwitcherScene pages;
    private int stageId = 0;

    public PauseMenuScene() {
    }

    /**
     * Calls onEnter itself, and setScene calls it again through enter().
     */
    public PauseMenuScene(int stageId) {
        this.stageId = stageId;
        onEnter();
    }

    protected void onEnter() {
    }

    /**
     * Draws the screen image captured by the previous scene's leave() as a backdrop, then the
     * page and particles. showPage must have been called first.
     */
    protected void render(Painter g) {
        g.setClip(Painter.screenBounds);
        g.drawImageAt(GameEngine.level.tileMap.getCacheImage(), 0, 0, 0x0);
        pages.paint(g);
        // A null result means there are no particles to draw.
        Particle[] visible = ParticleManager.getInstance().collectParticles();
        if (visible != null) {
            for (int i = 0; i < visible.length; i++) {
                visible[i].draw(g, visible[i].getPosition(), false);
            }
        }
    }

    public void onPointerPressed(int x, int y) {
        pages.onPointer(x, y);
    }

    /**
     * Runs on leaving. It clears the selection and forces a full camera view refresh for the next
     * scene.
     */
    protected void onLeave() {
        HudPainter.clearSelection();
        GameEngine.level.tileMap.updateView(Camera.getInstance().position, true);
    }

    public void showPage(int page) {
        // The page switcher is created once. Later calls only switch the page.
        if (pages == null) {
            pages = new PageSwitcherScene();
        }
        pages.switchPage(page);
    }

    protected void onTick() {
        pages.tick();
        // The same particles are updated on every tick, so effects keep moving behind the menu.
        Particle[] visible = ParticleManager.getInstance().collectParticles();
        if (visible != null) {
            for (int i = 0; i < visible.length; i++) {
                visible[i].update();
            }
        }
    }
}
