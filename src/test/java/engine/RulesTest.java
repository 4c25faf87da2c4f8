package engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.ai.HeroUnit;
import engine.progress.ProgressData;
import engine.script.ObjectCounters;
import engine.sound.AudioUtils;
import engine.sound.Trig;

import org.junit.Test;

public class RulesTest {
    @Test
    public void trigGivesDegreesTimesAHundredInEveryQuadrant() {
        assertEquals(50, Trig.sin(30));
        assertEquals(50, Trig.cos(60));
        assertEquals(-100, Trig.sin(270));
        assertEquals(-71, Trig.cos(135));
        assertEquals(Trig.sin(30), Trig.sin(390));
        assertEquals(-50, Trig.sin(-30));
    }

    @Test
    public void splitByStringSkipsTheWholeSeparator() {
        assertArrayEquals(new String[] {"a", "b"}, AudioUtils.splitByString("a::b::c", "::"));
    }

    @Test
    public void countersKeepShortsInRangeAndResetForANewGame() {
        ObjectCounters.setCounter(12, (short) 1);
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
        HeroUnit.applyStat(v, 8, 3);
        assertEquals(3, v[8]);
        assertEquals(1, v[6]);
    }

    @Test
    public void levelButtonsAreLevelsOpenUpToTheHighestReached() {
        assertEquals(2, ProgressData.indexOf(0, 0));
        assertEquals(5, ProgressData.indexOf(0, 1));
        assertEquals(17, ProgressData.indexOf(1, 0));
        assertEquals(47, ProgressData.indexOf(3, 0));
        assertEquals(64, ProgressData.indexOf(4, 2));
        ProgressData.updateMaxLevel(2);
        assertTrue(ProgressData.isUnlocked(0, 0));
        assertFalse(ProgressData.isUnlocked(0, 1));
        assertFalse(ProgressData.isUnlocked(1, 0));
        ProgressData.updateMaxLevel(17);
        assertTrue(ProgressData.isUnlocked(1, 0));
        assertFalse(ProgressData.isUnlocked(1, 1));
    }
}
