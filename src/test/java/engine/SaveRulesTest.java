/*
 * Checks that the level record and the fee record survive a save and load. The test sets progress
 * and purchase values in static fields, wipes those fields back to fresh values, then loads both
 * records and expects every value to return. ProgressData's scores and maxLevel are reset by
 * reflection, so the test depends on those exact field names.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravovex.host.HostTestCase;
import com.dravovex.host.Launcher;

import engine.input.SaveManager;
import engine.progress.ProgressData;
import engine.scene.PurchaseMenu;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class SaveRulesTest extends HostTestCase {
    @Test
    public void levelAndFeeRecordsKeepProgressAndPurchases() {
        Launcher.start("example.ExampleMidlet"); // the record stores
        // A fresh 300-entry scores array and maxLevel 1 mean the saved values can come only from
        // the calls below.
        ReflectionHelpers.setStaticField(ProgressData.class, "scores", new int[300]);
        ReflectionHelpers.setStaticField(ProgressData.class, "maxLevel", 1);
        ProgressData.updateMaxLevel(20);
        ProgressData.recordScore(5, 70);
        ProgressData.markCompleted();
        PurchaseMenu.clearedGrid[1][2] = true;
        PurchaseMenu.bonusCoins = 100;
        // Only saveFee is called, and saveLevel never is. The level asserts further down pass only
        // if the progress calls above already stored their data.
        SaveManager.saveFee();

        // Every field is reset to its starting value, so each assert below can pass only through
        // loadLevel or loadFee.
        ReflectionHelpers.setStaticField(ProgressData.class, "maxLevel", 1);
        ReflectionHelpers.setStaticField(ProgressData.class, "scores", new int[300]);
        ProgressData.completed = false;
        PurchaseMenu.clearedGrid = new boolean[5][5];
        PurchaseMenu.bonusCoins = 0;
        SaveManager.loadLevel();
        SaveManager.loadFee();
        assertEquals(20, ProgressData.getMaxLevel());
        assertEquals(70, ProgressData.getRecord(5));
        assertTrue(ProgressData.completed);
        assertTrue(PurchaseMenu.clearedGrid[1][2]);
        assertEquals(100, PurchaseMenu.bonusCoins);
    }
}
