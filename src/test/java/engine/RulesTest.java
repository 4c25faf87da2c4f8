/*
 * Checks static game rules without launching the game, each test on values it sets itself. The
 * crate helper and the sprite test overwrite static tables in LevelAssets and SpriteData, so those
 * statics hold this class's data afterwards.
 */
package engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.core.Painter;
import app.core.Point;
import engine.ai.HeroUnit;
import engine.ai.BreakableObject;
import engine.data.LevelAssets;
import engine.effect.impl.EffectItem;
import engine.effect.impl.SpriteListEffect;
import engine.progress.ProgressData;
import engine.script.ObjectCounters;
import engine.sound.GameUtils;
import engine.sound.Trig;
import engine.sprite.SpriteData;
import engine.sprite.SpriteFrame;
import engine.world.entity.Navigator;

import java.lang.reflect.Field;

import org.junit.Test;

public class RulesTest {
    @Test
    public void trigGivesDegreesTimesAHundredInEveryQuadrant() {
        // Results are the value times 100, rounded: sin 30° = 0.5 gives 50 and cos 135° ≈ −0.7071
        // gives −71; 390 wraps to 30, and −30 gives the negative of sin 30.
        assertEquals(50, Trig.sin(30));
        assertEquals(50, Trig.cos(60));
        assertEquals(-100, Trig.sin(270));
        assertEquals(-71, Trig.cos(135));
        assertEquals(Trig.sin(30), Trig.sin(390));
        assertEquals(-50, Trig.sin(-30));
    }

    @Test
    public void splitByStringSkipsTheWholeSeparator() {
        // Only pieces followed by a separator come back, so "c", after the last "::", is not in
        // the result.
        assertArrayEquals(new String[] {"a", "b"}, GameUtils.splitByString("a::b::c", "::"));
    }

    @Test
    public void countersKeepShortsInRangeAndResetForANewGame() {
        ObjectCounters.setCounter(12, (short) 1);
        // Index 300 is out of range: the set is ignored and the get returns 0.
        ObjectCounters.setCounter(300, (short) 5);
        assertEquals(1, ObjectCounters.getCounter(12));
        assertEquals(0, ObjectCounters.getCounter(300));
        ObjectCounters.reset();
        assertEquals(0, ObjectCounters.getCounter(12));
    }

    @Test
    public void statPointsRaiseTheirStatAndItsDerivedStats() {
        int[] v = new int[20];
        HeroUnit.applyStat(v, 2, 1); // STR: attack
        assertEquals(1, v[2]);
        assertEquals(1, v[6]);
        HeroUnit.applyStat(v, 3, 1); // INT: skill, two a point
        assertEquals(2, v[7]);
        HeroUnit.applyStat(v, 4, 4); // AGI: crit and evade, one every five points
        assertEquals(0, v[12]);
        HeroUnit.applyStat(v, 4, 1);
        assertEquals(1, v[12]);
        assertEquals(1, v[13]);
        HeroUnit.applyStat(v, 5, 7); // DEX: hit, one every five, the rest carried
        assertEquals(1, v[14]);
        assertEquals(2, v[19]);
        // Stat 8 raises only its own value; the value at index 6 stays 1.
        HeroUnit.applyStat(v, 8, 3);
        assertEquals(3, v[8]);
        assertEquals(1, v[6]);
    }

    @Test
    public void levelButtonsAreLevelsOpenUpToTheHighestReached() {
        // A button (chapter, index) maps to a level: chapter 0 starts at level 2, chapter 1 at 17.
        assertEquals(2, ProgressData.indexOf(0, 0));
        assertEquals(5, ProgressData.indexOf(0, 1));
        assertEquals(17, ProgressData.indexOf(1, 0));
        assertEquals(47, ProgressData.indexOf(3, 0));
        assertEquals(64, ProgressData.indexOf(4, 2));
        // A button is open only when its level is at most the highest reached: at 2 that is just
        // (0, 0), and at 17 also (1, 0), but not (1, 1).
        ProgressData.updateMaxLevel(2);
        assertTrue(ProgressData.isUnlocked(0, 0));
        assertFalse(ProgressData.isUnlocked(0, 1));
        assertFalse(ProgressData.isUnlocked(1, 0));
        ProgressData.updateMaxLevel(17);
        assertTrue(ProgressData.isUnlocked(1, 0));
        assertFalse(ProgressData.isUnlocked(1, 1));
    }

    /** A crate (BreakableObject) of the given record length whose sprite's breaking animation is one frame. */
    private static BreakableObject crate(int length) {
        SpriteData sprite = new SpriteData();
        // Seven animations of one frame each, all starting at frame data offset 0.
        sprite.frameCounts = new byte[] {1, 1, 1, 1, 1, 1, 1};
        sprite.frameOffsets = new short[7];
        sprite.frameData = new short[] {1 << 10, 0};
        LevelAssets.instance().animations = new SpriteData[] {sprite};
        LevelAssets.instance().stateFlags = new byte[1];
        BreakableObject crate = new BreakableObject();
        // An all-zero record of the given length: 20 for the crate, 21 for the walker.
        crate.initialize(new short[length]);
        return crate;
    }

    @Test
    public void aBrokenCrateWithoutALootChanceFinishesOnceAndStaysDead() {
        BreakableObject crate = crate(20);
        // With no hit points left, the first update runs the one-frame break.
        crate.takeHit(null, 0); // no hit points left: it breaks
        crate.update();
        // Flag 8, set again by hand after the break, must be gone after the next update.
        crate.getCombatState().setFlag(8);
        crate.update();
        assertFalse(crate.getCombatState().testFlag(8));
    }

    @Test
    public void aSecondMoveBeforeTheFirstEndsCountsOneActiveWalk() {
        BreakableObject actor = crate(21);
        Navigator.activeCount = 0;
        // The second reset comes before the first walk ends, and the counter must stay at 1 rather
        // than reach 2.
        actor.movement.reset(40, 0, 1, (short) 0, true);
        actor.movement.reset(56, 0, 1, (short) 0, true);
        assertEquals(1, Navigator.activeCount);
    }

    @Test
    public void anEffectItemAddedForAKindAndFrameIsFoundAgain() {
        SpriteListEffect list = new SpriteListEffect();
        // Kind 5 and frame 1 make a new item with speed 2; the same kind and frame later return
        // that item, whatever the point.
        EffectItem item = list.findOrAddItem(5, 1, new Point(10, 20), (byte) 2);
        assertEquals(2, item.speed);
        assertSame(item, list.findOrAddItem(5, 1, new Point(30, 40), (byte) 2));
    }

    /**
     * Sets a field by reflection, including private fields the test cannot reach otherwise.
     */
    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    @Test
    public void aMirroredSpriteTurnsItsMirroredQuarterTurnsToo() throws Exception {
        SpriteData sprite = new SpriteData();
        sprite.frameCounts = new byte[] {1};
        sprite.frameOffsets = new short[1];
        sprite.frameData = new short[2];
        set(sprite, "entryLengths", new byte[] {1});
        set(sprite, "entryOffsets", new short[1]);
        set(sprite, "frameRefs", new int[1]);
        set(sprite, "activeBank", new short[1]);
        final int[] drawn = new int[2];
        // The recording frame keeps the transform and x of its last draw instead of drawing.
        SpriteData.frames = new SpriteFrame[] {new SpriteFrame() {
            @Override
            public void draw(Painter renderer, int pair, int x, int y, int anchor, int transform) {
                drawn[0] = transform;
                drawn[1] = x;
            }
        }};
        SpriteData.frames[0].pieceSizes = new short[] {8, 4}; // a piece 8 wide and 4 high
        // Each case puts a transform code in the op's top four bits and expects the mirrored code:
        // 4 gives 5, and 7 gives 6.
        for (int[] c : new int[][] {{4, 5}, {7, 6}}) {
            set(sprite, "packedOps", new int[] {c[0] << 28 | 10 << 9}); // 10 px right of the origin
            // Mirrored, the piece's x is the negated offset minus its turned width: −(10 + 4) =
            // −14.
            sprite.render(null, 0, 0, new Point(0, 0), true);
            assertEquals(c[1], drawn[0]);
            assertEquals(-14, drawn[1]); // turned a quarter, it is 4 wide
        }
    }
}
