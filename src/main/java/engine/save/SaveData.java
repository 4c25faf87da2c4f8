/*
 * Holds one saved game's progress: a packed bit set of size flags, a stage number, a 2x5 grid of
 * ids, up to five rows of short counters, slot values, and one UnitRoster per roster id, created
 * on first use. Many query methods return int arrays that pack an index into the upper 16 bits and
 * a small value or record id into the lower 16 bits. addCounter, addGenerated and addRecord call
 * QuestManager.refreshStates after changing data, so quest states see the new values. write and
 * read stream all fields in one fixed order, so the reading instance must be built with the same
 * counter keys, sizes and slot count as the writer.
 */
package engine.save;

import engine.data.GameData;
import engine.input.Persistent;
import engine.quest.QuestManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class SaveData implements Persistent {

    public static final int ROW_COUNT = 2;
    public static final int COLUMN_COUNT = 5;
    public static final byte SLOT_0 = 0;
    public static final byte SLOT_1 = 1;
    public static final byte SLOT_2 = 2;
    public static final byte SLOT_3 = 3;
    public static final byte SLOT_4 = 4;
    public static final byte SLOT_5 = 5;
    public static final byte SLOT_6 = 6;
    public static final byte SLOT_MAX = 5;
    public static final String LEVEL_LIMIT_MESSAGE = "Level limit";
    private static final int DEFAULT_LIMIT = 3;
    private short stage = 0;
    /**
     * Five possible rows; only rows whose index is a key in the constructor's table get an array,
     * and the rest stay null and are skipped when saving, loading and listing.
     */
    private short[][] counters = new short[5][];
    private short size;
    /**
     * Flag bits, 64 per long, most significant bit first; see isBitSet.
     */
    private long[] bits;
    /**
     * One value per flag index; the accessors ignore out-of-range indexes instead of throwing.
     */
    private long[] cooldowns;
    private UnitRoster[] rosters;
    /**
     * Each slot holds group << 16 | tier, or -1 when empty.
     */
    private int[] slots;
    /**
     * A cell value of -1 marks an empty cell.
     */
    private short[][] grid;

    /**
     * Only the keys of hashtable are used; each must be a decimal string from 0 to 4 naming a
     * counter row, and each such row gets columnCount counters. bits gets ceil(size / 64) longs,
     * so size 100 gives (100 + 63) / 64 = 2.
     */
    public SaveData(Hashtable hashtable, short columnCount, short size, short rosterCount, byte slotCount) {
        Enumeration enumeration = hashtable.keys();
        while (enumeration.hasMoreElements()) {
            counters[Short.parseShort((String) enumeration.nextElement())] = new short[columnCount];
        }
        this.size = size;
        bits = new long[(this.size + 63) / 64];
        cooldowns = new long[this.size];
        this.rosters = new UnitRoster[rosterCount];
        slots = new int[slotCount];
        // Slots and grid cells start at -1, the empty marker that takeSlot and clearGrid also
        // restore.
        for (int i = 0; i < slots.length; i++) {
            slots[i] = -1;
        }
        grid = new short[ROW_COUNT][COLUMN_COUNT];
        for (int i = 0; i < ROW_COUNT; i++) {
            for (int j = 0; j < COLUMN_COUNT; j++) {
                grid[i][j] = -1;
            }
        }
    }

    /**
     * groupOf and tierOf split a combined value in threes: 7 gives group 2 and tier 7 % 3 + 1 = 2,
     * so tiers run from 1 to 3.
     */
    public static final short groupOf(short s) {
        return (short) (s / 3);
    }

    public static final short tierOf(short s) {
        return (short) (s % 3 + 1);
    }

    /**
     * Lists each nonzero value among the first nine base stats as label+value; a newline follows
     * every listed value except index 8, so the text ends with a newline unless index 8 is
     * nonzero.
     */
    public static String describeBaseStats(short entry) {
        short[] stats = GameData.entryLinks[entry];
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < 9; i++) {
            if (stats[i] != 0) {
                buffer.append(StatLabels.names[i]);
                buffer.append('+');
                buffer.append(stats[i]);
                if (i != 8) {
                    buffer.append('\n');
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Creates the roster on first use, stores a generated record in it and returns the new record
     * id; the quest refresh runs after the store so it sees the record.
     */
    public int addGenerated(int rosterId, int value, byte mode) {
        if (rosters[rosterId] == null) {
            rosters[rosterId] = new UnitRoster(rosterId);
        }
        int id = rosters[rosterId].createAndStore(value, mode);
        QuestManager.getInstance().refreshStates();
        return id;
    }

    /**
     * Same as addGenerated but stores the given array itself, which should hold 12 values so that
     * saving and loading stay aligned.
     */
    public int addRecord(int rosterId, short[] stats) {
        if (rosters[rosterId] == null) {
            rosters[rosterId] = new UnitRoster(rosterId);
        }
        int id = rosters[rosterId].store(stats);
        QuestManager.getInstance().refreshStates();
        return id;
    }

    /**
     * Returns 0 for an out-of-range index.
     */
    public long getCooldown(int index) {
        return index >= 0 && index < cooldowns.length ? cooldowns[index] : 0L;
    }

    /**
     * Same text format as describeBaseStats but taken from a stored record; the roster and the
     * record must exist, because neither lookup is checked here.
     */
    public String describeStats(short rosterId, short recordId) {
        short[] stats = rosters[rosterId].getRecord(recordId);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < 9; i++) {
            if (stats[i] != 0) {
                buffer.append(StatLabels.names[i]);
                buffer.append('+');
                buffer.append(stats[i]);
                if (i != 8) {
                    buffer.append('\n');
                }
            }
        }
        return buffer.toString();
    }

    public short getStage() {
        return stage;
    }

    /**
     * Packs group into the upper 16 bits and tier into the lower, so group 2 and tier 3 give
     * 131075, then flags record number tier in roster group, which must already exist and hold
     * that record.
     */
    public void assignSlot(byte slot, short group, short tier) {
        slots[slot] = (group << 16 | tier);
        getRoster(group).setFlagged((int) tier);
    }

    /**
     * Coordinates outside the 2x5 grid are ignored.
     */
    public void clearGrid(int row, int col) {
        if (row >= 0 && row < ROW_COUNT && col >= 0 && col < COLUMN_COUNT) {
            grid[row][col] = -1;
        }
    }

    /**
     * Out-of-range coordinates are ignored here as well.
     */
    public void setGrid(int row, int col, short value) {
        if (row >= 0 && row < ROW_COUNT && col >= 0 && col < COLUMN_COUNT) {
            grid[row][col] = value;
        }
    }

    public void setCooldown(int index, long value) {
        if (index >= 0 && index < cooldowns.length) {
            cooldowns[index] = value;
        }
    }

    /**
     * Reads fields in exactly the order write emits them: bits, stage, grid, present counter rows,
     * slots, then a roster count followed by an index and roster data for each. Array lengths come
     * from this instance, not from the stream, so any mismatch shifts every later field.
     */
    @Override
    public void read(DataInputStream stream) throws IOException {
        for (int i = 0; i < bits.length; i++) {
            bits[i] = stream.readLong();
        }
        stage = stream.readShort();
        for (int i = 0; i < ROW_COUNT; i++) {
            for (int j = 0; j < COLUMN_COUNT; j++) {
                grid[i][j] = stream.readShort();
            }
        }
        for (int i = 0; i < 5; i++) {
            if (counters[i] != null) {
                for (int j = 0; j < counters[i].length; j++) {
                    counters[i][j] = stream.readShort();
                }
            }
        }
        for (int i = 0; i < slots.length; i++) {
            slots[i] = stream.readInt();
        }
        // Rosters not listed in the stream keep whatever this instance already held; each listed
        // one replaces its slot with a freshly read roster.
        int count = stream.readInt();
        for (int i = 0; i < count; i++) {
            int rosterId = stream.readInt();
            UnitRoster roster = new UnitRoster(rosterId);
            roster.read(stream);
            rosters[rosterId] = roster;
        }
    }

    @Override
    public void write(DataOutputStream stream) throws IOException {
        for (int i = 0; i < bits.length; i++) {
            stream.writeLong(bits[i]);
        }
        stream.writeShort(stage);
        for (int i = 0; i < ROW_COUNT; i++) {
            for (int j = 0; j < COLUMN_COUNT; j++) {
                stream.writeShort(grid[i][j]);
            }
        }
        for (int i = 0; i < 5; i++) {
            if (counters[i] != null) {
                for (int j = 0; j < counters[i].length; j++) {
                    stream.writeShort(counters[i][j]);
                }
            }
        }
        for (int i = 0; i < slots.length; i++) {
            stream.writeInt(slots[i]);
        }
        // Only existing rosters are saved, each preceded by its index, so they are counted first.
        int rosterCount = 0;
        for (int i = 0; i < rosters.length; i++) {
            if (rosters[i] != null) {
                rosterCount++;
            }
        }
        stream.writeInt(rosterCount);
        for (int i = 0; i < rosters.length; i++) {
            if (rosters[i] != null) {
                stream.writeInt(i);
                rosters[i].write(stream);
            }
        }
    }

    public void setStage(short stage) {
        this.stage = stage;
    }

    /**
     * The counter row comes from the group's action data and the column is the group itself; that
     * row must have been created by the constructor. The compound += narrows to short, so totals
     * past 32767 wrap.
     */
    public void addCounter(short group, int amount) {
        short row = GameData.actionStats[group][GameData.blockSlot3];
        counters[row][group] += amount;
        QuestManager.getInstance().refreshStates();
    }

    /**
     * Collects every unflagged record in rosters whose entry type equals type, packed as record id
     * | roster index << 16, so record 7 in roster 2 gives 131079. The buffer allows five records
     * per roster index across the whole scan, and the result is trimmed to the number found.
     */
    public int[] listUnflagged(byte type) {
        int[] result = new int[rosters.length * 5];
        int count = 0;
        for (int i = 0; i < rosters.length; i++) {
            // The type test reads GameData before the null test, so entryStats needs a row for
            // every roster index.
            if (GameData.entryStats[i][GameData.ruleSlot3] == type && rosters[i] != null && rosters[i].entryCount > 0) {
                Enumeration enumeration = rosters[i].records.keys();
                while (enumeration.hasMoreElements()) {
                    short id = Short.parseShort((String) enumeration.nextElement());
                    if (!rosters[i].isFlagged(id)) {
                        result[count] = (id | i << 16);
                        count++;
                    }
                }
            }
        }
        int[] trimmed = new int[count];
        System.arraycopy(result, 0, trimmed, 0, count);
        return trimmed;
    }

    /**
     * Scans slots 0 through 5 for the packed group and tier and returns the first match, or -1
     * when none matches.
     */
    public byte findSlot(short group, short tier) {
        int i;
        for (i = 0; i < 6; i = (byte) (i + 1)) {
            if (slots[i] == (group << 16 | tier)) {
                return (byte) i;
            }
        }
        i = -1;
        return (byte) i;
    }

    public int getSlot(byte slot) {
        return slots[slot];
    }

    public short getGrid(int row, int col) {
        return row >= 0 && row < ROW_COUNT && col >= 0 && col < COLUMN_COUNT ? grid[row][col] : (short) -1;
    }

    public void clearBits() {
        for (int i = 0; i < bits.length; i++) {
            bits[i] = 0L;
        }
    }

    public void noop(short group, int amount) {
    }

    /**
     * Out-of-range indexes give true; otherwise the result is true only while the current time is
     * still before the stored value.
     */
    public boolean isCooldownReady(int index) {
        return index < 0 || index >= cooldowns.length ? true : System.currentTimeMillis() < cooldowns[index];
    }

    public boolean hasRosterEntry(int rosterId, int count, short threshold) {
        return rosters[rosterId] == null ? false : rosters[rosterId].hasAtLeast(count, threshold);
    }

    // Bits are stored most significant first within each long
    public boolean isBitSet(short index) {
        // Index 0 is bit 63 of bits[0]; index 65 is bit 62 of bits[1].
        return (bits[index / 64] >> 63 - index % 64 & 1L) == 1L;
    }

    /**
     * Returns the packed value and marks the slot empty in one step.
     */
    public int takeSlot(byte slot) {
        int value = slots[slot];
        slots[slot] = -1;
        return value;
    }

    /**
     * Uses the same row lookup as addCounter and counterAtLeast.
     */
    public short getCounter(int group) {
        short row = GameData.actionStats[group][GameData.blockSlot3];
        return counters[row][group];
    }

    /**
     * Sets only indexes below size, leaving the unused low bits of the last long clear.
     */
    public void setAllBits() {
        for (int i = 0; i < size; i = (short) (i + 1)) {
            setBit((short) i);
        }
    }

    public void setBit(short index) {
        bits[index / 64] |= 1L << 63 - index % 64;
    }

    public boolean counterAtLeast(int group, int amount) {
        short row = GameData.actionStats[group][GameData.blockSlot3];
        return counters[row][group] >= amount;
    }

    /**
     * Gives 0 when the roster has not been created.
     */
    public int getRosterSize(int rosterId) {
        return rosters[rosterId] == null ? 0 : rosters[rosterId].entryCount;
    }

    /**
     * Mode 0 selects the normal bonus table.
     */
    public int createRecord(int rosterId, int value) {
        return addGenerated(rosterId, value, (byte) 0);
    }

    /**
     * Stops at the first clear bit; with size 0 the result is true.
     */
    public boolean allBitsSet() {
        boolean result = false;
        for (int i = 0; i < this.size; i = (short) (i + 1)) {
            if (!isBitSet((short) i)) {
                return result;
            }
        }
        result = true;
        return result;
    }

    public boolean isInGrid(short id) {
        boolean found = false;
        for (int i = 0; i < ROW_COUNT; i++) {
            for (int j = 0; j < COLUMN_COUNT; j++) {
                if (grid[i][j] == id) {
                    return true;
                }
            }
        }
        return found;
    }

    /**
     * Numbers the cells 0 to 9 row by row, so row 1, column 2 gets 7.
     */
    public void resetGrid() {
        int value = 0;
        for (int i = 0; i < ROW_COUNT; i++) {
            for (int j = 0; j < COLUMN_COUNT; j++) {
                grid[i][j] = (short) value;
                value++;
            }
        }
    }

    /**
     * Clears every cell holding id, not only the first one.
     */
    public void removeFromGrid(short id) {
        for (int i = 0; i < ROW_COUNT; i++) {
            for (int j = 0; j < COLUMN_COUNT; j++) {
                if (grid[i][j] == id) {
                    grid[i][j] = -1;
                }
            }
        }
    }

    /**
     * Gives false when the roster is missing or empty; otherwise the record must exist.
     */
    public boolean isRosterFlagged(int rosterId, int recordId) {
        return rosters[rosterId] == null || rosters[rosterId].entryCount <= 0 ? false : rosters[rosterId].isFlagged(recordId);
    }

    /**
     * Packs each set index as index << 16 | 1, so index 3 gives 196609.
     */
    public int[] listSetBits() {
        int[] result = new int[this.size];
        int count = 0;
        for (int i = 0; i < this.size; i = (short) (i + 1)) {
            if (isBitSet((short) i)) {
                result[count] = (i << 16 | 1);
                count++;
            }
        }
        int[] trimmed = new int[count];
        System.arraycopy(result, 0, trimmed, 0, count);
        return trimmed;
    }

    public short getSize() {
        return this.size;
    }

    /**
     * Like listSetBits but skips indexes that appear anywhere in the grid; each check scans all
     * ten cells.
     */
    public int[] listUnflaggedSetBits() {
        int[] result = new int[this.size];
        int count = 0;
        for (int i = 0; i < this.size; i = (short) (i + 1)) {
            if (isBitSet((short) i) && !isInGrid((short) i)) {
                result[count] = (i << 16 | 1);
                count++;
            }
        }
        int[] trimmed = new int[count];
        System.arraycopy(result, 0, trimmed, 0, count);
        return trimmed;
    }

    /**
     * Here group selects the counter row directly, unlike getCounter. A missing row gives null,
     * and each positive counter is packed as column << 16 | count, so column 4 with a count of 2
     * gives 262146.
     */
    public int[] listCounters(short group) {
        if (group >= 0 && group < counters.length && counters[group] != null) {
            int[] result = new int[counters[group].length];
            int count = 0;
            for (int i = 0; i < counters[group].length; i++) {
                if (counters[group][i] > 0) {
                    result[count] = (i << 16 | counters[group][i]);
                    count++;
                }
            }
            int[] trimmed = new int[count];
            System.arraycopy(result, 0, trimmed, 0, count);
            return trimmed;
        }
        return null;
    }

    public UnitRoster getRoster(short id) {
        return rosters[id];
    }

    /**
     * One entry per index, in order, with 1 or 0 in the low bits, so no trimming is needed.
     */
    public int[] listAllBitStates() {
        int[] result = new int[this.size];
        for (int i = 0; i < this.size; i = (short) (i + 1)) {
            result[i] = (isBitSet((short) i) ? 1 : 0) | i << 16;
        }
        return result;
    }

    /**
     * Like listUnflagged but takes every record of every non-empty roster, with the same packing
     * and buffer size.
     */
    public int[] listRosterIds() {
        int[] result = new int[rosters.length * 5];
        int count = 0;
        for (int i = 0; i < rosters.length; i++) {
            if (rosters[i] != null && rosters[i].entryCount > 0) {
                Enumeration enumeration = rosters[i].records.keys();
                while (enumeration.hasMoreElements()) {
                    result[count] = Short.parseShort((String) enumeration.nextElement()) | i << 16;
                    count++;
                }
            }
        }
        int[] trimmed = new int[count];
        System.arraycopy(result, 0, trimmed, 0, count);
        return trimmed;
    }

    /**
     * After this, write emits a roster count of 0.
     */
    public void clearRosters() {
        for (int i = 0; i < rosters.length; i++) {
            rosters[i] = null;
        }
    }

    /**
     * Returns the internal array itself, so a caller's changes alter the saved slots.
     */
    public int[] getSlots() {
        return slots;
    }
}
