/*
 * Checks the game's rules on its real level data by ticking scenes directly, with no input timing
 * involved. Setup starts the host, pauses the app so the game's own loop stops, starts saved level
 * 2 and ticks until a GameScene is current. Tests then change GameEngine.level and the hero, and
 * advance the current scene with tick and key. Those statics outlive a test, so setup and teardown
 * both call PlayScreensTest.forget. The difficulty test puts its mode back in a finally block.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dravovex.host.AppController;
import com.dravovex.host.HostTestCase;
import com.dravovex.host.Launcher;

import app.core.Painter;
import app.core.Point;
import app.core.Rect;
import app.ui.Image;

import engine.ai.HeroUnit;
import engine.ai.Slime;
import engine.camera.Camera;
import engine.combat.queue.LootDropQueue;
import engine.data.LevelAssets;
import engine.data.LevelScene;
import engine.data.UiLayout;
import engine.game.menu.ShopPage;
import engine.input.KeyState;
import engine.progress.ProgressData;
import engine.quest.Quest;
import engine.quest.QuestManager;
import engine.scene.SceneBase;
import engine.scene.SceneManager;
import engine.scene.GameScene;
import engine.scene.LoadingScene;
import engine.scene.ResultScene;
import engine.scene.ShopScene;
import engine.scene.SlideScreen;
import engine.script.ScriptRunner;
import engine.world.entity.Entity;
import engine.world.entity.Locatable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the screens reached from gameplay rest on, on the game's data: the levels' files,
 * the result's rank, quest objectives and rewards, and shop prices. The game's loop is paused and ticked here.
 */
public class PlayRulesTest extends HostTestCase {
    /**
     * The player of the level loaded in setup; tests set its gold and read its stats and skill
     * book.
     */
    private HeroUnit hero;

    /**
     * KeyState is updated before each tick so that tick sees a press or release made since the
     * last step. The current scene is fetched again each step, so after a scene change the
     * remaining ticks go to the new scene.
     */
    private static void tick(int n) {
        for (int i = 0; i < n; i++) {
            KeyState.update();
            SceneManager.getInstance().current().tick();
        }
    }

    /**
     * One full press: a tick sees the key down, then two ticks run with it released, so each call
     * ends with the scene having handled the key.
     */
    private static void key(int code) {
        KeyState.pressKey(code);
        tick(1);
        KeyState.releaseKey(code);
        tick(2);
    }

    /** Level 2 loaded as the level select loads it, with the loop paused. */
    @Before
    public void level() throws Exception {
        // Clears the singletons an earlier test left, so the start below builds a fresh game.
        PlayScreensTest.forget();
        Launcher.start(null);
        // With the app paused only this test's ticks advance the game, which keeps the tick counts
        // in the tests exact.
        AppController.getInstance().pauseApp();
        Launcher.idle(100);
        LoadingScene.startSavedGame(2);
        // Alternates one tick and a 50 ms sleep, at most 200 rounds (10 s of sleep), until loading
        // has made a GameScene current; it gives up without failing.
        for (int t = 0; t < 200 && !(SceneManager.getInstance().current() instanceof GameScene); t++) {
            tick(1);
            Thread.sleep(50);
        }
        hero = GameEngine.level.player;
    }

    @After
    public void forgetGame() {
        PlayScreensTest.forget();
    }

    @Test
    public void everyLevelTheGameStartsLoadsWithItsHeroAndAnEndZoneAtTheRight() {
        // n runs 0, 2, 3 … 66, because the step is 2 only from 0, so level 1 is never loaded;
        // every level is loaded into the same level object.
        for (int n = 0; n <= 66; n += n == 0 ? 2 : 1) {
            GameEngine.level.levelNumber = n;
            GameEngine.level.loadLevel();
            // The first player record's state index must map to state parameter 0.
            assertEquals(n + ": the hero", 0, LevelAssets.instance().stateParams[GameEngine.level.playerData[0][0]]);
            boolean end = false;
            for (Entity e : GameEngine.level.objects) {
                // An end zone is a Slime on a layer of 0 or more whose x lies within 64 px of the
                // map's right edge: on a 1280 px map its x must exceed 1216. instanceof is false
                // for empty slots, so they are skipped.
                end |= e instanceof Slime && e.getLayer() >= 0 && e.getX() > GameEngine.level.tileMap.getPixelWidth() - 64;
            }
            assertTrue(n + ": the end zone", end);
        }
    }

    /** Rank 0-2 from the result's points, against the level's marker: 120 s, 200 hits, combo 10. */
    private int rank(int level, long ms, int hits, int combo, int points) {
        // Clears the earlier call's figures so each rank comes from these figures alone.
        ResultScene.resetStats();
        ResultScene.addScore(ms);
        ResultScene.addHits(hits);
        ResultScene.recordCombo((short) combo);
        GameEngine.level.levelNumber = level;
        int gold = hero.gold;
        // Setting the scene makes the ResultScene work out the points, store the record and pay
        // the bonus, all read straight after.
        SceneManager.getInstance().setScene(new ResultScene());
        assertEquals(points, ProgressData.getRecord(level));
        // The gold gained is the rank plus one: a gain of 3 returns 2, and a level that pays
        // nothing returns -1.
        return hero.gold - gold - 1;
    }

    @Test
    public void resultRankFromTimeHitsAndComboAgainstTheLevelsMarker() {
        // Under 25 % of the time 30, under 25 % of the hits 40, combo at 50 % 20: 90, the top rank.
        assertEquals(2, rank(5, 10000, 49, 5, 90));
        // Time at 100 % 10, hits at 25 % 30, combo 20: 60.
        assertEquals(1, rank(8, 121000, 50, 5, 60));
        // Time 10, hits at 50 % 20, combo at 100 % 25: 55.
        assertEquals(0, rank(11, 121000, 100, 10, 55));
        // A level already scored gives no bonus again.
        assertEquals(-1, rank(11, 121000, 100, 10, 55));
    }

    @Test
    public void questObjectiveCountsItsMonsterKillsThenRewards() {
        // Quest (0, 0) starts available on a fresh game.
        Quest quest = QuestManager.getInstance().getQuest(0, 0);
        assertTrue(quest.isAvailable());
        QuestManager.getInstance().acceptIfAvailable(quest);
        assertEquals(Quest.STATE_ACTIVE, quest.state);
        // A kill of kind 5 leaves the count at 0/1; only kind 4, the thug, counts toward this
        // objective.
        QuestManager.getInstance().notifyMonsterKilled(5);
        assertEquals(Quest.STATE_ACTIVE, quest.state);
        assertTrue(quest.toString().contains("Thug(0/1)"));
        QuestManager.getInstance().notifyMonsterKilled(4);
        assertEquals(Quest.STATE_COMPLETED, quest.state);
        int gold = hero.gold, level = hero.level;
        // The reward adds 100 gold and one level, and brings skill book counter 0 to 2, which is
        // checked as a total, not as a gain.
        quest.applyRewards();
        assertEquals(gold + 100, hero.gold);
        assertEquals(2, hero.skillBook.getCounter(0));
        assertEquals(level + 1, hero.level);
        // Reset returns the quest to inactive and its kill count to 0.
        quest.resetObjectives();
        assertEquals(Quest.STATE_INACTIVE, quest.state);
        assertTrue(quest.toString().contains("Thug(0/1)"));
    }

    @Test
    public void shopsChargeUnitPriceTimesQuantityAndRefuseWithoutEnough() {
        // The trader: Items tab, the potion (20 gold), quantity 3, confirm, buy.
        SceneManager.getInstance().setScene(new ShopScene(0));
        // 59 is one short of 3 × 20 = 60, so the six keys below reach the buy step and are
        // refused.
        hero.gold = 59;
        key(-5);
        key(-5);
        key(-4);
        key(-4);
        key(-5);
        key(-5);
        assertEquals(59, hero.gold);
        assertEquals(0, hero.skillBook.getCounter(0));
        // Repeating only the last two keys now buys, so a refusal leaves the shop at its confirm
        // step with the quantity kept.
        hero.gold = 60;
        key(-5);
        key(-5);
        assertEquals(0, hero.gold);
        assertEquals(3, hero.skillBook.getCounter(0));
        // The coin shop: Max HP+ costs 10 coins and adds 200 HP.
        ShopPage coins = new ShopPage();
        // The coin shop page is used without a scene and is paid from the hero's gold: 9 is one
        // short of Max HP+'s 10.
        hero.gold = 9;
        // Stat index 0 is the one Max HP+ raises by 200.
        int hp = hero.statValues[0];
        coins.purchaseItem(0);
        assertEquals(9, hero.gold);
        assertEquals(hp, hero.statValues[0]);
        hero.gold = 10;
        coins.purchaseItem(0);
        assertEquals(0, hero.gold);
        assertEquals(hp + 200, hero.statValues[0]);
    }

    @Test
    public void slidesMoveTheViewToTheirTargetThenGiveBackTheLevel() {
        SceneBase level = SceneManager.getInstance().current();
        // Slide targets are set as offsets from the camera position plus (200, 120).
        int x = Camera.getInstance().position.x + 200, y = Camera.getInstance().position.y + 120;
        // The first slide eases 80 px left and 32 px up with 4 as its last argument; the second
        // steps down and right with 8.
        SlideScreen.moveMode = SlideScreen.MODE_EASE;
        SlideScreen slide = new SlideScreen(x - 80, y - 32, 4);
        SceneManager.getInstance().setScene(slide);
        tick(1);
        assertSame("up and left, one tick is not there yet", slide, SceneManager.getInstance().current());
        // 31 ticks in all are enough for the eased slide to land exactly on its x and give back
        // the level scene it replaced.
        tick(30);
        assertEquals(x - 80, slide.curX);
        assertSame(level, SceneManager.getInstance().current());
        SlideScreen.moveMode = SlideScreen.MODE_STEPS;
        // The first slide moved the camera, so the base point is read again.
        x = Camera.getInstance().position.x + 200;
        y = Camera.getInstance().position.y + 120;
        slide = new SlideScreen(x + 80, y + 32, 8);
        SceneManager.getInstance().setScene(slide);
        tick(1);
        // With steps, one tick leaves y strictly between the start and 32 px further down.
        assertTrue("down, a step goes part way", slide.curY > y && slide.curY < y + 32);
        // 10 ticks in all end the stepped slide.
        tick(9);
        assertSame(level, SceneManager.getInstance().current());
    }

    @Test
    public void ownFlagTriggerFiresOnceAndAScriptSkipsAnActorThatIsGone() {
        Entity end = null;
        // gone ends as the index of the first empty slot in objects, counting from 1, so it names
        // an actor that does not exist.
        int gone = 1;
        for (Entity e : GameEngine.level.objects) {
            if (e instanceof Slime && e.getLayer() >= 0 && e.getX() > GameEngine.level.tileMap.getPixelWidth() - 64) end = e;
        }
        while (GameEngine.level.objects[gone] != null) gone++;
        // The slime's first trigger becomes kind 3, and its first command is built with the empty
        // slot's index cast to a byte, so the script refers to an actor that is gone.
        GameEngine.level.scripts.triggersOf(end.getLayer())[0][0] = 3;
        GameEngine.level.scripts.commandsOf(end.getLayer())[0] = new byte[] {1, 25, 0, (byte) gone, 0, 8};
        SceneBase level = SceneManager.getInstance().current();
        end.getCombatState().setFlag(0x4000);
        // After one update the script has passed the missing actor and ended, leaving the level
        // scene current.
        ScriptRunner.getInstance().runActorScript(end);
        ScriptRunner.getInstance().update();
        assertSame("the script ends", level, SceneManager.getInstance().current());
        // A second start after it has fired leaves the scene unchanged, so the trigger runs only
        // once.
        ScriptRunner.getInstance().runActorScript(end);
        assertSame("and does not start again", level, SceneManager.getInstance().current());
    }

    @Test
    public void expertMonstersGetTheirBonusAndTheDrawListStaysSortedOnAnEqualKey() {
        // Expert mode holds only for this load; the finally block restores it even if the load
        // throws, so no later test runs in expert mode.
        LevelScene.difficulty = LevelScene.MODE_EXPERT;
        try {
            GameEngine.level.loadLevel();
        } finally {
            LevelScene.difficulty = LevelScene.MODE_EASY;
        }
        // Object 2's level of 16 is what expert mode gives on this level's data.
        assertEquals(16, GameEngine.level.objects[2].level);
        // Five loot drops on one row at x 10 to 50, then one at 30, the middle entry's key.
        GameEngine.level.visibleCount = 0;
        // The visible count is reset so the rebuild sorts only what it gathers now; the hero on
        // row 100 at x 60 sorts after all the drops on that row.
        hero.setPosition((short) 60, (short) 100);
        for (int x : new int[] {10, 20, 30, 40, 50, 30}) {
            LootDropQueue.getInstance().addDrop(new Point(x, 100), 0);
        }
        GameEngine.level.rebuildDrawList();
        // The drops are cleared so they do not stay in the queue's singleton.
        LootDropQueue.getInstance().clear();
        int last = Integer.MIN_VALUE;
        for (Object o : GameEngine.level.sortedEntries) {
            Locatable l = (Locatable) o;
            // The key orders by team, then y, then x: team 0, y 100, x 30 gives 40030. The sixth
            // drop ties with the middle one, and any key lower than the one before it fails.
            int key = l.getTeam() * 96000 + l.getY() * 400 + l.getPosition().x;
            assertTrue(key + " after " + last, key >= last);
            last = key;
        }
    }

    @Test
    public void uiBarsKeepTheirLastColourAndPagedTextRestoresTheClip() {
        Image image = Image.create(400, 240);
        Painter fr = new Painter(image.getGraphics());
        int[] colours = {0xff0000, 0x00ff00, 0x0000ff};
        int[] px = new int[1];
        // Eight rows over three colours: 3, 2 and 2 rows, and the last row keeps the last colour.
        UiLayout.getInstance().drawRowBars(fr, colours, new Rect(0, 0, 10, 8), 1, 1, 100);
        // Reads one pixel at x 10, y 7 into px; the mask drops its alpha byte before the compare.
        image.getRGB(px, 0, 1, 10, 7, 1, 1);
        assertEquals(0x0000ff, px[0] & 0xffffff);
        // Entry 1 of layer 18 is 140 rows high, 46 a colour and two rows left over.
        UiLayout.getInstance().drawStackedBars(fr, colours, 18, 1, 1, 1, 1000);
        // A bar is drawn as the left part of its image, untransformed.
        UiLayout.getInstance().drawBar(fr, Image.create(90, 4), 18, 1, 1, 3);
        // The two draws above are checked only by not throwing. The colour set here must be back
        // after the paged text, and the clip must again span the whole 400 px image.
        fr.getGraphics().setColor(0x123456);
        assertTrue(!UiLayout.getInstance().drawPagedText(fr, "text", 0xffffff, 17, 2, true));
        assertEquals(0x123456, fr.getGraphics().getColor());
        assertEquals(400, fr.getGraphics().getClipWidth());
    }
}
