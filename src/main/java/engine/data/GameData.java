/*
 * Loads one binary game-data stream into public static tables that the rest of the program indexes
 * directly. load opens the path and reads past a leading run of ints. It then calls readHeader and
 * seven block readers in a fixed order, each pulling its records straight off the shared reader,
 * so the call order must match the order of sections in the stream. Each record kind is spread
 * over parallel arrays that share the record index, such as tileNames[i] and tileStats[i]. The
 * byte slot fields give the column each fixed stat is written to, and readActionBlock also feeds
 * the value tally kept in valueCounts.
 */
package engine.data;

import app.core.DataStreamReader;
import java.io.IOException;
import java.util.Hashtable;

/**
 * All state is static and filled by load, so there is nothing to instantiate; a second load
 * replaces every table but adds to the counts already in valueCounts.
 */
public class GameData {

    /**
     * Rule records, filled by readRuleBlock: three name strings per entry, nine stats placed by
     * the ruleSlot indices, then two byte-prefixed short lists.
     */
    public static String[][] entryNames;
    public static short[][] entryStats;
    public static short[][] entryExtras;
    public static short[][] entryLinks;
    /**
     * Action records, filled by readActionBlock: three names, eight stats placed by the blockSlot
     * indices, a byte-prefixed list and a flat list of short pairs.
     */
    public static String[][] actionNames;
    public static short[][] actionStats;
    public static short[][] actionExtras;
    public static short[][] actionLinks;
    /**
     * First byte of the header section, kept as read.
     */
    public static byte headerByte;
    /**
     * Pair records, filled by readPairBlock: two names and three short-prefixed lists; each
     * record's two stats go to the private pairStats.
     */
    public static String[][] pairNames;
    public static short[][] pairListA;
    public static short[][] pairListB;
    public static short[][] pairListC;
    /**
     * Cell records, filled by readCellBlock: two names, sixteen stats placed by the cellSlot
     * indices, then two byte-prefixed lists.
     */
    public static String[][] cellNames;
    public static short[][] cellStats;
    public static short[][] cellExtras;
    public static short[][] cellLinks;
    /**
     * Each groupNames row has two slots but only index 0 is read, so index 1 stays null;
     * groupListB holds pairs stored flat.
     */
    public static String[][] groupNames;
    public static short[][] groupListA;
    public static short[][] groupListB;
    /**
     * Unit records, filled by readUnitBlock: two names, fifteen stats placed by the unitSlot
     * indices, sub-stat rows, five extra shorts, a flat pair list and a byte-prefixed list.
     */
    public static String[][] unitNames;
    public static short[][] unitStats;
    /**
     * unitSubStats[i] has labelCount rows; only the first recordCount rows read for that unit get
     * four shorts each, and any rows after them stay null.
     */
    public static short[][][] unitSubStats;
    public static short[][] unitExtras;
    public static short[][] unitListA;
    public static short[][] unitListB;
    /**
     * Read as a signed byte; besides sizing labels it sizes each unit's sub-stat table, so it must
     * be set before readUnitBlock runs.
     */
    public static byte labelCount;
    private static short[][] pairStats;
    public static String[] labels;
    public static String[] tags;
    public static byte noteCount;
    public static String[] notes;
    /**
     * Each key name in keys has a matching four-short row in keyValues, with the columns given by
     * stageSlot0 to stageSlot3.
     */
    public static byte keyCount;
    public static String[] keys;
    public static short[][] keyValues;
    /**
     * Tile records, filled by readTileBlock: three names, twelve stats placed by the tileSlot
     * indices, and three lists.
     */
    public static String[][] tileNames;
    public static short[][] tileStats;
    public static short[][] tileListA;
    public static short[][] tileListB;
    public static short[][] tileListC;
    /**
     * Slot fields are the column each stat is written to; they are plain mutable statics, so the
     * column layout of every stat row depends on their values at the moment load runs.
     */
    public static byte stageSlot0 = 0;
    public static byte stageSlot1 = 1;
    public static byte stageSlot2 = 2;
    public static byte stageSlot3 = 3;
    public static byte tileSlot0 = 0;
    public static byte tileSlot1 = 1;
    public static byte tileSlot2 = 2;
    public static byte tileSlot3 = 3;
    public static byte tileSlot4 = 4;
    public static byte tileSlot5 = 5;
    public static byte tileSlot6 = 6;
    public static byte tileSlot7 = 7;
    public static byte tileSlot8 = 8;
    public static byte tileSlot9 = 9;
    public static byte tileSlot10 = 10;
    public static byte tileSlot11 = 11;
    public static byte ruleSlot0 = 0;
    public static byte ruleSlot1 = 1;
    public static byte ruleSlot2 = 2;
    public static byte ruleSlot3 = 3;
    public static byte ruleSlot4 = 4;
    public static byte ruleSlot5 = 5;
    public static byte ruleSlot6 = 6;
    public static byte ruleSlot7 = 7;
    public static byte ruleSlot8 = 8;
    public static byte blockSlot0 = 0;
    public static byte blockSlot1 = 1;
    public static byte blockSlot2 = 2;
    public static byte blockSlot3 = 3;
    public static byte blockSlot4 = 4;
    public static byte blockSlot5 = 5;
    public static byte blockSlot6 = 6;
    public static byte blockSlot7 = 7;
    /**
     * Maps the decimal string of each action's blockSlot3 stat to the decimal string of how many
     * actions had it.
     */
    public static Hashtable valueCounts = new Hashtable();
    public static byte unitSlot0 = 0;
    public static byte unitSlot1 = 1;
    public static byte unitSlot2 = 2;
    public static byte unitSlot3 = 3;
    public static byte unitSlot4 = 4;
    public static byte unitSlot5 = 5;
    public static byte unitSlot6 = 6;
    public static byte unitSlot7 = 7;
    public static byte unitSlot8 = 8;
    public static byte unitSlot9 = 9;
    public static byte unitSlot10 = 10;
    public static byte unitSlot11 = 11;
    public static byte unitSlot12 = 12;
    public static byte unitSlot13 = 13;
    public static byte unitSlot14 = 14;
    public static byte cellSlot0 = 0;
    public static byte cellSlot1 = 1;
    public static byte cellSlot2 = 2;
    public static byte cellSlot3 = 3;
    public static byte cellSlot4 = 4;
    public static byte cellSlot5 = 5;
    public static byte cellSlot6 = 6;
    public static byte cellSlot7 = 7;
    public static byte cellSlot8 = 8;
    public static byte cellSlot9 = 9;
    public static byte cellSlot10 = 10;
    public static byte cellSlot11 = 11;
    public static byte cellSlot12 = 12;
    public static byte cellSlot13 = 13;
    public static byte cellSlot14 = 14;
    public static byte cellSlot15 = 15;

    /**
     * Reads the header section: one byte, three byte-counted lists of UTF strings (labels, tags,
     * notes), then a byte-counted list of keys, each followed by four shorts. The counts are
     * signed bytes, so each list holds at most 127 entries.
     */
    private static void readHeader(DataStreamReader reader) throws IOException {
        GameData.headerByte = reader.readByte();
        GameData.labelCount = reader.readByte();
        labels = new String[GameData.labelCount];
        int i = 0;
        while (i < GameData.labelCount) {
            labels[i] = reader.readUTF();
            ++i;
        }
        // Unlike labels and notes, the tag count is not kept in a field; tags.length carries it.
        tags = new String[reader.readByte()];
        i = 0;
        while (i < tags.length) {
            tags[i] = reader.readUTF();
            ++i;
        }
        GameData.noteCount = reader.readByte();
        notes = new String[GameData.noteCount];
        i = 0;
        while (i < GameData.noteCount) {
            notes[i] = reader.readUTF();
            ++i;
        }
        GameData.keyCount = reader.readByte();
        keys = new String[GameData.keyCount];
        GameData.keyValues = new short[GameData.keyCount][];
        i = 0;
        while (i < GameData.keyCount) {
            keys[i] = reader.readUTF();
            GameData.keyValues[i] = new short[4];
            GameData.keyValues[i][GameData.stageSlot0] = reader.readShort();
            GameData.keyValues[i][GameData.stageSlot1] = reader.readShort();
            GameData.keyValues[i][GameData.stageSlot2] = reader.readShort();
            GameData.keyValues[i][GameData.stageSlot3] = reader.readShort();
            ++i;
        }
    }

    /**
     * Reads the whole stream in one pass. Only IOException is caught and printed: sections already
     * read keep their new contents, a section cut short is left partly filled, and later sections
     * keep whatever they held before.
     */
    public static void load(String path) {
        DataStreamReader dis = new DataStreamReader(path);
        try {
            // A leading byte n is followed by n + 1 ints; for example, a byte of 2 means three
            // ints, twelve bytes. They must be consumed so that readHeader starts at the right
            // position.
            int[] array = new int[dis.readByte() + 1];
            int n = 0;
            while (n < array.length) {
                array[n] = dis.readInt();
                ++n;
            }
            // These calls must stay in this order: each reader starts where the previous one
            // stopped, and readUnitBlock sizes its sub-stat tables from the labelCount set here.
            GameData.readHeader(dis);
            GameData.readTileBlock(dis);
            GameData.readRuleBlock(dis);
            GameData.readActionBlock(dis);
            GameData.readGroupBlock(dis);
            GameData.readUnitBlock(dis);
            GameData.readPairBlock(dis);
            GameData.readCellBlock(dis);
            dis.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    // Counts how often each value occurs, stored as strings.
    private static void tallyShort(short shortValue) {
        // Keys and counts are both decimal strings: tallying 7 twice first stores "7" -> "1", then
        // reads "1" back, adds one and stores "7" -> "2".
        String value = String.valueOf(shortValue);
        int count;
        if (valueCounts.containsKey(value)) {
            count = Short.parseShort((String) valueCounts.get(value));
        }
        else {
            count = 0;
        }
        valueCounts.put(value, String.valueOf(++count));
    }

    /**
     * Each tile record is three UTF names, twelve stats written at the tileSlot indices, then
     * three lists.
     */
    private static void readTileBlock(DataStreamReader dis) throws IOException {
        int prefix = dis.readByte();
        // The count byte is read as unsigned.
        if (prefix < 0) {
            // For example, a count byte of 0xC8 reads as -56 and becomes 200, so this block can
            // hold up to 255 tiles.
            prefix += 256;
        }
        tileNames = new String[prefix][];
        tileStats = new short[prefix][];
        tileListA = new short[prefix][];
        tileListB = new short[prefix][];
        tileListC = new short[prefix][];
        for (int i = 0; i < prefix; ++i) {
            tileNames[i] = new String[3];
            tileNames[i][0] = dis.readUTF();
            tileNames[i][1] = dis.readUTF();
            tileNames[i][2] = dis.readUTF();
            tileStats[i] = new short[12];
            tileStats[i][GameData.tileSlot0] = dis.readShort();
            tileStats[i][GameData.tileSlot1] = dis.readShort();
            tileStats[i][GameData.tileSlot2] = dis.readShort();
            tileStats[i][GameData.tileSlot3] = dis.readShort();
            tileStats[i][GameData.tileSlot4] = dis.readShort();
            tileStats[i][GameData.tileSlot5] = dis.readShort();
            tileStats[i][GameData.tileSlot6] = dis.readShort();
            tileStats[i][GameData.tileSlot7] = dis.readShort();
            tileStats[i][GameData.tileSlot8] = dis.readShort();
            tileStats[i][GameData.tileSlot9] = dis.readShort();
            tileStats[i][GameData.tileSlot10] = dis.readShort();
            tileStats[i][GameData.tileSlot11] = dis.readShort();
            tileListA[i] = GameData.readShortArrayB(dis);
            // The stream order is list A, then list C, then list B; the field names do not follow
            // the order in which the lists are read.
            tileListC[i] = GameData.readShortArrayD(dis);
            // List B is stored as pairs, so its count byte gives half the number of shorts read.
            tileListB[i] = GameData.readDoubledShortArray(dis);
        }
    }

    /**
     * Reads a signed byte length followed by that many shorts; a zero length gives an empty array,
     * not null.
     */
    private static short[] readShortArrayB(DataStreamReader dis) throws IOException {
        byte byteValue = dis.readByte();
        short[] array = new short[byteValue];
        int j = 0;
        while (j < byteValue) {
            array[j] = dis.readShort();
            ++j;
        }
        return array;
    }

    /**
     * Same layout as readShortArrayB: a signed byte length, then that many shorts.
     */
    private static short[] readShortArrayD(DataStreamReader dis) throws IOException {
        byte byteValue = dis.readByte();
        short[] array = new short[byteValue];
        int j = 0;
        while (j < byteValue) {
            array[j] = dis.readShort();
            ++j;
        }
        return array;
    }

    /**
     * The count byte counts pairs: a byte of 3 reads six shorts into one flat array, with pair k
     * at indices 2k and 2k + 1.
     */
    private static short[] readDoubledShortArray(DataStreamReader dis) throws IOException {
        int n = dis.readByte() * 2;
        short[] array = new short[n];
        int i = 0;
        while (i < n) {
            array[i] = dis.readShort();
            ++i;
        }
        return array;
    }

    /**
     * Fills the entry tables. Unlike readTileBlock, this block does not convert its count byte to
     * unsigned.
     */
    private static void readRuleBlock(DataStreamReader dis) throws IOException {
        byte n = dis.readByte();
        entryNames = new String[n][];
        entryStats = new short[n][];
        entryExtras = new short[n][];
        entryLinks = new short[n][];
        for (int i = 0; i < n; ++i) {
            entryNames[i] = new String[3];
            entryNames[i][0] = dis.readUTF();
            entryNames[i][1] = dis.readUTF();
            entryNames[i][2] = dis.readUTF();
            entryStats[i] = new short[9];
            entryStats[i][GameData.ruleSlot0] = dis.readShort();
            entryStats[i][GameData.ruleSlot1] = dis.readShort();
            entryStats[i][GameData.ruleSlot2] = dis.readShort();
            entryStats[i][GameData.ruleSlot3] = dis.readShort();
            entryStats[i][GameData.ruleSlot4] = dis.readShort();
            entryStats[i][GameData.ruleSlot5] = dis.readShort();
            entryStats[i][GameData.ruleSlot6] = dis.readShort();
            entryStats[i][GameData.ruleSlot7] = dis.readShort();
            entryStats[i][GameData.ruleSlot8] = dis.readShort();
            entryExtras[i] = GameData.readShortArrayB(dis);
            entryLinks[i] = GameData.readShortArrayD(dis);
        }
    }

    /**
     * Fills the action tables and tallies each record; the count byte is signed, as in
     * readRuleBlock.
     */
    private static void readActionBlock(DataStreamReader dis) throws IOException {
        byte n = dis.readByte();
        actionNames = new String[n][];
        actionStats = new short[n][];
        actionExtras = new short[n][];
        actionLinks = new short[n][];
        for (int i = 0; i < n; ++i) {
            actionNames[i] = new String[3];
            actionNames[i][0] = dis.readUTF();
            actionNames[i][1] = dis.readUTF();
            actionNames[i][2] = dis.readUTF();
            actionStats[i] = new short[8];
            actionStats[i][GameData.blockSlot0] = dis.readShort();
            actionStats[i][GameData.blockSlot1] = dis.readShort();
            actionStats[i][GameData.blockSlot2] = dis.readShort();
            actionStats[i][GameData.blockSlot3] = dis.readShort();
            actionStats[i][GameData.blockSlot4] = dis.readShort();
            actionStats[i][GameData.blockSlot5] = dis.readShort();
            actionStats[i][GameData.blockSlot6] = dis.readShort();
            actionStats[i][GameData.blockSlot7] = dis.readShort();
            actionExtras[i] = GameData.readShortArrayD(dis);
            actionLinks[i] = GameData.readDoubledShortArray(dis);
            // Runs after the eight stats are read, so the tally sees the value just stored at
            // blockSlot3 for this action.
            GameData.tallyShort(actionStats[i][GameData.blockSlot3]);
        }
    }

    /**
     * Group list lengths are shorts rather than bytes, read inline instead of through the
     * byte-prefixed helpers.
     */
    private static void readGroupBlock(DataStreamReader dis) throws IOException {
        byte n = dis.readByte();
        groupNames = new String[n][];
        groupListA = new short[n][];
        groupListB = new short[n][];
        for (int i = 0; i < n; ++i) {
            groupNames[i] = new String[2];
            groupNames[i][0] = dis.readUTF();
            short count = dis.readShort();
            groupListA[i] = new short[count];
            int j = 0;
            while (j < count) {
                groupListA[i][j] = dis.readShort();
                ++j;
            }
            // The second count is of pairs: a count of 4 reads eight shorts.
            int valueCount = dis.readShort() << 1;
            groupListB[i] = new short[valueCount];
            j = 0;
            while (j < valueCount) {
                groupListB[i][j] = dis.readShort();
                ++j;
            }
        }
    }

    /**
     * Reads unit records; the header must already be loaded, because the sub-stat table size comes
     * from labelCount.
     */
    private static void readUnitBlock(DataStreamReader dis) throws IOException {
        byte n = dis.readByte();
        unitNames = new String[n][];
        unitStats = new short[n][];
        unitSubStats = new short[n][][];
        unitExtras = new short[n][];
        unitListA = new short[n][];
        unitListB = new short[n][];
        for (int i = 0; i < n; ++i) {
            unitNames[i] = new String[2];
            unitNames[i][0] = dis.readUTF();
            unitNames[i][1] = dis.readUTF();
            unitStats[i] = new short[15];
            unitStats[i][GameData.unitSlot0] = dis.readShort();
            unitStats[i][GameData.unitSlot1] = dis.readShort();
            unitStats[i][GameData.unitSlot2] = dis.readShort();
            unitStats[i][GameData.unitSlot3] = dis.readShort();
            unitStats[i][GameData.unitSlot4] = dis.readShort();
            unitStats[i][GameData.unitSlot5] = dis.readShort();
            unitStats[i][GameData.unitSlot6] = dis.readShort();
            unitStats[i][GameData.unitSlot7] = dis.readShort();
            unitStats[i][GameData.unitSlot8] = dis.readShort();
            unitStats[i][GameData.unitSlot9] = dis.readShort();
            unitStats[i][GameData.unitSlot10] = dis.readShort();
            unitStats[i][GameData.unitSlot11] = dis.readShort();
            unitStats[i][GameData.unitSlot12] = dis.readShort();
            unitStats[i][GameData.unitSlot13] = dis.readShort();
            unitStats[i][GameData.unitSlot14] = dis.readShort();
            short recordCount = dis.readShort();
            // The outer size comes from labelCount, not recordCount; only the first recordCount
            // rows are read and filled in the loop below.
            unitSubStats[i] = new short[GameData.labelCount][];
            int j = 0;
            while (j < recordCount) {
                unitSubStats[i][j] = new short[4];
                unitSubStats[i][j][0] = dis.readShort();
                unitSubStats[i][j][1] = dis.readShort();
                unitSubStats[i][j][2] = dis.readShort();
                unitSubStats[i][j][3] = dis.readShort();
                ++j;
            }
            unitExtras[i] = new short[5];
            unitExtras[i][0] = dis.readShort();
            unitExtras[i][1] = dis.readShort();
            unitExtras[i][2] = dis.readShort();
            unitExtras[i][3] = dis.readShort();
            unitExtras[i][4] = dis.readShort();
            short pairCount = dis.readShort();
            // A pair count of 3 becomes six shorts, stored flat with pair k at 2k and 2k + 1.
            int valueCount = pairCount << 1;
            unitListA[i] = new short[valueCount];
            int k = 0;
            while (k < valueCount) {
                unitListA[i][k] = dis.readShort();
                ++k;
            }
            // The last list of each unit uses a signed byte length prefix rather than a short.
            unitListB[i] = GameData.readShortArrayB(dis);
        }
    }

    /**
     * Each pair record is two names, two stats kept in the private pairStats, then three lists,
     * each with its own short length prefix.
     */
    private static void readPairBlock(DataStreamReader dis) throws IOException {
        byte n = dis.readByte();
        pairNames = new String[n][];
        pairStats = new short[n][];
        pairListA = new short[n][];
        pairListB = new short[n][];
        pairListC = new short[n][];
        for (int i = 0; i < n; ++i) {
            pairNames[i] = new String[2];
            pairNames[i][0] = dis.readUTF();
            pairNames[i][1] = dis.readUTF();
            pairStats[i] = new short[2];
            pairStats[i][0] = dis.readShort();
            pairStats[i][1] = dis.readShort();
            short count = dis.readShort();
            pairListA[i] = new short[count];
            int j = 0;
            while (j < count) {
                pairListA[i][j] = dis.readShort();
                ++j;
            }
            count = dis.readShort();
            pairListB[i] = new short[count];
            j = 0;
            while (j < count) {
                pairListB[i][j] = dis.readShort();
                ++j;
            }
            count = dis.readShort();
            pairListC[i] = new short[count];
            int k = 0;
            while (k < count) {
                pairListC[i][k] = dis.readShort();
                ++k;
            }
        }
    }

    /**
     * Each cell record is two names, sixteen stats written at the cellSlot indices, then two
     * byte-prefixed lists; this is the last section load reads.
     */
    private static void readCellBlock(DataStreamReader dis) throws IOException {
        byte n = dis.readByte();
        cellNames = new String[n][];
        cellStats = new short[n][];
        cellExtras = new short[n][];
        cellLinks = new short[n][];
        for (int i = 0; i < n; ++i) {
            cellNames[i] = new String[2];
            cellNames[i][0] = dis.readUTF();
            cellNames[i][1] = dis.readUTF();
            cellStats[i] = new short[16];
            cellStats[i][GameData.cellSlot0] = dis.readShort();
            cellStats[i][GameData.cellSlot1] = dis.readShort();
            cellStats[i][GameData.cellSlot2] = dis.readShort();
            cellStats[i][GameData.cellSlot3] = dis.readShort();
            cellStats[i][GameData.cellSlot4] = dis.readShort();
            cellStats[i][GameData.cellSlot5] = dis.readShort();
            cellStats[i][GameData.cellSlot6] = dis.readShort();
            cellStats[i][GameData.cellSlot7] = dis.readShort();
            cellStats[i][GameData.cellSlot8] = dis.readShort();
            cellStats[i][GameData.cellSlot9] = dis.readShort();
            cellStats[i][GameData.cellSlot10] = dis.readShort();
            cellStats[i][GameData.cellSlot11] = dis.readShort();
            cellStats[i][GameData.cellSlot12] = dis.readShort();
            cellStats[i][GameData.cellSlot13] = dis.readShort();
            cellStats[i][GameData.cellSlot14] = dis.readShort();
            cellStats[i][GameData.cellSlot15] = dis.readShort();
            cellExtras[i] = GameData.readShortArrayB(dis);
            cellLinks[i] = GameData.readShortArrayD(dis);
        }
    }
}
