/*
 * Loads three int-counted lists of UTF strings from one stream and serves them through static
 * accessors. The line list is rebuilt by splitting its first entry on newlines, and pickRandom
 * draws from the phrase list.
 */
package engine.data;

import app.core.DataStreamReader;
import engine.sound.GameUtils;

public final class StringPool {

    private static String[] pool;
    private static String[] lines;
    private static String[] phrases;

    /**
     * Returns null when phrases has not been loaded or is empty; otherwise the index comes from
     * GameUtils.randomInt, given the phrase count.
     */
    public static String pickRandom() {
        return (phrases != null && phrases.length > 0)
                ? phrases[GameUtils.randomInt(phrases.length)]
                : null;
    }

    public static void load(String path) {
        DataStreamReader dis = new DataStreamReader(path);
        try {
            int n = dis.readInt();
            pool = new String[n];
            for (int i = 0; i < n; ++i)
                pool[i] = dis.readUTF();

            // Only the first of these entries is used, since lines is replaced by its split below;
            // with a count of zero that step throws, the catch prints it, and phrases is not read.
            n = dis.readInt();
            lines = new String[n];
            for (int i = 0; i < n; ++i)
                lines[i] = dis.readUTF();

            // The first entry holds all lines, separated by newlines.
            lines = GameUtils.splitByChar(lines[0], '\n');

            n = dis.readInt();
            phrases = new String[n];
            for (int i = 0; i < n; ++i)
                phrases[i] = dis.readUTF();
            dis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the stored array itself, so changes made by one caller are seen by later callers.
     */
    public static String[] getLines() {
        return lines;
    }
}
