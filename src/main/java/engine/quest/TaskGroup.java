/*
 * Groups quests read from data. The group records each quest's position in its branch field, and
 * filters them by Quest.isAvailable for the task screen.
 */
package engine.quest;

import app.core.DataStreamReader;

import java.io.IOException;

public class TaskGroup {
    public byte count;
    public Quest[] quests;
    public byte index;

    /**
     * Reads a byte count, then that many quests, setting each quest's branch to its position. On
     * IOException the partly read group is returned.
     */
    public TaskGroup readFrom(DataStreamReader stream) {
        try {
            this.count = stream.readByte();
            this.quests = new Quest[this.count];
            for (byte i = 0; i < this.quests.length; i = (byte) (i + 1)) {
                this.quests[i] = new Quest().readFrom(stream);
                this.quests[i].branch = i;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Keeps available quests in their stored order. It collects byte indices first so the result
     * is sized exactly, and an empty group gives an empty array.
     */
    public Quest[] getAvailableQuests() {
        byte[] indices = new byte[this.count];
        int count = 0;
        for (byte i = 0; i < this.count; i = (byte) (i + 1)) {
            if (this.quests[i].isAvailable()) {
                indices[count] = i;
                count++;
            }
        }
        Quest[] result = new Quest[count];
        for (int i = 0; i < count; i = (byte) (i + 1)) {
            result[i] = this.quests[indices[i]];
        }
        return result;
    }
}
