package engine.data;

import app.core.DataStreamReader;

import java.io.IOException;

/**
 * A singleton whose tables are all static, so load replaces the data for every caller.
 */
public class TextTable {
    private static TextTable instance;
    private static String[] strings;
    private static short[][] shortTable;
    private static String[][] stringTable2;
    private static short[][][] shortTable3;
    private static byte[] byteTable;

    private TextTable() {
    }

    public static TextTable getInstance() {
        if (instance == null) {
            instance = new TextTable();
        }

        return instance;
    }

    public String getString(int index) {
        return index >= 0 && index < strings.length ? strings[index] : null;
    }

    /**
     * Not range-checked. Valid only after load and below the loaded count.
     */
    public void setByte(int index, byte value) {
        byteTable[index] = value;
    }

    /**
     * Entries are read in order. Each entry is a short list, a UTF string, and then sub-entries
     * that each have a short list and a UTF string.
     */
    public void load(String path) {
        DataStreamReader reader = new DataStreamReader(path);

        try {
            short count = reader.readShort();
            byteTable = new byte[count];
            int[] offsets = new int[count + 1];
            strings = new String[count];
            shortTable = new short[count][];
            stringTable2 = new String[count][];
            shortTable3 = new short[count][][];

            for (int i = 0; i < count + 1; ++i) {
                offsets[i] = reader.readInt();
            }

            for (int i = 0; i < count; ++i) {
                // -1 marks an entry that has not been set yet.
                byteTable[i] = -1;
                short valueCount = reader.readShort();
                shortTable[i] = new short[valueCount];

                for (int j = 0; j < valueCount; ++j) {
                    shortTable[i][j] = reader.readShort();
                }

                String text = reader.readUTF();
                strings[i] = text;
                short entryCount = reader.readShort();
                stringTable2[i] = new String[entryCount];
                shortTable3[i] = new short[entryCount][];

                for (int j = 0; j < entryCount; ++j) {
                    short entryValueCount = reader.readShort();
                    shortTable3[i][j] = new short[entryValueCount];

                    for (int k = 0; k < entryValueCount; ++k) {
                        shortTable3[i][j][k] = reader.readShort();
                    }

                    String entryText = reader.readUTF();
                    stringTable2[i][j] = entryText;
                }
            }

        } catch (IOException ex) {
            // A read failure is only printed, and the tables may be left partly filled.
            ex.printStackTrace();
        }
    }

    public String[] getStrings(int index) {
        return index >= 0 && index < stringTable2.length ? stringTable2[index] : null;
    }

    public byte getByte(int index) {
        return byteTable[index];
    }
}
