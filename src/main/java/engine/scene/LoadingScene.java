/*
 * Shows a loading screen while a level loads on another thread, then hands over to GameScene. The
 * static entry points record a load mode and, for a kept hero, a placement, and showLoading then
 * switches to a new LoadingScene. onEnter starts LoadingThread, which sets loaded when it is done.
 * Until then each tick fills the progress bar. After that, finishLoading resets the shared
 * subsystems and sets up the player for the recorded mode.
 */
package engine.scene;

import app.core.Painter;
import app.ui.Image;
import engine.GameEngine;
import engine.camera.Camera;
import engine.combat.queue.LootDropQueue;
import engine.data.LevelScene;
import engine.data.StringPool;
import engine.effect.EffectManager;
import engine.input.SaveManager;
import engine.particle.ParticleManager;
import engine.script.ObjectCounters;
import engine.script.ScriptRunner;
import engine.sound.GameUtils;
import engine.sound.SoundManager;

public class LoadingScene extends SceneBase {
    /**
     * These are static so the values set by the entry points carry over into the LoadingScene
     * instance created afterwards.
     */
    private static int loadMode;
    private static int playerX;
    private static int playerY;
    private static int playerDirection;
    /**
     * LoadingThread writes this once loading and the minimum wait are over; onTick polls it.
     */
    boolean loaded;

    private int progress;
    private Image bgImage;
    private Image barImage;
    private String[] tipLines;
    /**
     * Set in onEnter before the thread starts; LoadingThread measures its three-second minimum
     * from this value.
     */
    long startTime = 0;

    /**
     * The existing player is kept and placed at (playerX, playerY), facing direction playerDirection.
     */
    public static void enterLevel(int levelMapIndex, int x, int y, int direction) {
        playerX = x;
        playerY = y;
        playerDirection = direction;
        loadMode = LoadMode.KEPT_HERO;
        showLoading(levelMapIndex);
    }

    public static void startNewGame(int levelMapIndex) {
        // Clearing the player and slot 0 makes NEW_HERO build a fresh hero.
        ObjectCounters.reset();
        if (GameEngine.level != null) {
            GameEngine.level.player = null;
            GameEngine.level.sideObjects[0] = null;
        }
        loadMode = LoadMode.NEW_HERO;
        showLoading(levelMapIndex);
    }

    public static void startSavedGame(int levelMapIndex) {
        playerY = 0;
        playerX = 0;
        loadMode = LoadMode.SAVED_HERO;
        showLoading(levelMapIndex);
    }

    private static void showLoading(int levelMapIndex) {
        // The LevelScene is created only on first use and reused afterwards; only its levelNumber
        // changes here.
        if (GameEngine.level == null) {
            GameEngine.level = new LevelScene(levelMapIndex);
        }
        GameEngine.level.levelNumber = levelMapIndex;
        SoundManager.getInstance().setMusicVolumeLow();
        SceneManager.getInstance().setScene(new LoadingScene());
    }

    protected void onEnter() {
        bgImage = GameUtils.loadImage("/img/loadBg.png");
        barImage = GameUtils.loadImage("/img/loadBar.png");
        loaded = false;
        progress = 0;
        tipLines = GameUtils.splitByChar(StringPool.pickRandom(), '\n');
        startTime = System.currentTimeMillis();
        new LoadingThread(this).start();
    }

    protected void render(Painter g) {
        g.clearScreen(0);
        g.getGraphics().setColor(0xBFFE);
        g.drawString("Tips", 200, 80 - g.getLineHeight(), 0x21);
        g.drawWrappedLines(tipLines, 200, 80, 200, 0x11);
        // Bar width scales with progress: at progress 50, a 200-pixel bar image draws its left 100
        // pixels.
        int barWidth = progress * barImage.getWidth() / 100;
        g.drawImageAt(bgImage, 200, 240, 0x21);
        g.drawImageRegion(barImage, 0, 0, barWidth, barImage.getHeight(), 0, 23, 237, 36);
    }

    protected void onLeave() {
        bgImage = null;
        barImage = null;
        tipLines = null;
    }

    protected void onTick() {
        if (!loaded) {
            // Progress rises by 3 per tick and stops at 100, reached on the 34th tick (33 ticks
            // give 99, and the next is clamped from 102). It only animates the bar and need not
            // reach 100 before loading ends.
            progress += 3;
            progress = Math.min(100, progress);
            return;
        }
        // finishLoading runs inside this tick, before GameScene is set, so the new scene enters
        // with the player and camera already in place.
        finishLoading();
        SceneManager.getInstance().setScene(new GameScene());
    }

    public void finishLoading() {
        PurchaseMenu.resetCoinFlag();
        EffectManager.getInstance().reset();
        ScriptRunner.getInstance().setScripts(GameEngine.level.scripts);
        Camera.getInstance().resetViewport();
        Camera.getInstance().resetPosition();
        ObjectCounters.prepare();
        ParticleManager.getInstance().clear();
        LootDropQueue.getInstance().clear();
        // NEW_HERO builds a new hero, and SAVED_HERO does the same and then applies the save.
        // KEPT_HERO reuses the player, which must already exist.
        switch (loadMode) {
            case LoadMode.NEW_HERO:
                GameEngine.level.player = new engine.ai.HeroUnit();
                GameEngine.level.player.initialize(GameEngine.level.playerData[0]);
                GameEngine.level.sideObjects[0] = GameEngine.level.player;
                GameEngine.level.syncPlayer();
                break;
            case LoadMode.SAVED_HERO:
                GameEngine.level.player = new engine.ai.HeroUnit();
                GameEngine.level.player.initialize(GameEngine.level.playerData[0]);
                GameEngine.level.sideObjects[0] = GameEngine.level.player;
                GameEngine.level.syncPlayer();
                SaveManager.loadGame();
                GameEngine.level.player.autoPaused = false;
                GameEngine.level.player.autoEnabled = true;
                break;
            case LoadMode.KEPT_HERO:
                GameEngine.level.syncPlayer();
                GameEngine.level.player.setPosition((short) playerX, (short) playerY);
                GameEngine.level.player.setDirection((short) playerDirection);
                GameEngine.level.player.setFacing((short) playerDirection);
                break;
            default:
                break;
        }
        // The camera targets whichever player the switch left in place and follows it at once; the
        // tile view is then refreshed from that position with the true flag.
        Camera.getInstance().setTarget(GameEngine.level.player, 15);
        Camera.getInstance().followTarget();
        GameEngine.level.tileMap.updateView(Camera.getInstance().position, true);
    }
}
