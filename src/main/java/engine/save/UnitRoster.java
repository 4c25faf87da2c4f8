/*
 * Keeps the records of one unit id in a Hashtable keyed by the decimal string of each record id,
 * each record being a 12-element short array. Going by the code, indexes 0 to 8 hold stat values,
 * 9 counts the bonuses applied by buildStats, 10 holds the level and 11 is a 0/1 flag. New ids
 * come from nextId, which only grows, while entryCount is kept alongside the table and saved with
 * it.
 */
package engine.save;

import engine.ai.HeroUnit;
import engine.data.GameData;
import engine.input.Persistent;
import engine.sound.GameUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class UnitRoster implements Persistent {

    public static final byte MODE_NORMAL = 0;
    public static final byte MODE_HARD = 1;
    /**
     * One row per mode; each entry is the percent chance of the next bonus, rolled in order.
     */
    private static final byte[][] BONUS_TABLE = {{30, 20, 10, 10, 10}, {100, 50, 40, 30, 20}};
    public int entryCount;
    public int nextId;
    public int unitId;
    public Hashtable records;

    public UnitRoster(int unitId) {
        this.unitId = unitId;
        records = new Hashtable();
    }

    public static void copyStatsTo(short[] source, int[] target) {
        for (int i = 0; i < 12; i++) {
            HeroUnit.applyStat(target, i, source[i]);
        }
    }

    /**
     * Counts consecutive successful rolls and stops at the first failure, so normal mode gives a
     * second bonus only if the 30 and then the 20 roll both succeed, and never more than five
     * bonuses; mode must be 0 or 1.
     */
    public static final short[] generateStats(int unitId, int level, byte mode) {
        int count = 0;
        for (int i = 0; i < BONUS_TABLE[mode].length; i++) {
            if (GameUtils.rollPercent(BONUS_TABLE[mode][i])) {
                count++;
            } else {
                break;
            }
        }
        return buildStats(unitId, level, (short) count);
    }

    /**
     * Copies the 12 base values, then for each bonus increments index 9 and raises one random
     * attribute from 0 to 8, never 7.
     */
    public static final short[] buildStats(int unitId, int level, short count) {
        short[] stats = new short[12];
        short[] baseStats = GameData.entryLinks[unitId];
        short bonusRange = GameData.entryStats[unitId][GameData.ruleSlot2];
        System.arraycopy(baseStats, 0, stats, 0, stats.length);
        for (int k = 0; k < count; k++) {
            stats[9]++;
            // Attribute 7 is never chosen for a bonus
            int attr;
            for (attr = GameUtils.randomInt(9); attr == 7; attr = GameUtils.randomInt(9)) {
            }
            // Attributes 0 and 1 gain 20 * level / 3 and the others 3 * level / 5, plus a roll of
            // at least 1; at level 10 with a roll of 4, attribute 0 at 50 becomes 66 + 4 + 50 =
            // 120.
            int multiplier = attr != 0 && attr != 1 ? 3 : 20;
            int divisor = attr != 0 && attr != 1 ? 5 : 3;
            int roll = Math.max(1, GameUtils.randomInt(bonusRange));
            short previous = stats[attr];
            stats[attr] = (short) (multiplier * level / divisor + roll + previous);
        }
        // Each bonus then adds 3 percent to stats 0 to 8 with integer division: two bonuses turn
        // 120 into 106 * 120 / 100 = 127.
        if (stats[9] > 0) {
            int bonus = stats[9] * 3;
            for (int i = 0; i < 9; i++) {
                stats[i] = (short) ((bonus + 100) * stats[i] / 100);
            }
        }
        // The level is written after scaling, so it is not scaled.
        stats[10] = (short) level;
        return stats;
    }

    public int createAndStore(int value, byte mode) {
        // The roster's unit id goes in as the unit id and value as the level.
        return store(generateStats(unitId, value, mode));
    }

    /**
     * nextId is incremented before use, so ids start at 1 and a removed id is never handed out
     * again; the array is stored by reference.
     */
    public int store(short[] stats) {
        nextId++;
        entryCount++;
        records.put(String.valueOf(nextId), stats);
        return nextId;
    }

    public void remove(int id) {
        entryCount--;
        records.remove(String.valueOf(id));
    }

    /**
     * The id must exist; all 12 values, including the bonus count, level and flag, go through
     * applyStat.
     */
    public void copyStatsOut(int id, int[] target) {
        short[] stats = (short[]) records.get(String.valueOf(id));
        for (int i = 0; i < 12; i++) {
            HeroUnit.applyStat(target, i, stats[i]);
        }
    }

    @Override
    public void read(DataInputStream stream) throws IOException {
        unitId = stream.readInt();
        entryCount = stream.readInt();
        nextId = stream.readInt();
        int count = stream.readInt();
        for (int i = 0; i < count; i++) {
            int id = stream.readInt();
            short[] stats = new short[12];
            for (int j = 0; j < 12; j++) {
                stats[j] = stream.readShort();
            }
            records.put(String.valueOf(id), stats);
        }
    }

    @Override
    public void write(DataOutputStream stream) throws IOException {
        stream.writeInt(unitId);
        stream.writeInt(entryCount);
        stream.writeInt(nextId);
        stream.writeInt(records.size());
        Enumeration enumeration = records.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            short[] stats = (short[]) records.get(key);
            stream.writeInt(Integer.parseInt(key));
            for (int i = 0; i < stats.length; i++) {
                stream.writeShort(stats[i]);
            }
        }
    }

    /**
     * Returns true once count records have a bonus count of at least threshold, so count 2 and
     * threshold 3 over bonus counts 4, 1 and 3 succeeds on the third record; an entryCount below
     * count fails early.
     */
    public boolean hasAtLeast(int count, int threshold) {
        if (entryCount >= count) {
            Enumeration enumeration = records.keys();
            do {
                if (!enumeration.hasMoreElements()) {
                    return false;
                }
                String key = (String) enumeration.nextElement();
                short[] stats = (short[]) records.get(key);
                if (stats[9] >= threshold && --count <= 0) {
                    return true;
                }
            } while (true);
        }
        return false;
    }

    /**
     * Gives null for an unknown id.
     */
    public short[] getRecord(short id) {
        String key = String.valueOf(id);
        return records.containsKey(key) ? (short[]) records.get(String.valueOf(id)) : null;
    }

    /**
     * Returns index 9, the bonus count, or 0 when the record is missing.
     */
    public short getLevel(short id) {
        short[] stats = getRecord(id);
        return stats != null ? stats[9] : (short) 0;
    }

    /**
     * The flag lives at index 11; the id must exist, as in clearFlag and isFlagged.
     */
    public void setFlagged(int id) {
        ((short[]) records.get(String.valueOf(id)))[11] = 1;
    }

    /**
     * Like copyStatsOut but with each value negated.
     */
    public void copyNegatedStats(int id, int[] target) {
        short[] stats = (short[]) records.get(String.valueOf(id));
        for (int i = 0; i < 12; i++) {
            HeroUnit.applyStat(target, i, -stats[i]);
        }
    }

    public void clearFlag(int id) {
        ((short[]) records.get(String.valueOf(id)))[11] = 0;
    }

    public boolean isFlagged(int id) {
        return ((short[]) records.get(String.valueOf(id)))[11] == 1;
    }
}
