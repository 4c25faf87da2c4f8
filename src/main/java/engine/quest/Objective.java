/*
 * Holds one quest condition or reward line, read from quest data as a type, a target id, a flag
 * and a count. Type 0 counts monster kills in its own progress field. Type 1 checks an item
 * counter in the player's skillBook, and type 2 checks an equipment roster entry. The target name,
 * label, progress text and satisfaction test all switch on that same type.
 */
package engine.quest;

import app.core.DataStreamReader;

import engine.GameEngine;
import engine.data.GameData;

import java.io.IOException;

class Objective {
    private static final byte TYPE_MONSTER = 0;
    private static final byte TYPE_ITEM = 1;
    private static final byte TYPE_EQUIPMENT = 2;
    byte type;
    short targetId;
    byte requiredFlag;
    short targetCount;
    /**
     * Only type 0 uses this. It starts at 0 on each read and is raised by Quest.onMonsterKilled.
     */
    short progress;		//当前进度//
    /**
     * The quest whose objectives or rewards array holds this entry.
     */
    final Quest owner;

    Objective(Quest quest) {
        this.owner = quest;
    }

    /**
     * Reads type, targetId, requiredFlag and targetCount in that order. An IOException is printed
     * and the partly filled object is still returned.
     */
    Objective readFrom(DataStreamReader stream) {
        try {
            this.type = stream.readByte();
            this.targetId = stream.readShort();
            this.requiredFlag = stream.readByte();
            this.targetCount = stream.readShort();
            this.progress = 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The type selects which name table targetId indexes. Unknown types give null.
     */
    public String getTargetName() {
        switch (this.type) {
            case 0:
                return GameData.unitNames[this.targetId][0];
            case 1:
                return GameData.actionNames[this.targetId][0];
            case 2:
                return GameData.entryNames[this.targetId][0];
            default:
                return null;
        }
    }

    /**
     * Type 0 shows the stored kill count and type 1 the live skillBook count, e.g. "(3/5)". Type 2
     * and other types give an empty string.
     */
    public String describeProgress() {
        StringBuffer buffer = new StringBuffer();
        switch (this.type) {
            case 0:
                buffer.append("(").append((int) this.progress).append("/").append((int) this.targetCount).append(")");
                break;
            case 1:
                buffer.append("(").append(GameEngine.level.player.skillBook.getCounter(this.targetId)).append("/").append((int) this.targetCount).append(")");
                break;
        }
        return buffer.toString();
    }

    public String getTypeLabel() {
        // Any type other than 0 or 1 gets the equipment label.
        return this.type == 0 ? "怪物" : this.type == 1 ? "物品" : "装备";
    }

    /**
     * Type 0 compares stored kills with targetCount. Types 1 and 2 ask the player's skillBook,
     * with type 2 also passing requiredFlag. Unknown types are never satisfied.
     */
    public boolean isSatisfied() {
        boolean allowZero;
        switch (this.type) {
            case 0:
                if (this.progress >= this.targetCount) {
                    allowZero = true;
                    break;
                }
                allowZero = false;
                break;
            case 1:
                allowZero = GameEngine.level.player.skillBook.counterAtLeast(this.targetId, (int) this.targetCount);
                break;
            case 2:
                allowZero = GameEngine.level.player.skillBook.hasRosterEntry(this.targetId, (int) this.targetCount, this.requiredFlag);
                break;
            default:
                allowZero = false;
                break;
        }
        return allowZero;
    }

    @Override
    public String toString() {
        // A targetId of -1 yields an empty string, so the name tables are never indexed with it.
        return this.targetId == -1 ? "" : new StringBuffer().append(getTypeLabel()).append('：').append(getTargetName()).toString();
    }
}
