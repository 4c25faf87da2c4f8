/*
 * Keeps the player's level progress in static fields: the highest level reached, a best score per
 * level index, two completion flags and a counter. Level numbers form one flat index. Indices 0
 * and 1 come before stage 0, and each later stage covers 15 indices. indexOf, stageOf and slotOf
 * convert between that index and stage/slot pairs. Every mutator except updateMaxLevel calls
 * SaveManager.saveLevel at once. The singleton instance only serves as the Persistent handle whose
 * read and write move the shared static state.
 */
package engine.progress;

import app.core.Point;

import engine.input.Persistent;
import engine.input.SaveManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProgressData implements Persistent {
    public static final int HISTORY_SIZE_UNUSED = 4;
    public static final int STAGE_COLUMNS = 5;
    public static final int STAGE_ROWS = 5;
    public static final int STAGE_GROUP_SIZE = 3;
    private static final int HISTORY_SIZE = 300;

    private static ProgressData instance;
    /**
     * One best score per flat level index. read and write stream all 300 entries, so changing the
     * size changes the saved layout.
     */
    private static int[] scores = new int[HISTORY_SIZE];

    public static final Point EXAMPLE_TABLE = new Point(71, 14);
    /**
     * Starts at 1, so isReached is false for every index until updateMaxLevel raises this to at
     * least 2.
     */
    private static int maxLevel = 1;
    private static int version = 0;
    private static boolean finished = false;
    private static int counter = 0;
    public static boolean completed = false;

    private ProgressData() {
    }

    public static ProgressData getInstance() {
        if (instance == null) {
            instance = new ProgressData();
        }
        return instance;
    }

    /**
     * Only ever raises the value, so replaying an earlier level cannot lower progress.
     */
    public static void updateMaxLevel(int level) {
        if (level > maxLevel) {
            maxLevel = level;
        }
    }

    public static boolean isUnlocked(int stage, int index) {
        return isReached(indexOf(stage, index));
    }

    /**
     * Indices below 2 belong to stage 0. Otherwise each stage spans 15 indices, e.g. 23 gives (23
     * - 2) / 15 = 1.
     */
    public static int stageOf(int i) {
        if (i < 2) {
            return 0;
        }
        return (i - 2) / 15;
    }

    /**
     * Stages 0 to 3 give each slot three consecutive indices, and stage 4 gives each slot one.
     * Stage 1 slot 2 gives 15 + 2 + 6 = 23, and stage 4 slot 7 gives 60 + 2 + 7 = 69.
     */
    public static int indexOf(int stage, int index) {
        if (stage < 4) {
            return (stage * 5 * 3) + 2 + (index * 3);
        }
        return (stage * 5 * 3) + 2 + index;
    }

    public static void markFinished() {
        finished = true;
        SaveManager.saveLevel();
    }

    /**
     * Inverse of indexOf for the slot. 23 gives offset 21, position 6 in stage 1, slot 6 / 3 = 2.
     * 69 gives offset 67, stage 4, where the position 7 is the slot itself.
     */
    public static int slotOf(int i) {
        if (i < 2) {
            return 0;
        }
        int offset = i - 2;
        int inStage = offset % 15;
        return offset / 15 == 4 ? inStage : inStage / 3;
    }

    public static void incrementCounter() {
        counter++;
        SaveManager.saveLevel();
    }

    /**
     * Keeps the higher of the stored and the new score. An index outside the table is ignored, but
     * the save still runs.
     */
    public static void recordScore(int index, int score) {
        if (index >= 0 && index < HISTORY_SIZE) {
            int current = scores[index];
            if (current < score) {
                current = score;
            }
            scores[index] = current;
        }
        SaveManager.saveLevel();
    }

    public static int getScore(int stage, int index) {
        return getRecord(indexOf(stage, index));
    }

    public static void markCompleted() {
        completed = true;
        SaveManager.saveLevel();
    }

    /**
     * Indices below 2 are checked as 2, so they count as reached only once maxLevel is at least 2.
     */
    public static boolean isReached(int i) {
        if (i < 2) {
            i = 2;
        }
        return i <= maxLevel;
    }

    /**
     * Out-of-range indices read as 0 instead of throwing.
     */
    public static int getRecord(int i) {
        if (i < 0 || i >= HISTORY_SIZE) {
            return 0;
        }
        return scores[i];
    }

    public static boolean isFinished() {
        return finished;
    }

    public static int getCounter() {
        return counter;
    }

    public static int getMaxLevel() {
        return maxLevel;
    }

    @Override // engine.input.Persistent
    public void read(DataInputStream in) throws IOException {
        // Reads the fields in exactly the order write emits them: maxLevel, version, 300 scores,
        // finished, counter, completed.
        maxLevel = in.readInt();
        version = in.readInt();
        for (int i = 0; i < scores.length; i++) {
            scores[i] = in.readInt();
        }
        finished = in.readBoolean();
        counter = in.readInt();
        completed = in.readBoolean();
    }

    @Override // engine.input.Persistent
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(maxLevel);
        out.writeInt(version);
        for (int i = 0; i < scores.length; i++) {
            out.writeInt(scores[i]);
        }
        out.writeBoolean(finished);
        out.writeInt(counter);
        out.writeBoolean(completed);
    }
}
