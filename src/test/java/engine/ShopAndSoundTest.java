/*
 * Drives the whole game through Launcher input lines (taps at screen coordinates, keys, dialog
 * buttons) and checks what comes out: the ShadowAssetSoundPool sound events, SDK log lines,
 * toasts, dialogs, and hero and purchase state in static fields. waitFor polls SceneManager until
 * the wanted scene is current, play feeds inputs and collects the sound events they cause, and buy
 * walks one VIP shop row to its confirmation. The second test clears the in-memory statics after
 * saving, then expects the saved level, hero and purchases to come back on a new start.
 */
package engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravovex.host.DeviceLoader;
import com.dravovex.host.HostTestCase;
import com.dravovex.host.Launcher;
import com.dravovex.host.MidletActivity;
import com.dravovex.host.ShadowAssetSoundPool;
import com.gamemenu.engine.Billing;

import engine.ai.HeroUnit;
import engine.input.Persistent;
import engine.input.SaveManager;
import engine.progress.ProgressData;
import engine.scene.SceneBase;
import engine.scene.SceneManager;
import engine.scene.GameScene;
import engine.scene.MainMenuScene;
import engine.scene.LevelSelectScene;
import engine.scene.PurchaseMenu;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The VIP shop with the billing stand-in, save and continue, music and effects. */
public class ShopAndSoundTest extends HostTestCase {
    /**
     * Set by the Launcher.start calls; play sends every line to this activity, so a test must
     * start the app before calling play.
     */
    private MidletActivity activity;

    /**
     * Polls up to 150 times, idling 100 ms each, so about 15 seconds of idle time. It then fails
     * with the scene's simple name as the message, and idles another 200 ms after the switch
     * before returning.
     */
    private void waitFor(Class<?> scene) {
        for (int i = 0; i < 150 && !scene.isInstance(SceneManager.getInstance().current()); i++) {
            Launcher.idle(100);
        }
        assertTrue(scene.getSimpleName(), scene.isInstance(SceneManager.getInstance().current()));
        Launcher.idle(200);
    }

    /** The sounds started and stopped by these inputs. */
    private List<String> play(String... lines) throws Exception {
        // The first call's result is dropped, so events left over from earlier steps are discarded
        // and the returned list holds only what these lines caused.
        ShadowAssetSoundPool.events();
        for (String line : lines) {
            Launcher.play(activity, line);
            Launcher.idle(200);
        }
        return ShadowAssetSoundPool.events();
    }

    /** From the main menu: Start, the story skipped. */
    private void startFromTheMenu() throws Exception {
        activity = Launcher.start(null);
        waitFor(MainMenuScene.class);
        play("tap 200 63", "tap 390 230");
    }

    /** In the HUD's VIP shop: another row's item chosen, its promo, the confirmation's OK. */
    private void buy(int row) throws Exception {
        // Example: row 1 puts the item at y = 69 + 1 * 32 = 101 and row 2 at y = 133. The item is
        // tapped twice, then the promo at y 120, then the dialog button.
        play("tap 200 " + (69 + row * 32), "tap 200 " + (69 + row * 32), "tap 200 120", "button 确定");
    }

    @Test
    public void musicAndEffectsFollowTheOptions() throws Exception {
        activity = Launcher.start(null);
        waitFor(MainMenuScene.class);
        // Options: music and sound off, back, options again: no sound at all.
        play("tap 200 141", "tap 247 101", "tap 247 135");
        assertEquals(List.of(), play("tap 200 224", "tap 200 141"));
        // Music on: the menu's track; sound on: closing the options plays its effect.
        assertEquals(List.of("music: sounds/fm_ui_62_65.ogg playing"), play("tap 208 101"));
        // The app paused and resumed: the music with it.
        Launcher.controller.pause();
        // pause and resume play no input, so their events are read straight from the pool.
        assertEquals(List.of("music: sounds/fm_ui_62_65.ogg stopped"), ShadowAssetSoundPool.events());
        Launcher.controller.resume();
        assertEquals(List.of("music: sounds/fm_ui_62_65.ogg playing"), ShadowAssetSoundPool.events());
        assertEquals(List.of("effect: sounds/menu_close.ogg"), play("tap 208 135", "tap 200 224"));
        // A new game: the start effect, then level 0's track in place of the menu's.
        assertEquals(List.of("effect: sounds/start.ogg"), play("tap 200 63"));
        play("tap 390 230");
        waitFor(GameScene.class);
        // Read straight from the pool because the scene switch finished during waitFor's idling,
        // not inside a play call.
        assertEquals(List.of("music: sounds/fm_ui_62_65.ogg stopped", "music: sounds/level_0_1.ogg playing"),
                ShadowAssetSoundPool.events());
        // An attack: the sound bank's swing on the hero's fist frame.
        List<String> attack = play("key DPAD_CENTER", "wait 600");
        // contains rather than equals, because other events may also occur during the 600 ms wait.
        assertTrue(attack.toString(), attack.contains("effect: sounds/swing.ogg"));
    }

    @Test
    public void purchaseRefusedUntilPaidThenANewStartContinuesWithTheSavedHero() throws Exception {
        activity = Launcher.start(null);
        waitFor(MainMenuScene.class);
        play("tap 200 167");
        // The menu item at y 167 starts an outside activity; only the data string of that intent
        // is checked.
        assertEquals("http://wapgame.189.cn/", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        play("tap 200 63", "tap 390 230");
        waitFor(GameScene.class);
        // The ads: one on Start, and an interstitial as the level is made and as the HUD shows, then its banner.
        assertEquals(List.of("ad gamestart", "interstitial", "interstitial", "banner shown"),
                ShadowLog.getLogsForTag("SDK").stream().map(log -> log.msg).collect(Collectors.toList()));
        // The hero instance and its starting gold and level are kept; the purchases below must
        // change this same object.
        HeroUnit hero = GameEngine.level.player;
        int gold = hero.gold;
        int level = hero.level;
        play("tap 303 11");
        waitFor(PurchaseMenu.class);
        buy(1);
        // Without a paid answer the purchase fails with a toast and double experience stays
        // unbought.
        assertEquals("Not paid: billing is a stand-in", ShadowToast.getTextOfLatestToast());
        assertFalse(PurchaseMenu.isDoubleExpBought());
        // Called before each purchase that must succeed.
        Billing.answerNextPaid();
        buy(2);
        // The row 2 item adds 200 gold and 10 levels to the hero.
        assertEquals(gold + 200, hero.gold);
        assertEquals(level + 10, hero.level);
        Billing.answerNextPaid();
        buy(1);
        assertTrue(PurchaseMenu.isDoubleExpBought());
        play("tap 200 199");
        waitFor(GameScene.class);
        // A pickup or a script shows a paid offer over the game (between ticks); the first stays.
        synchronized (DeviceLoader.device.getCurrent()) {
            SceneBase.startStage(PurchaseMenu.ITEM_REVIVE);
            SceneBase.startStage(PurchaseMenu.ITEM_TREASURE_CHEST);
        }
        play("tap 200 120");
        assertEquals("死亡复活", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        play("button 确定");
        // Not revived: back to the level select.
        waitFor(LevelSelectScene.class);
        // No stage is left active and purchasing is allowed again after the offer is confirmed.
        assertFalse(SceneBase.stageActive);
        assertTrue(PurchaseMenu.canPurchase());
        // The skill book bytes and the first 10 stats are snapshotted here, to compare with what
        // the new start loads.
        byte[] skills = write(hero.skillBook);
        int[] stats = Arrays.copyOf(hero.statValues, 10);
        // Clearing the tutorial raises the highest level and saves it (script 16/9).
        ProgressData.updateMaxLevel(2);
        // Stores the raised level 2; the new start below expects to enter level 2.
        SaveManager.saveLevel();

        restore();
        Launcher.controller.destroy();
        newStart();
        // A new process: no level, hero, progress or purchases in memory.
        GameEngine.level = null;
        ReflectionHelpers.setStaticField(ProgressData.class, "maxLevel", 1);
        ReflectionHelpers.setStaticField(PurchaseMenu.class, "purchased", new boolean[7]);
        startFromTheMenu();
        waitFor(LevelSelectScene.class);
        assertTrue(PurchaseMenu.isDoubleExpBought());
        // The two taps at 269,68 select and enter the level whose number is asserted as 2 below.
        play("tap 269 68", "tap 269 68");
        waitFor(GameScene.class);
        assertEquals(2, GameEngine.level.levelNumber);
        assertEquals(gold + 200, GameEngine.level.player.gold);
        assertEquals(level + 10, GameEngine.level.player.level);
        assertArrayEquals(stats, Arrays.copyOf(GameEngine.level.player.statValues, 10));
        assertArrayEquals(skills, write(GameEngine.level.player.skillBook));
    }

    /**
     * Serialises a Persistent record to bytes, so two records can be compared with
     * assertArrayEquals instead of field by field.
     */
    private static byte[] write(Persistent record) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        record.write(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }
}
