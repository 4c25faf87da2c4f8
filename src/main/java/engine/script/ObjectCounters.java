/*
 * Keeps the 256 global script counters as static state and, for each loaded level, the trigger and
 * command byte tables parsed from the level stream. read fills both tables, triggersOf and
 * commandsOf return them by layer, and release drops them when the level unloads, while the
 * counters last until reset. Running scripts read their 16-bit arguments through readScriptArg and
 * readConditionArg, which move the cursor in the ScriptState they are given.
 */
package engine.script;

import app.core.DataStreamReader;

import java.io.IOException;

/**
 * Two roles.
 * <p>
 * Static: the game's global script variables, a table of 256 shorts read and written by scripts,
 * quests and scenes through getCounter/setCounter. They are not saved; reset() clears them for a
 * new game. Ids in use: 7 live enemies (starts at 1, one less per live enemy), 12 set on every
 * level after the first, 38 HUD overlay, 44 purchase supported. Ids outside the table read 0 and
 * are not written.
 * <p>
 * Instance: one level's script tables (LevelScene.scripts), read from the level stream right after
 * the tile map header:
 * <pre>
 * short layerCount
 * per layer:   short triggerCount
 * per trigger: three blocks, each short len + len bytes:
 *   trigger     [0] trigger type (0 near, 1 talk, 2 player flag 0x4000, 3 own flag 0x4000,
 *               5 not near, other always); one byte
 *   conditions  [0] condition count, then per condition a type byte and its arguments
 *   commands    [0] command count, then per command an opcode byte and its arguments
 * </pre>
 * The layer is an entity's stats[5]. triggersOf gives per trigger the trigger block followed by the
 * conditions block, so the type is at 0 and the condition count at 1, where checkConditions
 * starts; commandsOf gives the commands block. Every argument is 16-bit big-endian signed (see
 * readScriptArg and readConditionArg).
 */
public class ObjectCounters {
    private static final int COUNTER_COUNT = 256;
    /**
     * Shared by every instance and every level; only reset() clears it.
     */
    private static short[] counters = new short[COUNTER_COUNT];

    private byte[][][] triggers;
    private byte[][][] commands;

    public static short getCounter(int id) {
        // Ids out of range, for example -1 or 256, read as 0 instead of throwing.
        if (id < 0 || id >= COUNTER_COUNT)
            return 0;
        return counters[id];
    }

    public static void setCounter(int id, short value) {
        if (id >= 0 && id < COUNTER_COUNT)
            counters[id] = value;
    }

    /**
     * New game: every variable back to 0.
     */
    public static void reset() {
        for (int i = 0; i < COUNTER_COUNT; i++)
            counters[i] = 0;
    }

    /**
     * Nothing to set up per level: the variables carry over from level to level, and counter 7 is
     * already set by the level's initObjects.
     */
    public static void prepare() {
    }

    /**
     * Argument n of opcode i of the running script, read at s.commandPos, which moves past it.
     */
    public static int readScriptArg(ScriptState s, int opcode, int n) {
        byte[] data = s.getCommands();
        // Big-endian and sign-extended: bytes 0xFF 0xFE give -2, and bytes 0x01 0x00 give 256.
        // Reading past the end of the command block throws ArrayIndexOutOfBoundsException.
        int value = (short) ((data[s.commandPos] << 8) | (data[s.commandPos + 1] & 0xFF));
        s.commandPos += 2;
        return value;
    }

    /**
     * Argument n of condition type i, read at s.conditionPos, which moves past it.
     */
    public static int readConditionArg(ScriptState s, int type, int n) {
        byte[] data = s.getTrigger();
        // Decodes the same way as readScriptArg, but over the trigger array and its conditionPos
        // cursor.
        int value = (short) ((data[s.conditionPos] << 8) | (data[s.conditionPos + 1] & 0xFF));
        s.conditionPos += 2;
        return value;
    }

    public void read(DataStreamReader in) throws IOException {
        // Counts are read as signed shorts; a negative count makes the array allocation throw
        // NegativeArraySizeException.
        int layerCount = in.readShort();
        triggers = new byte[layerCount][][];
        commands = new byte[layerCount][][];
        for (int layer = 0; layer < layerCount; layer++) {
            int triggerCount = in.readShort();
            triggers[layer] = new byte[triggerCount][];
            commands[layer] = new byte[triggerCount][];
            for (int j = 0; j < triggerCount; j++) {
                byte[] trigger = readBlock(in);
                byte[] conditions = readBlock(in);
                // Joined into one array so that the trigger type sits at index 0 and the condition
                // count at index trigger.length. For a one-byte trigger block that is index 1.
                byte[] both = new byte[trigger.length + conditions.length];
                System.arraycopy(trigger, 0, both, 0, trigger.length);
                System.arraycopy(conditions, 0, both, trigger.length, conditions.length);
                triggers[layer][j] = both;
                // The commands block is read third, matching the stream order of trigger,
                // conditions, commands.
                commands[layer][j] = readBlock(in);
            }
        }
    }

    private static byte[] readBlock(DataStreamReader in) throws IOException {
        // The length is a signed short; a length of zero gives an empty block.
        byte[] block = new byte[in.readShort()];
        in.readBytes(block);
        return block;
    }

    /**
     * Per trigger of the layer: [0] trigger type, [1] condition count, then the conditions.
     */
    public byte[][] triggersOf(int layer) {
        // There is no bounds check: a layer outside 0 to layerCount - 1 throws, and after release
        // this throws NullPointerException.
        return triggers[layer];
    }

    /**
     * Per trigger of the layer: [0] command count, then the commands.
     */
    public byte[][] commandsOf(int layer) {
        return commands[layer];
    }

    /**
     * Level unload: drops the tables. The global variables stay.
     */
    public void release() {
        triggers = null;
        commands = null;
    }
}
