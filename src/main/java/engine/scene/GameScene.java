/*
 * Runs the level while it is being played. Entering picks music by level number and activates a
 * shared HUD. Each tick advances the level, moves the camera and refreshes the tile view, and
 * render draws the level with the HUD on top. Keys and taps go to the HUD unless they open the
 * pause menu, which sets transitionFlag so SceneBase.leave captures and blurs this frame as the
 * menu's backdrop.
 */
package engine.scene;

import app.core.Painter;
import app.core.Rect;
import engine.GameEngine;
import engine.camera.Camera;
import engine.game.menu.HudScene;
import engine.input.KeyState;
import engine.input.MusicHelper;

public class GameScene extends SceneBase {
    private static HudScene hud;

    protected void onEnter() {
        if (GameEngine.level.player != null) {
            GameEngine.level.player.resetCombo();
        }
        // Levels outside every range, such as 16, 31, 46, 61 or anything above 65, fall to the
        // else branch; negative numbers take the first branch.
        int level = GameEngine.level.levelNumber;
        if (level < 2) {
            MusicHelper.playMusic(MusicHelper.MUSIC_LEVEL_0_1);
        } else if (level >= 2 && level <= 15) {
            MusicHelper.playMusic(MusicHelper.MUSIC_LEVEL_2_15);
        } else if (level >= 17 && level <= 30) {
            MusicHelper.playMusic(MusicHelper.MUSIC_LEVEL_17_30);
        } else if (level >= 32 && level <= 45) {
            MusicHelper.playMusic(MusicHelper.MUSIC_LEVEL_32_45);
        } else if (level >= 47 && level <= 60) {
            MusicHelper.playMusic(MusicHelper.MUSIC_LEVEL_47_60);
        } else if (level >= 62 && level <= 65) {
            MusicHelper.playMusic(MusicHelper.MUSIC_UI);
        } else {
            MusicHelper.playMusic(MusicHelper.MUSIC_LEVEL_16_61);
        }
        // The HUD is static, so it is built once and reused by every GameScene; activate and
        // deactivate pair with enter and leave.
        if (hud == null) {
            hud = new HudScene();
        }
        hud.activate();
    }

    protected void render(Painter g) {
        GameEngine.level.draw(g);
        // With transitionFlag set the HUD is skipped, so the frame that leave() renders into the
        // tile cache holds only the level.
        if (!transitionFlag) {
            hud.paint(g);
        }
    }

    public void onKeyPressed(int keyCode) {
        hud.onKeyPressed(keyCode);
    }

    public void onPointerPressed(int x, int y) {
        if (Rect.contains(new Rect(0, 0, 50, 50), x, y)) {
            // Makes the outgoing leave() capture and blur this frame for the menu backdrop.
            transitionFlag = true;
            PauseMenuScene menu = new PauseMenuScene();
            menu.showPage(1);
            SceneManager.getInstance().setScene(menu);
        } else {
            hud.onPointer(x, y);
        }
    }

    protected void onLeave() {
        hud.deactivate();
    }

    public void onKeyReleased(int keyCode) {
        hud.onKeyReleased(keyCode);
    }

    public void onPointerReleased(int x, int y) {
        hud.onPointerReleased(x, y);
    }

    protected void onTick() {
        // The level updates first, so the camera follows the target's new position before the tile
        // view and draw list are rebuilt from it.
        GameEngine.level.updateVisible();
        GameEngine.level.updateGameState();
        Camera.getInstance().followTarget();
        GameEngine.level.tileMap.updateView(Camera.getInstance().position, false);
        GameEngine.level.rebuildDrawList();
        // Mask 65536 opens the pause menu on page 1 and mask 131072 opens it on page 3, both with
        // the menu sound; the corner tap opens page 1 with no sound.
        if (KeyState.isPressedOrNone(65536)) {
            MusicHelper.playEffect(MusicHelper.MENU_OPEN);
            transitionFlag = true;
            PauseMenuScene menu = new PauseMenuScene();
            menu.showPage(1);
            SceneManager.getInstance().setScene(menu);
        } else if (KeyState.isPressedOrNone(131072)) {
            MusicHelper.playEffect(MusicHelper.MENU_OPEN);
            transitionFlag = true;
            PauseMenuScene menu = new PauseMenuScene();
            menu.showPage(3);
            SceneManager.getInstance().setScene(menu);
        }
    }
}
