/*
 * Plays a new game and a saved one from launch, through the launcher's scripted input, with the
 * game's loop running. The main menu's Start leads to the story, and Skip leads on to level 0, or
 * to the level select when a save exists. waitFor polls without failing, and each test asserts the
 * scene it expects right after.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dravovex.host.HostTestCase;
import com.dravovex.host.Launcher;
import com.dravovex.host.MidletActivity;

import engine.ai.HeroUnit;
import engine.ai.Monster;
import engine.input.SaveManager;
import engine.progress.ProgressData;
import engine.scene.SceneBase;
import engine.scene.SceneManager;
import engine.scene.GameScene;
import engine.scene.MainMenuScene;
import engine.scene.LevelSelectScene;
import engine.scene.StoryScene;
import engine.script.ObjectCounters;
import engine.session.MessageBanner;
import engine.world.entity.Entity;

import java.util.function.BooleanSupplier;

import org.junit.Test;

/** Start, the story, the level select, loading and gameplay, as the game runs them. */
public class PlayTest extends HostTestCase {
    private MidletActivity activity;

    private static SceneBase scene() {
        return SceneManager.getInstance().current();
    }

    /**
     * Polls every 100 ms for up to ms and returns either way; callers make the assertion.
     */
    private static void waitFor(BooleanSupplier done, int ms) {
        for (int t = 0; t < ms && !done.getAsBoolean(); t += 100) {
            Launcher.idle(100);
        }
    }

    private int pixel(int x, int y) {
        return Launcher.screen(activity).getPixel(x, y);
    }

    private void play(String line, int ms) throws Exception {
        Launcher.play(activity, line);
        Launcher.idle(ms);
    }

    /** The main menu's Start, then the story's Skip. */
    private void startThenSkipTheStory() throws Exception {
        waitFor(() -> scene() instanceof MainMenuScene, 20000);
        // Start at (200, 63) opens the story; Skip is at (370, 228).
        play("tap 200 63", 300);
        assertTrue(scene() instanceof StoryScene);
        play("tap 370 228", 200);
    }

    @Test
    public void newGameGoesThroughTheStoryToLevelZeroWhereTheHeroMovesAndKillsAMonster() throws Exception {
        activity = Launcher.start(null);
        startThenSkipTheStory();
        waitFor(() -> scene() instanceof GameScene, 8000);
        assertTrue(scene() instanceof GameScene);
        assertEquals(0, GameEngine.level.levelNumber);
        HeroUnit hero = GameEngine.level.player;
        int x = hero.getX();
        play("press DPAD_RIGHT", 400);
        play("release DPAD_RIGHT", 100);
        assertTrue("the RIGHT key walks right", hero.getX() > x);
        x = hero.getX();
        // A tap on the on-screen pad's left arrow walks the hero left for as long as it is held.
        play("tap 22 206", 300);
        assertTrue("the pad's left arrow walks left", hero.getX() < x);
        x = hero.getX();
        Launcher.idle(300);
        assertEquals("the hero stops when the arrow is let go", x, hero.getX());

        Entity monster = null;
        // The last Monster in objects is kept; empty slots fail instanceof.
        for (Entity e : GameEngine.level.objects) {
            if (e instanceof Monster) {
                monster = e;
            }
        }
        int full = monster.statValues[0];
        boolean hurt = false;
        // Each round turns toward the monster and attacks, for up to 80 rounds or until flag 8192
        // is set. hurt records whether the value at index 10 ever fell below the starting value at
        // index 0.
        for (int i = 0; i < 80 && !monster.getCombatState().testFlag(8192); i++) {
            play(monster.getX() < hero.getX() ? "key DPAD_LEFT" : "key DPAD_RIGHT", 30);
            play("key DPAD_CENTER", 250);
            hurt |= monster.statValues[10] < full;
        }
        assertTrue("an attack hurts the monster", hurt);
        assertTrue("the monster dies", monster.getCombatState().testFlag(8192));
        assertEquals("its death counts", 1, GameEngine.level.killCount);
        assertEquals("no monster is left", 1, ObjectCounters.getCounter(7));
    }

    @Test
    public void withASaveTheStoryLeadsToTheLevelSelectWhichRefusesALockedLevelAndStartsAnOpenOne() throws Exception {
        activity = Launcher.start(null);
        // A save from an earlier game: levels up to 2 reached.
        ProgressData.updateMaxLevel(2);
        // With this save, the story leads to the level select instead of level 0.
        SaveManager.saveLevel();
        startThenSkipTheStory();
        assertTrue(scene() instanceof LevelSelectScene);
        // Waits until the chapter's picture has been drawn, shown by two backdrop points
        // differing.
        waitFor(() -> pixel(100, 120) != pixel(10, 230), 2000);
        assertNotEquals("the chapter's picture on the backdrop", pixel(10, 230), pixel(100, 120));
        // Button (0, 1) is level 5 by ProgressData.indexOf, above the highest reached level of 2;
        // a first tap selects it and a second tries to start it.
        play("tap 269 98", 200);
        play("tap 269 98", 300);
        assertTrue("level 5 is locked", scene() instanceof LevelSelectScene);
        assertEquals("locked", MessageBanner.text);
        // Button (0, 0) is level 2, open because it is the highest level reached.
        play("tap 269 68", 200);
        play("tap 269 68", 200);
        waitFor(() -> scene() instanceof GameScene, 8000);
        assertTrue(scene() instanceof GameScene);
        assertEquals(2, GameEngine.level.levelNumber);
    }
}
