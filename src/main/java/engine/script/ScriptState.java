/*
 * Holds one entity's place in its script and runs that entity's script through the shared
 * ScriptRunner when allowed. The trigger index picks an entry from the level's per-layer script
 * lists for the owner's current layer, so it stays valid only while the owner keeps that layer.
 * update calls the runner and then returns the dirty flag as it stands after the run.
 */
package engine.script;

import engine.GameEngine;
import engine.world.entity.Entity;

public class ScriptState {
    private static final int NO_ID = -1;
    public int triggerIndex;
    public short resumeIndex, originY, originX, conditionPos, commandPos;
    public boolean dirty;
    public Entity owner;

    /**
     * 构造函数
     * @param owner 关联的游戏实体
     */
    public ScriptState(Entity owner) {
        this.owner = owner;
    }

    /**
     * 获取当前触发器的触发与条件数据
     * @return 触发与条件数据
     */
    public byte[] getTrigger() {
        // triggerIndex must be a valid index into the owner layer's trigger list.
        return GameEngine.level.scripts.triggersOf(owner.getLayer())[this.triggerIndex];
    }

    /**
     * 获取当前触发器的命令数据
     * @return 命令数据
     */
    public byte[] getCommands() {
        // Uses the same triggerIndex as getTrigger, so a trigger and its commands are the entries
        // at the same position in the two per-layer lists.
        return GameEngine.level.scripts.commandsOf(owner.getLayer())[this.triggerIndex];
    }

    /**
     * 为所属实体执行脚本
     * @return 执行脚本后的 dirty 标志；条件不满足时为 false
     */
    public boolean update() {
        // A layer of -1 never runs scripts. While dirty is set, or combat flag 0x800 is on, the
        // script is skipped and false is returned.
        if (this.owner.getLayer() > NO_ID && !this.dirty && !this.owner.getCombatState().testFlag(0x800)) {
            // The runner is handed the owner entity, not this state object.
            ScriptRunner.getInstance().runActorScript(this.owner);
            return this.dirty;
        } else
            return false;
    }
}
