/*
 * Plays the game through the launcher's scripted input lines (taps at screen points, key presses
 * and releases, back) while the game's own loop runs, and waits on the current scene's type
 * instead of counting ticks. startLevel launches the game once per test, keeps the activity, and
 * starts any further levels inside the running game. Teardown calls forget, which PlayRulesTest
 * also uses, to drop the statics a new process would not have. Direct calls into the game go
 * through betweenTicks so they never run in the middle of a tick.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravovex.host.AppController;
import com.dravovex.host.DeviceLoader;
import com.dravovex.host.HostTestCase;
import com.dravovex.host.Launcher;
import com.dravovex.host.MidletActivity;

import engine.ai.HeroUnit;
import engine.data.TextTable;
import engine.data.TileMap;
import engine.data.UiLayout;
import engine.game.menu.HudScene;
import engine.input.MusicHelper;
import engine.progress.ProgressData;
import engine.quest.Quest;
import engine.quest.QuestManager;
import engine.scene.SceneBase;
import engine.scene.SceneManager;
import engine.scene.ClearTipScene;
import engine.scene.PauseMenuScene;
import engine.scene.GameScene;
import engine.scene.MainMenuScene;
import engine.scene.LoadingScene;
import engine.scene.LevelSelectScene;
import engine.scene.DialogScene;
import engine.scene.ResultScene;
import engine.scene.ShopScene;
import engine.scene.SlideScreen;
import engine.scene.StageScene;
import engine.scene.TaskScene;
import engine.script.ObjectCounters;
import engine.session.MessageBanner;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * The screens reached from gameplay, played through the launcher: the pause menu, a level's
 * result and the next level, game over, the clear tip, and the quest, dialog, choice, cutscene
 * and shop scenes that scripts open. A level is started as the level select starts it.
 */
public class PlayScreensTest extends HostTestCase {
    /**
     * Null until the first startLevel; once set, later levels in the same test reuse the running
     * game.
     */
    private MidletActivity activity;

    private static SceneBase scene() {
        return SceneManager.getInstance().current();
    }

    private static HeroUnit hero() {
        return GameEngine.level.player;
    }

    /**
     * Each line is followed by a quarter second so the running loop handles it before the next
     * step.
     */
    private void play(String line) throws Exception {
        Launcher.play(activity, line);
        Launcher.idle(250);
    }

    private void tap(int x, int y) throws Exception {
        play("tap " + x + " " + y);
    }

    /**
     * In these menus one tap selects or arms an item and a second one acts on it, as the hud
     * test's single tap on Confirm shows.
     */
    private void twice(int x, int y) throws Exception {
        tap(x, y);
        tap(x, y);
    }

    /**
     * Polls every 50 ms for up to ms, then fails, naming the expected and actual scene types.
     */
    private static void waitFor(Class<?> type, int ms) {
        for (int t = 0; t < ms && !type.isInstance(scene()); t += 50) {
            Launcher.idle(50);
        }
        assertTrue("expected " + type.getSimpleName() + ", is " + scene().getClass().getSimpleName(), type.isInstance(scene()));
    }

    /**
     * The game's singletons outlive a test in this process: a new start begins, as a new process
     * would, without the last test's scene, level and game variables.
     */
    @After
    public void forgetGame() {
        forget();
    }

    /**
     * The app is destroyed and given 100 ms before the statics are cleared, so its loop is not
     * using them while they change. Nulling SceneManager's instance makes the next getInstance
     * build a new manager.
     */
    static void forget() {
        AppController.getInstance().destroyApp();
        Launcher.idle(100);
        ReflectionHelpers.setStaticField(SceneManager.class, "instance", null);
        TileMap.loadedAtoms = null;
        GameEngine.level = null;
        ObjectCounters.reset();
    }

    /** Runs r between two of the game's ticks, as the game's own input does. */
    private static void betweenTicks(Runnable r) {
        // The game's tick holds this object's monitor, so r waits for a running tick to finish,
        // and the next tick waits for r.
        synchronized (DeviceLoader.device.getCurrent()) {
            r.run();
        }
    }

    /** Starts the game to its main menu, then level n as the level select does. */
    private void startLevel(int n) {
        // Only the first call launches the game and waits for the main menu; later calls start
        // another level from the running game.
        if (activity == null) {
            forget();
            activity = Launcher.start(null);
            waitFor(MainMenuScene.class, 20000);
        }
        betweenTicks(() -> LoadingScene.startSavedGame(n));
        waitFor(GameScene.class, 10000);
        // The scene is checked again after half a second, so a scene that takes over just after
        // loading fails here.
        Launcher.idle(500);
        waitFor(GameScene.class, 2000);
    }

    /** Holds a direction until the hero's x or y is within 6 px of the target. */
    private void walk(String key, boolean x, int target) throws Exception {
        play("press " + key);
        // Stops within 6 px, so for a target of 340 anywhere from 334 to 346, or after 8 s; getRow
        // supplies the vertical axis.
        for (int t = 0; t < 8000 && Math.abs((x ? hero().getX() : hero().getRow()) - target) > 6; t += 20) {
            Launcher.idle(20);
        }
        play("release " + key);
    }

    /** Walks right until the scene is of the given type (the level's end, a script's scene). */
    private void walkRightUntil(Class<?> type) throws Exception {
        play("press DPAD_RIGHT");
        // Allows up to 15 s of walking; waitFor then fails if the scene never came.
        for (int t = 0; t < 15000 && !type.isInstance(scene()); t += 50) {
            Launcher.idle(50);
        }
        play("release DPAD_RIGHT");
        waitFor(type, 1000);
    }

    @Test
    public void pauseMenuStatsSkillsCoinShopAndSettings() throws Exception {
        startLevel(0);
        // The point (20, 20) opens the pause menu on its stats tab.
        tap(20, 20);
        waitFor(PauseMenuScene.class, 1000);
        // Stats: a point goes to STR (two taps), Confirm keeps it; another to INT, Reset gives it back.
        int points = hero().statPoints, str = hero().statValues[2], atk = hero().statValues[6];
        twice(56, 136);
        assertEquals(points - 1, hero().statPoints);
        assertEquals(str + 1, hero().statValues[2]);
        assertEquals(atk + 1, hero().statValues[6]);
        twice(283, 197);
        twice(56, 158);
        assertEquals(points - 2, hero().statPoints);
        twice(357, 197);
        assertEquals(points - 1, hero().statPoints);
        assertEquals(5, hero().statValues[3]);
        // Left and right go round the four tabs.
        play("key DPAD_LEFT");
        assertTrue(UiLayout.getInstance().isAlternate(0, 5));
        play("key DPAD_RIGHT");
        play("key DPAD_RIGHT");
        assertTrue(UiLayout.getInstance().isAlternate(0, 3));
        // Coin shop: all skills for 50 coins, refused without them, bought with them.
        tap(249, 15);
        hero().gold = 0;
        twice(322, 102);
        tap(151, 153);
        assertEquals("lack of Coins", MessageBanner.text);
        assertFalse(hero().skillBook.allBitsSet());
        hero().gold = 50;
        Launcher.idle(1100);
        twice(322, 102);
        tap(151, 153);
        assertEquals(0, hero().gold);
        assertTrue(hero().skillBook.allBitsSet());
        // Skills: clear the first cell (two taps on Clear), then place skill 3 there.
        tap(151, 15);
        // Cells hold a skill index, or -1 when empty; skill 3 is stored as 2, counting from 0.
        assertEquals(0, hero().skillBook.getGrid(0, 0));
        twice(252, 55);
        assertEquals(-1, hero().skillBook.getGrid(0, 0));
        twice(113, 153);
        assertEquals(2, hero().skillBook.getGrid(0, 0));
        assertEquals(-1, hero().skillBook.getGrid(0, 2));
        // Settings: music and effects off and on; level select refused in the tutorial.
        tap(347, 15);
        tap(247, 81);
        tap(247, 111);
        assertFalse(MusicHelper.isMusicEnabled());
        assertFalse(MusicHelper.isSoundEnabled());
        tap(209, 81);
        tap(209, 111);
        assertTrue(MusicHelper.isMusicEnabled());
        assertTrue(MusicHelper.isSoundEnabled());
        Launcher.idle(1100);
        twice(200, 151);
        // Level 0 is the tutorial, so the level select item at (200, 151) is refused there.
        assertEquals("This function is invalid at teaching level", MessageBanner.text);
        // (200, 225) closes the menu.
        tap(200, 225);
        waitFor(GameScene.class, 1000);
        // Back, the right soft key, opens the menu and closes it.
        play("back");
        waitFor(PauseMenuScene.class, 1000);
        play("back");
        waitFor(GameScene.class, 1000);
        // In a later level: the level select opens inside the menu after its confirmation, and
        // the main menu is reached after its own.
        startLevel(2);
        // In this level ENTER also opens the menu.
        play("key ENTER");
        waitFor(PauseMenuScene.class, 1000);
        play("key DPAD_LEFT");
        // The title pixel is read before the level select opens. It must change while the level
        // select shows inside the menu and come back once (200, 225) leaves it.
        int title = Launcher.screen(activity).getPixel(200, 11);
        twice(200, 151);
        tap(151, 153);
        assertTrue(title != Launcher.pixel(activity, 200, 11, p -> p != title));
        tap(200, 225);
        assertEquals(title, Launcher.pixel(activity, 200, 11, p -> p == title));
        // The main menu item, then the same confirm point the coin shop uses.
        twice(200, 181);
        tap(151, 153);
        waitFor(MainMenuScene.class, 1000);
    }

    @Test
    public void levelClearResultNextLevelGameOverAndClearTip() throws Exception {
        startLevel(2);
        int gold = hero().gold;
        walkRightUntil(ResultScene.class);
        Launcher.idle(500);
        // Level 2 is button (0, 0) of the level select, so its score is stored there; clearing it
        // opens level 3 and pays gold.
        assertTrue(ProgressData.getScore(0, 0) > 0);
        assertTrue(ProgressData.getMaxLevel() >= 3);
        assertTrue(hero().gold > gold);
        // Of the result's buttons, (120, 193) leads to the level select and (280, 193) to the next
        // level. (269, 68) is level 2's button, the same one PlayTest taps.
        tap(120, 193);
        waitFor(LevelSelectScene.class, 1000);
        // The level select shows the cleared level's stars and starts it again.
        twice(269, 68);
        waitFor(GameScene.class, 10000);
        Launcher.idle(500);
        walkRightUntil(ResultScene.class);
        Launcher.idle(500);
        tap(280, 193);
        waitFor(GameScene.class, 10000);
        assertEquals(3, GameEngine.level.levelNumber);
        // Game over: the hero, left with 1 HP, waits for the level's thug; then the level select.
        startLevel(66);
        // One hit is then enough. Up to 40 s are allowed for the thug to meet the hero near x 340
        // and for game over to open the level select.
        hero().statValues[10] = 1;
        walk("DPAD_RIGHT", true, 340);
        waitFor(LevelSelectScene.class, 40000);
        // The last level: its result leads to the clear tip, then the main menu.
        startLevel(66);
        walkRightUntil(ResultScene.class);
        Launcher.idle(500);
        // On level 66, the last, the next-level button leads to the clear tip instead.
        tap(280, 193);
        waitFor(ClearTipScene.class, 1000);
        tap(200, 120);
        waitFor(MainMenuScene.class, 1000);
    }

    @Test
    public void questFromAnNpcTaskListRewardDialogChoiceCutsceneAndNpcShop() throws Exception {
        startLevel(0);
        Quest quest = QuestManager.getInstance().getQuest(0, 0);
        // Quest (0, 0) is not taken until the NPC offers it.
        assertEquals(Quest.STATE_INACTIVE, quest.state);
        // The tutorial's dialog on the way, then the slime NPC.
        walkRightUntil(DialogScene.class);
        tap(200, 200);
        waitFor(GameScene.class, 3000);
        // The hero walks up to row 150, then across to x 260, where the NPC is reached.
        walk("DPAD_UP", false, 150);
        walk(hero().getX() < 260 ? "DPAD_RIGHT" : "DPAD_LEFT", true, 260);
        play("key DPAD_CENTER");
        waitFor(TaskScene.class, 1000);
        play("key DPAD_CENTER"); // the quest: its offer dialog, then its details
        play("key DPAD_CENTER");
        tap(115, 193); // Accept
        waitFor(GameScene.class, 1000);
        assertEquals(Quest.STATE_ACTIVE, quest.state);
        play("key DPAD_CENTER"); // the task list again: the quest under way
        waitFor(TaskScene.class, 1000);
        play("key DPAD_CENTER");
        waitFor(GameScene.class, 1000);
        // The thug's death, as Monster.die reports it, completes the objective.
        betweenTicks(() -> QuestManager.getInstance().notifyMonsterKilled(4));
        // The kill is reported between ticks, as one inside the loop would be.
        assertEquals(Quest.STATE_COMPLETED, quest.state);
        int gold = hero().gold, potions = hero().skillBook.getCounter(0);
        play("key DPAD_CENTER");
        waitFor(TaskScene.class, 1000);
        play("key DPAD_CENTER"); // submit: the reward notice
        tap(200, 120);
        waitFor(GameScene.class, 1000);
        // After the reward notice closes, the quest is submitted, not just completed; the reward
        // matches the one in PlayRulesTest.
        assertEquals(Quest.STATE_SUBMITTED, quest.state);
        assertEquals(gold + 100, hero().gold);
        assertEquals(potions + 2, hero().skillBook.getCounter(0));
        // The task list with nothing left to take: Back leaves it.
        play("key DPAD_CENTER");
        waitFor(TaskScene.class, 1000);
        play("back");
        waitFor(GameScene.class, 1000);

        // The market: a cutscene (story text, camera slides, a picture), then the trader.
        startLevel(3);
        walkRightUntil(DialogScene.class);
        // Two taps go through the story text, which is followed by the camera slides, the picture
        // and the return to the level.
        tap(200, 120);
        tap(200, 120);
        waitFor(SlideScreen.class, 1000);
        waitFor(StageScene.class, 5000);
        waitFor(GameScene.class, 5000);
        walk("DPAD_RIGHT", true, 240);
        play("key DPAD_CENTER");
        waitFor(DialogScene.class, 1000);
        tap(200, 200); // the trader's words, then the choice list
        // Down selects the second choice.
        play("key DPAD_DOWN");
        play("key DPAD_CENTER"); // "Just looking": no shop
        Launcher.idle(500);
        assertTrue(scene() instanceof GameScene);
        play("key DPAD_CENTER");
        waitFor(DialogScene.class, 1000);
        tap(200, 200);
        play("key DPAD_CENTER"); // "Buy something"
        waitFor(ShopScene.class, 1000);
        // The stored choice is 0, the first entry, picked without moving down.
        assertEquals(0, TextTable.getInstance().getChoice(4));
        // Items tab, the potion, quantity 2 (2 x 20 gold), confirm: refused, then bought.
        hero().gold = 39;
        // The 39 gold set above is one short of 2 × 20 = 40.
        potions = hero().skillBook.getCounter(0);
        play("key DPAD_CENTER");
        play("key DPAD_CENTER");
        play("key DPAD_RIGHT");
        play("key DPAD_CENTER");
        play("key DPAD_CENTER");
        assertEquals(39, hero().gold);
        assertEquals(potions, hero().skillBook.getCounter(0));
        hero().gold = 100;
        // Repeating only the last two keys buys, so the refusal kept the shop at its confirm step;
        // 100 − 40 leaves 60.
        play("key DPAD_CENTER");
        play("key DPAD_CENTER");
        assertEquals(60, hero().gold);
        assertEquals(potions + 2, hero().skillBook.getCounter(0));
        // Back leaves the quantity, the item list, then the shop.
        play("back");
        play("back");
        play("back");
        waitFor(GameScene.class, 1000);
    }

    @Test
    public void hudMessagesPastItsSlotsAndTheStatKeyAfterAButtonIsArmed() throws Exception {
        startLevel(0);
        // Four messages for three slots: they expire one by one, and only the slots are hidden.
        betweenTicks(() -> { for (int i = 0; i < 4; i++) HudScene.addMessage("message " + i); });
        // The four messages were queued between ticks so no tick saw part of the batch. The
        // private list, read by reflection, is empty once every message has expired, which takes
        // up to 15 s.
        Vector<?> messages = ReflectionHelpers.getStaticField(HudScene.class, "messages");
        for (int t = 0; t < 15000 && !messages.isEmpty(); t += 50) {
            Launcher.idle(50);
        }
        assertTrue(messages.isEmpty());
        assertFalse(UiLayout.getInstance().isHidden(8, 11));
        // Stats: a point on STR, Confirm armed by one tap, then the confirm key spends nothing.
        tap(20, 20);
        waitFor(PauseMenuScene.class, 1000);
        int points = hero().statPoints, stat = hero().statValues[1];
        twice(56, 136);
        tap(283, 197);
        play("key DPAD_CENTER");
        assertEquals(points - 1, hero().statPoints);
        assertEquals(stat, hero().statValues[1]);
    }
}
