package engine.script;

import engine.GameEngine;
import engine.world.entity.Entity;

public class SpriteState {
    private static final int NO_ID = -1;
    public int frameIndex;
    public short sizeX, originY, originX, timer, state;
    public boolean dirty;
    public Entity owner;

    /**
     * 构造函数
     * @param owner 关联的游戏实体
     */
    public SpriteState(Entity owner) {
        this.owner = owner;
    }

    /**
     * 获取当前帧的帧数据
     * @return 帧数据列表
     */
    public byte[] getFrames() {
        // frameIndex must be a valid index into the owner layer's frame list.
        return GameEngine.level.layout.framesOf(owner.getLayer())[this.frameIndex];
    }

    /**
     * 获取当前帧的备用帧数据
     * @return 备用帧数据列表
     */
    public byte[] getAltFrames() {
        return GameEngine.level.layout.altFramesOf(owner.getLayer())[this.frameIndex];
    }

    /**
     * 为所属实体执行脚本
     * @return 执行脚本后的 dirty 标志；条件不满足时为 false
     */
    public boolean update() {
        // A layer of -1 never runs scripts. While dirty is set, or combat flag 0x800 is on, the
        // script is skipped and false is returned.
        if (this.owner.getLayer() > NO_ID && !this.dirty && !this.owner.getCombatState().testFlag(0x800)) {
            ScriptRunner.getInstance().runActorScript(this.owner);
            return this.dirty;
        } else
            return false;
    }
}
