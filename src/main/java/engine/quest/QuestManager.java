/*
 * Owns every quest as groups loaded from one resource and drives their state changes. load builds
 * the groups and their total, which sizes the scratch arrays of the list methods. Accepting moves
 * an inactive quest to active, or straight to completion if it already qualifies. Kill
 * notifications update progress and then refreshStates completes any active quest that now
 * qualifies. Main quests are submitted as soon as they complete, which shows their rewards in a
 * TaskScene. Only quest states are saved, one byte each in group order.
 */
package engine.quest;

import app.core.DataStreamReader;

import engine.GameEngine;
import engine.input.Persistent;
import engine.effect.EffectManager;
import engine.scene.SceneBase;
import engine.scene.SceneManager;
import engine.scene.TaskScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class QuestManager implements Persistent {
    private static QuestManager instance;
    /**
     * Number of loaded groups. It stays 0 before load, so the bounds checks in getQuest and
     * getGroup then reject every index.
     */
    private byte groupCount;
    private TaskGroup[] groups;
    /**
     * Sum of all group counts, used as the upper bound for the index-pair arrays in
     * listSubmittable and listOpenQuests.
     */
    private int totalQuests;

    private QuestManager() {
    }

    public static QuestManager getInstance() {
        if (instance == null) {
            instance = new QuestManager();
        }
        return instance;
    }

    public Quest getQuest(int groupIndex, int questIndex) {
        if (groupIndex < 0 || groupIndex >= this.groupCount || questIndex < 0 || questIndex >= this.groups[groupIndex].count) {
            return null;
        }
        return this.groups[groupIndex].quests[questIndex];
    }

    public TaskGroup getGroup(int groupIndex) {
        if (groupIndex < 0 || groupIndex >= this.groupCount) {
            return null;
        }
        return this.groups[groupIndex];
    }

    /**
     * Passes its argument as the quest index within group 0.
     */
    public void acceptGroup(byte group) {
        acceptQuest((byte) 0, group);
    }

    public void acceptQuest(byte group, byte quest) {
        acceptIfAvailable(this.groups[group].quests[quest]);
    }

    /**
     * Only inactive quests react. A quest whose objectives are already met skips the active state
     * and is completed at once. Otherwise it becomes active and an accept message is queued.
     */
    public void acceptIfAvailable(Quest quest) {
        if (quest.state == Quest.STATE_INACTIVE) {
            if (quest.isCompletable()) {
                completeAndReward(quest);
                return;
            }
            quest.state = Quest.STATE_ACTIVE;
            SceneBase.queueText(new StringBuffer().append("[c:FFFF00]接到任务:[c:FFFFFF]").append(quest.getDisplayName()).toString());
        }
    }

    @Override // engine.input.Persistent
    public void read(DataInputStream in) throws IOException {
        // Restores states in the same group and quest order write uses, so the same quest data
        // must already be loaded.
        for (int group = 0; group < this.groupCount; group++) {
            for (int quest = 0; quest < this.groups[group].count; quest++) {
                this.groups[group].quests[quest].state = in.readByte();
            }
        }
    }

    @Override // engine.input.Persistent
    public void write(DataOutputStream out) throws IOException {
        for (int group = 0; group < this.groupCount; group++) {
            for (int quest = 0; quest < this.groups[group].count; quest++) {
                out.writeByte(this.groups[group].quests[quest].state);
            }
        }
    }

    /**
     * Reads a byte group count, then each group, stamping its position and adding its quest count
     * to totalQuests. An IOException is printed and leaves the groups read so far.
     */
    public void load(String resource) {
        try {
            DataStreamReader stream = new DataStreamReader(resource);
            this.groupCount = stream.readByte();
            this.groups = new TaskGroup[this.groupCount];
            this.totalQuests = 0;
            for (int i = 0; i < this.groupCount; i++) {
                this.groups[i] = new TaskGroup().readFrom(stream);
                this.groups[i].index = (byte) i;
                this.totalQuests += this.groups[i].count;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 2 if any quest in the group is completed, else 0 if an inactive quest is available,
     * else -1. Completion takes priority over new offers.
     */
    public byte findActiveGroup(byte groupIndex) {
        for (int i = 0; i < this.groups[groupIndex].count; i++) {
            if (this.groups[groupIndex].quests[i].state == Quest.STATE_COMPLETED) {
                return (byte) 2;
            }
        }
        for (int i = 0; i < this.groups[groupIndex].count; i++) {
            if (this.groups[groupIndex].quests[i].state == Quest.STATE_INACTIVE && this.groups[groupIndex].quests[i].isAvailable()) {
                return (byte) 0;
            }
        }
        return (byte) -1;
    }

    /**
     * Only indexes group 0. Other groups are not reached through this index.
     */
    public Quest getQuestAt(int flatIndex) {
        return getQuest(0, flatIndex);
    }

    public void completeQuest(byte group, byte quest) {
        submitQuest(this.groups[group].quests[quest]);
    }

    /**
     * Main quests go straight on to submission. Branch quests stay completed with a message until
     * completeQuest submits them.
     */
    public void completeAndReward(Quest quest) {
        quest.state = Quest.STATE_COMPLETED;
        if (quest.type == 0) {
            submitQuest(quest);
        } else {
            SceneBase.queueText(new StringBuffer().append("[c:FF0000]完成任务:[c:FFFFFF]").append(quest.getDisplayName()).toString());
        }
    }

    /**
     * Collects main quests whose state is neither inactive nor submitted, in group then quest
     * order. It stores byte index pairs first so the result array can be sized exactly.
     */
    public Quest[] listSubmittable() {
        int count = 0;
        byte[][] indices = new byte[this.totalQuests][2];
        for (int g = 0; g < this.groupCount; g++) {
            for (byte q = 0; q < this.groups[g].count; q = (byte) (q + 1)) {
                Quest quest = this.groups[g].quests[q];
                if (quest.type == 0 && quest.state != Quest.STATE_INACTIVE && quest.state != Quest.STATE_SUBMITTED) {
                    indices[count] = new byte[]{(byte) g, q};
                    count++;
                }
            }
        }
        Quest[] result = new Quest[count];
        for (int i = 0; i < count; i = (byte) (i + 1)) {
            result[i] = this.groups[indices[i][0]].quests[indices[i][1]];
        }
        return result;
    }

    /**
     * An out-of-range index is ignored without opening any scene.
     */
    public void openGroupShop(int groupIndex) {
        if (groupIndex >= 0 && groupIndex < this.groupCount) {
            SceneManager.getInstance().setScene(new TaskScene(this.groups[groupIndex]));
        }
    }

    /**
     * An existing TaskScene from current() is reused; otherwise a new one is opened.
     */
    public void submitQuest(Quest quest) {
        quest.state = Quest.STATE_SUBMITTED;
        // The player's current gold is passed to the flash effect.
        EffectManager.getInstance().startFlash(6, 0, GameEngine.level.player.gold);
        SceneBase.queueText(new StringBuffer().append("[c:FF00]提交任务:[c:FFFFFF]").append(quest.getDisplayName()).toString());
        SceneBase current = SceneManager.getInstance().current();
        if (current instanceof TaskScene) {
            ((TaskScene) current).showRewards(quest, quest.describeRewards());
        } else {
            SceneManager.getInstance().setScene(new TaskScene(quest, quest.describeRewards()));
        }
    }

    /**
     * Branch quests only. Active and completed ones come first, then submitted ones, each in group
     * then quest order. Inactive ones are left out.
     */
    public Quest[] listOpenQuests() {
        int active = 0;
        byte[][] activeIdx = new byte[this.totalQuests][2];
        int pending = 0;
        byte[][] pendingIdx = new byte[this.totalQuests][2];
        for (int g = 0; g < this.groupCount; g++) {
            for (byte q = 0; q < this.groups[g].count; q = (byte) (q + 1)) {
                Quest quest = this.groups[g].quests[q];
                if (quest.type == 1 && quest.state != Quest.STATE_INACTIVE) {
                    switch (quest.state) {
                        case 1:
                        case 2:
                            activeIdx[active] = new byte[]{(byte) g, q};
                            active++;
                            break;
                        case 3:
                            pendingIdx[pending] = new byte[]{(byte) g, q};
                            pending++;
                            break;
                    }
                }
            }
        }
        Quest[] result = new Quest[active + pending];
        for (int i = 0; i < active; i = (byte) (i + 1)) {
            result[i] = this.groups[activeIdx[i][0]].quests[activeIdx[i][1]];
        }
        for (int i = 0; i < pending; i = (byte) (i + 1)) {
            result[active + i] = this.groups[pendingIdx[i][0]].quests[pendingIdx[i][1]];
        }
        return result;
    }

    /**
     * Runs completeAndReward on each active quest that now qualifies. Main quests submitted this
     * way move out of the active state.
     */
    public void refreshStates() {
        for (int g = 0; g < this.groupCount; g++) {
            for (int q = 0; q < this.groups[g].count; q++) {
                Quest quest = this.groups[g].quests[q];
                if (quest.state == Quest.STATE_ACTIVE && quest.isCompletable()) {
                    completeAndReward(quest);
                }
            }
        }
    }

    /**
     * Only active quests count the kill. The refresh runs after the counting so that the new kill
     * can complete a quest in the same call.
     */
    public void notifyMonsterKilled(int monsterId) {
        for (int g = 0; g < this.groupCount; g++) {
            for (int q = 0; q < this.groups[g].count; q++) {
                if (this.groups[g].quests[q].state == Quest.STATE_ACTIVE) {
                    this.groups[g].quests[q].onMonsterKilled(monsterId);
                }
            }
        }
        refreshStates();
    }
}
