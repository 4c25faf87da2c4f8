/*
 * Holds a table of text entries read from a data file into static arrays. Each entry has a main
 * string, a list of short values, and options that each carry their own string and shorts. load
 * must run before any getter, because the arrays start null. load also sets every entry's choice
 * to -1, which setChoice and getChoice then write and read. The instance from getInstance only
 * gives access to these static arrays.
 */
package engine.data;

import app.core.DataStreamReader;

import java.io.IOException;

public class TextTable {
    private static TextTable instance;
    private static String[] entryTexts;
    private static short[][] entryValues;
    private static String[][] optionTexts;
    private static short[][][] optionValues;
    private static byte[] choices;

    private TextTable() {
    }

    public static TextTable getInstance() {
        if (instance == null) {
            instance = new TextTable();
        }

        return instance;
    }

    /**
     * Out-of-range indices give null; getChoice and setChoice do no bounds check.
     */
    public String getString(int index) {
        return index >= 0 && index < entryTexts.length ? entryTexts[index] : null;
    }

    public void setChoice(int index, byte value) {
        choices[index] = value;
    }

    public void load(String path) {
        DataStreamReader reader = new DataStreamReader(path);

        try {
            short count = reader.readShort();
            choices = new byte[count];
            // The count + 1 offsets are read but not used for seeking, since the entries are then
            // read in file order.
            int[] offsets = new int[count + 1];
            entryTexts = new String[count];
            entryValues = new short[count][];
            optionTexts = new String[count][];
            optionValues = new short[count][][];

            for (int i = 0; i < count + 1; ++i) {
                offsets[i] = reader.readInt();
            }

            for (int i = 0; i < count; ++i) {
                choices[i] = -1;
                short valueCount = reader.readShort();
                entryValues[i] = new short[valueCount];

                for (int j = 0; j < valueCount; ++j) {
                    entryValues[i][j] = reader.readShort();
                }

                String text = reader.readUTF();
                entryTexts[i] = text;
                short entryCount = reader.readShort();
                optionTexts[i] = new String[entryCount];
                optionValues[i] = new short[entryCount][];

                for (int j = 0; j < entryCount; ++j) {
                    short entryValueCount = reader.readShort();
                    optionValues[i][j] = new short[entryValueCount];

                    for (int k = 0; k < entryValueCount; ++k) {
                        optionValues[i][j][k] = reader.readShort();
                    }

                    String entryText = reader.readUTF();
                    optionTexts[i][j] = entryText;
                }
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public String[] getOptionTexts(int index) {
        return index >= 0 && index < optionTexts.length ? optionTexts[index] : null;
    }

    public byte getChoice(int index) {
        return choices[index];
    }
}
