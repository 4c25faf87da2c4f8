/*
 * Animates one effect particle from one row of the particle table, which gives its sprite set,
 * sequences, start velocity, acceleration, draw offset, flags and start delay. Each update counts
 * down the delay, then advances the frame and fires frame events (a wobble or a chained group). It
 * then checks for an end, reports the hit rectangle to the owner and moves the particle. Flag 64
 * mirrors it, flag 128 switches to the end sequence and stops movement, and flag 256 marks it
 * finished so its group drops it. onHit starts the end phase early.
 */
package engine.particle;

import app.core.FlagSet;
import app.core.Painter;
import app.core.Point;
import app.core.Rect;
import engine.camera.Camera;
import engine.data.LevelAssets;
import engine.effect.EffectManager;
import engine.sound.GameUtils;
import engine.sound.Trig;
import engine.sprite.SpriteData;
import engine.world.entity.HitTarget;
import engine.world.entity.Entity;
import engine.world.entity.Locatable;
import engine.world.entity.Updatable;

/**
 * 特效粒子类
 * 负责特效粒子的动画推进、移动、更新和绘制。
 */
public class Particle implements Updatable, Locatable {
    short typeId, variant, delay;
    Point velocity;
    /**
     * counters[0] is the frame index used for every sprite lookup; both counters are passed to
     * SpriteData.advanceFrame, and both at zero marks the start of a sequence.
     */
    short[] counters;
    FlagSet flags;
    Point position;
    /**
     * Stays null for a particle built from a position, so no hit area is reported for it.
     */
    Entity owner;

    /**
     * 构造一个独立的特效粒子
     * @param typeId 粒子类型ID
     * @param position 初始位置
     * @param variant 变体索引
     * @param facingLeft 是否朝左方向
     */
    public Particle(short typeId, Point position, short variant, boolean facingLeft) {
        this.typeId = typeId;
        this.variant = variant;
        short[] params = this.getTable();
        this.delay = params[ParticleData.ATTR_DELAY];
        // Start velocity comes from the row's speed and angle; the sine term is negated, and the
        // division by 100 is integer division, truncating toward zero.
        this.velocity = new Point((params[ParticleData.ATTR_SPEED] * Trig.cos(params[ParticleData.ATTR_ANGLE])) / 100,
                -(params[ParticleData.ATTR_SPEED] * Trig.sin(params[ParticleData.ATTR_ANGLE])) / 100);
        this.counters = new short[2];
        this.flags = new FlagSet(params[ParticleData.ATTR_FLAGS]);

        // Keeps the given Point itself; update later replaces this field with a new sum instead of
        // changing it.
        this.position = position;

        if (facingLeft)
            this.flags.setFlag((short) 64);
    }

    /**
     * 构造一个依附于实体的特效粒子
     * @param typeId 粒子类型ID
     * @param owner 所属实体
     * @param variant 变体索引
     */
    public Particle(short typeId, Entity owner, short variant) {
        this.typeId = typeId;
        this.owner = owner;
        this.variant = variant;
        short[] params = this.getTable();
        this.delay = params[ParticleData.ATTR_DELAY];
        this.velocity = new Point((params[ParticleData.ATTR_SPEED] * Trig.cos(params[ParticleData.ATTR_ANGLE])) / 100,
                -(params[ParticleData.ATTR_SPEED] * Trig.sin(params[ParticleData.ATTR_ANGLE])) / 100);
        this.counters = new short[2];
        this.flags = new FlagSet(params[ParticleData.ATTR_FLAGS]);
        // Only the owner's position at creation is used; update then reassigns this field, so the
        // particle follows its own path afterwards.
        this.position = owner.getPosition();

        // An owner with variant 0 gets a mirrored particle.
        if (owner.getVariant() == 0)
            this.flags.setFlag((short) 64);
    }

    /**
     * 构造一个跟随其它粒子的特效粒子（粒子连锁）
     * @param typeId 粒子类型ID
     * @param particle 父粒子
     * @param variant 变体索引
     */
    public Particle(short typeId, Particle particle, short variant) {
        this.typeId = typeId;
        this.owner = particle.owner;
        this.variant = variant;
        short[] params = this.getTable();
        this.delay = params[ParticleData.ATTR_DELAY];
        this.velocity = new Point((params[ParticleData.ATTR_SPEED] * Trig.cos(params[ParticleData.ATTR_ANGLE]))
                / 100, -(params[ParticleData.ATTR_SPEED] * Trig.sin(params[ParticleData.ATTR_ANGLE])) / 100);
        this.counters = new short[2];
        this.flags = new FlagSet(params[ParticleData.ATTR_FLAGS]);
        this.position = particle.getPosition();

        // A chained particle faces the way its parent does; the parent may have no owner.
        if (particle.flags.testFlag((short) 64))
            this.flags.setFlag((short) 64);
    }

    /**
     * 获取当前动画帧的参数（作为连锁粒子类型的高四位）
     */
    private byte lookupPrimary(SpriteData sprite) {
        // Combined with lookupSecondary as primary * 0x10 | secondary; e.g. primary 3 and
        // secondary 5 give chained kind 0x35.
        return sprite.getLowNibble(this.currentSequence(), this.counters[0]);
    }

    /**
     * 获取当前动画帧的参数（作为连锁粒子类型的低四位）
     */
    private byte lookupSecondary(SpriteData sprite) {
        return sprite.getNibbleC(this.currentSequence(), this.counters[0]);
    }

    /**
     * 获取当前动画帧（带 128 标志时使用备用帧）
     */
    private short currentSequence() {
        short[] params = this.getTable();
        // Flag 128 switches the particle to its end-sequence phase.
        return (short) (this.flags.testFlag((short) 128) ? params[ParticleData.ATTR_END_SEQUENCE]
                : params[ParticleData.ATTR_SEQUENCE]);
    }

    /**
     * 获取当前粒子的属性数据表
     */
    private short[] getTable() {
        return ParticleData.getRow(this.typeId, this.variant);
    }

    /**
     * 判断当前帧是否需要触发帧事件
     */
    private boolean isEventFrame() {
        // An event fires only when the frame is flagged and counters[1] is 0, so only on the first
        // tick of that frame.
        boolean terminal = this.currentSprite().isFlagSet(this.currentSequence(), this.counters[0]);
        return this.counters[1] == 0 && terminal;
    }

    /**
     * 获取当前使用的动画规则
     */
    private SpriteData currentSprite() {
        short[] params = this.getTable();
        short spriteIndex = params[ParticleData.ATTR_ANIMATION_SET];

        return LevelAssets.instance().animations[spriteIndex];
    }

    /**
     * 判断带 128 标志的粒子是否已可结束
     */
    private boolean isIdle() {
        // Finished once the end-sequence phase wraps back to both counters at zero. It is also
        // finished at once when the row has no end sequence (-1).
        return this.flags.testFlag((short) 128) && ((this.counters[0] == 0 && this.counters[1] == 0)
                || this.getTable()[ParticleData.ATTR_END_SEQUENCE] == -1);
    }

    /**
     * 检查粒子是否已结束或离开视口，以决定是否从场景移除
     */
    private void checkFinished() {
        // Flag 256 means finished. Update and draw then do nothing, and getActive leaves the
        // particle out.
        if (this.isIdle())
            this.flags.setFlag((short) 256);
        else if (!this.flags.testFlag((short) 128)) {
            // Frame box (slice 1) is moved to world space by the particle position and tested
            // against the camera viewport.
            short spriteIndex = this.getTable()[ParticleData.ATTR_ANIMATION_SET];
            SpriteData sprite = LevelAssets.instance().animations[spriteIndex];
            short[] frame = sprite.getTableSlice((byte) 1, this.currentSequence(), this.counters[0]);
            GameUtils.addOffset(frame, (short) this.position.x, (short) this.position.y);
            // A particle whose frame box is fully out of view finishes at once, without playing
            // its end sequence.
            if (!(new Rect(frame).intersects(Camera.getInstance().viewport)))
                this.flags.setFlag((short) 256);
            else if (!this.flags.testFlag((short) 16) && this.counters[0] == 0 && this.counters[1] == 0)
                this.flags.setFlag((short) 128);
        }
    }

    /**
     * 在指定位置绘制粒子当前帧，并处理镜像
     * @param renderer 渲染器
     * @param position 绘制位置
     * @param advance 未使用
     */
    @Override
    public void draw(Painter renderer, Point position, boolean advance) {
        // Nothing is drawn while the delay is counting down, after the particle has finished, or
        // when the sequence is -1.
        if (this.delay <= 0 && !this.flags.testFlag((short) 256)) {
            short spriteIndex = this.getTable()[ParticleData.ATTR_ANIMATION_SET];
            short sequence = this.currentSequence();

            if (sequence == -1)
                return;

            // When mirrored, only the x offset is negated; the y offset is kept.
            position = this.flags.testFlag((short) 64)
                    ? position.plus(new Point(-this.getTable()[ParticleData.ATTR_OFFX],
                            this.getTable()[ParticleData.ATTR_OFFY]))
                    : position.plus(new Point(this.getTable()[ParticleData.ATTR_OFFX],
                            this.getTable()[ParticleData.ATTR_OFFY]));
            SpriteData sprite = LevelAssets.instance().animations[spriteIndex];
            if (sprite != null)
                sprite.render(renderer, sequence, this.counters[0], position, this.flags.testFlag((short) 64));
        }
    }

    /**
     * 释放粒子资源
     */
    public void release() {
        // After release, update, draw and onHit throw on the nulled fields, so a released
        // particle must not be used again.
        this.position = null;
        this.velocity = null;
        this.counters = null;
        this.flags = null;
    }

    /**
     * 粒子更新（每帧调用）
     * 处理动画推进、特效触发、移动更新等逻辑
     */
    @Override
    public void update() {
        if (!this.flags.testFlag((short) 256)) {
            if (this.delay > 0)
                this.delay--;
            else {
                SpriteData sprite = this.currentSprite();

                if (this.currentSequence() != -1) {
                    // advanceFrame updates counters in place; every later lookup this tick reads
                    // the new frame.
                    sprite.advanceFrame(this.currentSequence(), this.counters);
                    if (this.isEventFrame()) {
                        switch (sprite.getHighNibble(this.currentSequence(), this.counters[0])) {
                            case 0x02:
                                EffectManager.getInstance().startWobble();
                                break;
                            case 0x09:
                                ParticleManager.getInstance().addGroup((short) (this.lookupPrimary(sprite) * 0x10
                                        | this.lookupSecondary(sprite)), this);
                                break;
                        }
                    }
                }
                // checkFinished runs before reportHitArea and movement, so a particle that enters
                // the end phase this tick reports no hit area and does not move.
                this.checkFinished();
                this.reportHitArea();
                if (!this.flags.testFlag((short) 128)) {
                    // Velocity is applied before acceleration; e.g. vx 4 with ATTR_ACCEL_X -1
                    // moves 4 this tick and 3 the next. Mirroring flips only the applied x step,
                    // not the stored velocity.
                    this.position = this.position.plus(new Point(
                            (this.flags.testFlag((short) 64) ? -this.velocity.x : this.velocity.x), this.velocity.y));
                    this.velocity = this.velocity.plus(
                            new Point(this.getTable()[ParticleData.ATTR_ACCEL_X], this.getTable()[ParticleData.ATTR_ACCEL_Y]));
                }
            }
        }
    }

    /**
     * 计算粒子的攻击判定区域，并通知所属实体
     */
    private void reportHitArea() {
        if (!this.flags.testFlag((short) 128)) {
            short spriteIndex = this.getTable()[ParticleData.ATTR_ANIMATION_SET];
            // Reading ATTR_SEQUENCE directly equals currentSequence here, because this runs only
            // without flag 128.
            short[] attackRect = LevelAssets.instance().animations[spriteIndex]
                    .getTableSlice((byte) 2, this.getTable()[ParticleData.ATTR_SEQUENCE], this.counters[0]);
            // A zero-width or zero-height attack box on this frame means no hit area is reported.
            if ((attackRect[0] == attackRect[2]) || (attackRect[1] == attackRect[3]))
                return;

            Rect transformedRect = new Rect(attackRect);
            // Mirroring is done on the frame-local box before it is moved, so it flips around the
            // particle's own origin.
            if (this.flags.testFlag((short) 64))
                transformedRect.mirror();
            Point position = new Point(this.position.x, this.position.y);
            Point offset = this.flags.testFlag((short) 64)
                    ? position.plus(new Point(-this.getTable()[ParticleData.ATTR_OFFX], this.getTable()[ParticleData.ATTR_OFFY]))
                    : position.plus(new Point(this.getTable()[ParticleData.ATTR_OFFX], this.getTable()[ParticleData.ATTR_OFFY]));
            // Shifts the box by the particle position plus its draw offset, the same offset draw
            // uses.
            transformedRect.setLeft(transformedRect.getLeft() + offset.x);
            transformedRect.setTop(offset.y + transformedRect.getTop());
            if (this.owner != null)
                this.owner.onParticleHitArea(transformedRect, this);
        }
    }

    @Override
    public Point getPosition() {
        return this.position;
    }

    @Override
    public short getY() {
        return (short) this.position.y;
    }

    @Override
    public short getTeam() {
        // Particles always report team 0.
        return 0;
    }

    /**
     * 碰撞事件处理
     * 未带 2 标志时设置 128 标志并重置帧计数
     * @param collider 碰撞到的对象
     */
    public void onHit(HitTarget collider) {
        // Flag 2 lets the particle ignore hits. Otherwise a hit starts the end-sequence phase from
        // the first frame.
        if (collider != null && !this.flags.testFlag((short) 2)) {
            this.flags.setFlag((short) 128);
            this.counters[0] = 0;
            this.counters[1] = 0;
        }
    }
}
