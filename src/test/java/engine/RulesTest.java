package engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import engine.script.ObjectCounters;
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
    public void countersKeepShortsInRangeAndResetForANewGame() {
        ObjectCounters.setCounter(12, (short) 1);
        ObjectCounters.setCounter(300, (short) 5);
        assertEquals(1, ObjectCounters.getCounter(12));
        assertEquals(0, ObjectCounters.getCounter(300));
        ObjectCounters.reset();
        assertEquals(0, ObjectCounters.getCounter(12));
    }
}
