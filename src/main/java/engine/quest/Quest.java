/*
 * Models one quest read from binary data: header text, the conditions for offering and finishing
 * it, objectives, rewards and dialogue stages. Its state field moves through the STATE_ constants
 * under QuestManager. isAvailable decides whether the quest may be offered, and isCompletable
 * tests the objectives against live player data. applyRewards hands in the objectives and grants
 * exp, gold and items. The text methods build the color-tagged description and reward lists that
 * the quest screens display.
 */
package engine.quest;

import app.core.DataStreamReader;

import engine.GameEngine;
import engine.save.UnitRoster;
import engine.script.ObjectCounters;
import engine.sound.GameUtils;

import java.io.IOException;

public class Quest {
    public static final byte FLAG_REPEATABLE = 1;
    public static final byte FLAG_HIDDEN = 2;
    public static final byte STATE_INACTIVE = 0;
    public static final byte STATE_ACTIVE = 1;
    public static final byte STATE_COMPLETED = 2;
    public static final byte STATE_SUBMITTED = 3;
    public static final byte TYPE_MAIN = 0;
    public static final byte TYPE_BRANCH = 1;
    public static final byte NO_PREREQUISITE = 0;
    /**
     * Position of the quest within its TaskGroup, set by TaskGroup.readFrom rather than read from
     * data.
     */
    public byte branch;
    public byte type;
    public String title;
    public String description;
    public short minLevel;
    /**
     * Counter id for the availability condition, with -1 skipping it. mapX and mapY are passed
     * together with that counter's value to GameUtils.checkCondition.
     */
    public short regionId;
    public byte mapX;
    public short mapY;
    /**
     * targetX and targetY are the group and quest index of a prerequisite that must be submitted
     * first. -1 in either skips the check.
     */
    public byte targetX;
    public byte targetY;
    /**
     * Counter id for the completion condition, checked with prereqMinLevel and prereqRegion. -1
     * skips it.
     */
    public short prereqId;
    public byte prereqMinLevel;
    public short prereqRegion;
    public Objective[] objectives;		//完成条件//
    public int expReward;		//经验奖励//
    public int moneyReward;		//金钱奖励//
    public Objective[] itemRewards;		//物品奖励//
    public Stage[] stages;
    /**
     * Holds one of the STATE_ values, and is the only quest field QuestManager saves and restores.
     */
    public byte state;

    /**
     * The reads below define the data layout. Objective, reward and stage counts are single bytes.
     * On IOException the quest is returned partly filled.
     */
    public Quest readFrom(DataStreamReader stream) {
        try {
            int i = 0;
            type = stream.readByte();
            title = stream.readUTF();
            description = stream.readUTF();
            minLevel = stream.readShort();
            regionId = stream.readShort();
            mapX = stream.readByte();
            mapY = stream.readShort();
            targetX = stream.readByte();
            targetY = stream.readByte();
            prereqId = stream.readShort();
            prereqMinLevel = stream.readByte();
            prereqRegion = stream.readShort();
            byte objectiveCount = stream.readByte();
            objectives = new Objective[objectiveCount];
            for (int j = 0; j < objectiveCount; j++) {
                objectives[j] = new Objective(this).readFrom(stream);
            }
            expReward = stream.readInt();
            moneyReward = stream.readInt();
            byte rewardCount = stream.readByte();
            itemRewards = new Objective[rewardCount];
            for (int j = 0; j < rewardCount; j++) {
                itemRewards[j] = new Objective(this).readFrom(stream);
            }
            byte stageCount = stream.readByte();
            stages = new Stage[stageCount];
            while (true) {
                if (i < stageCount) {
                    stages[i] = new Stage(this).readFrom(stream);
                    i = i + 1;
                } else {
                    return this;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return this;
        }
    }

    /**
     * Each matching kill objective gains one per kill, with no cap at targetCount.
     */
    public void onMonsterKilled(int monsterId) {
        for (int i = 0; i < objectives.length; i++) {
            Objective obj = objectives[i];
            if (obj.type == 0 && obj.targetId == monsterId) {
                obj.progress += 1;
            }
        }
    }

    /**
     * A submitted quest is never available, and an active or completed one always is. An inactive
     * quest additionally needs the region counter condition, a player level of at least minLevel,
     * and the prerequisite quest already submitted.
     */
    public boolean isAvailable() {
        return this.state != STATE_SUBMITTED && (this.state != STATE_INACTIVE || ((this.regionId == -1 || GameUtils.checkCondition(ObjectCounters.getCounter(this.regionId), this.mapX, this.mapY)) && GameEngine.level.player.level >= this.minLevel && (this.targetX == -1 || this.targetY == -1 || QuestManager.getInstance().getQuest(this.targetX, this.targetY).state == STATE_SUBMITTED)));
    }

    /**
     * One line per objective: its label and name followed by its progress text, with no trailing
     * newline.
     */
    public String describeObjectives() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < this.objectives.length; i++) {
            buffer.append(this.objectives[i].toString());
            buffer.append(this.objectives[i].describeProgress());
            if (i != this.objectives.length - 1) {
                buffer.append('\n');
            }
        }
        return buffer.toString();
    }

    /**
     * Item rewards come first as "name x count", then exp and money lines only when positive. A
     * newline goes between lines only when the buffer already holds text, so no line is blank.
     */
    public String describeRewards() {
        StringBuffer buffer = new StringBuffer();
        if (this.itemRewards.length > 0) {
            for (int i = 0; i < this.itemRewards.length; i++) {
                if (i != 0) {
                    buffer.append('\n');
                }
                buffer.append(this.itemRewards[i].toString());
                buffer.append(" x ").append((int) this.itemRewards[i].targetCount);
            }
        }
        if (this.expReward > 0) {
            if (buffer.length() > 0) {
                buffer.append('\n');
            }
            buffer.append("经验").append('+').append(this.expReward);
        }
        if (this.moneyReward > 0) {
            if (buffer.length() > 0) {
                buffer.append('\n');
            }
            buffer.append("金钱").append('+').append(this.moneyReward);
        }
        return buffer.toString();
    }

    public String getDisplayName() {
        return new StringBuffer().append(title).append(this.type == TYPE_MAIN ? "(主线)" : "(支线)").toString();
    }

    /**
     * Empty objectives count as satisfied, so only the counter condition then decides. The check
     * stops at the first unmet objective.
     */
    public boolean isCompletable() {
        if (this.prereqId == -1 || GameUtils.checkCondition(ObjectCounters.getCounter(this.prereqId), this.prereqMinLevel, this.prereqRegion)) {
            for (int i = 0; i < this.objectives.length; i++) {
                if (!this.objectives[i].isSatisfied()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Picks the stages whose state equals the quest's current state, keeping their order. It
     * returns null rather than an empty array when none match.
     */
    public Stage[] getActiveStages() {
        int[] activeIndices = new int[this.stages.length];
        int count = 0;
        for (int i = 0; i < this.stages.length; i++) {
            if (this.stages[i].state == this.state) {
                activeIndices[count] = i;
                count++;
            }
        }
        if (count > 0) {
            Stage[] result = new Stage[count];
            for (int i = 0; i < count; i++) {
                result[i] = this.stages[activeIndices[i]];
            }
            return result;
        }
        return null;
    }

    /**
     * Hands in the objectives first. Kill progress is reset, item objectives subtract targetCount
     * from the skillBook counter, and equipment objectives are left unchanged.
     */
    public void applyRewards() {
        for (int i = 0; i < this.objectives.length; i++) {
            Objective obj = this.objectives[i];
            switch (obj.type) {
                case 0:
                    obj.progress = 0;
                    break;
                case 1:
                    GameEngine.level.player.skillBook.addCounter(obj.targetId, -obj.targetCount);
                    break;
            }
        }
        if (this.expReward != 0) {
            GameEngine.level.player.gainExp(this.expReward);
        }
        if (this.moneyReward != 0) {
            GameEngine.level.player.gold += this.moneyReward;
        }
        // Item rewards add to the counter. Equipment rewards build one stats entry per unit of
        // targetCount at the player's current level, using requiredFlag.
        for (int i = 0; i < this.itemRewards.length; i++) {
            Objective reward = this.itemRewards[i];
            switch (reward.type) {
                case 1:
                    GameEngine.level.player.skillBook.addCounter(reward.targetId, (int) reward.targetCount);
                    break;
                case 2:
                    for (int j = 0; j < reward.targetCount; j++) {
                        short[] entry = UnitRoster.buildStats(reward.targetId, GameEngine.level.player.level, (short) reward.requiredFlag);
                        GameEngine.level.player.skillBook.addRecord(reward.targetId, entry);
                    }
                    break;
            }
        }
    }

    /**
     * Returns the quest to inactive and clears kill counts so it can be taken again. Item counters
     * are not touched.
     */
    public void resetObjectives() {
        this.state = STATE_INACTIVE;
        for (int i = 0; i < this.objectives.length; i++) {
            Objective obj = this.objectives[i];
            if (obj.type == 0) {
                obj.progress = 0;
            }
        }
    }

    /**
     * The [c:...] tags set the color of the text that follows. The conditions block is omitted
     * when there are no objectives.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[c:FF18]任务名称：");
        buffer.append("[c:FFFFFF]");
        buffer.append(getDisplayName());
        buffer.append('\n');
        buffer.append("[c:FF18]任务内容：");
        buffer.append("[c:7D7D7D]");
        buffer.append(this.description);
        buffer.append('\n');
        if (this.objectives.length > 0) {
            buffer.append("[c:FF0000]任务完成条件：").append('\n');
            buffer.append("[c:BFBFBF]");
            buffer.append(describeObjectives());
            buffer.append('\n');
        }
        buffer.append("[c:DC7020]任务完成奖励：").append('\n');
        buffer.append("[c:BFBFBF]");
        buffer.append(describeRewards());
        return buffer.toString();
    }
}
