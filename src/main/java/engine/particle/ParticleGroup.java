/*
 * Creates one particle for each variant of a kind, all starting from the same point, owner or
 * parent particle. getActive hands the manager the particles still running. dispose releases every
 * one, after which the group cannot be used.
 */
package engine.particle;

import app.core.Point;
import engine.world.entity.Entity;

public class ParticleGroup {
    private Particle[] particles;

    /**
     * 粒子组构造函数
     * @param kind 粒子类型
     * @param position 粒子出现的位置
     * @param direction 粒子朝向
     */
    public ParticleGroup(short kind, Point position, boolean direction) {
        // The variant index is the loop counter, so particle i always uses row i of the kind.
        this.particles = new Particle[ParticleData.getVariants(kind).length];
        for (short i = 0; i < this.particles.length; i++)
            this.particles[i] = new Particle(kind, position, i, direction);
    }

    /**
     * 粒子组构造函数（绑定实体）
     * @param kind 粒子类型
     * @param owner 关联的宿主单位
     */
    public ParticleGroup(short kind, Entity owner) {
        this.particles = new Particle[ParticleData.getVariants(kind).length];
        for (short i = 0; i < this.particles.length; i++)
            this.particles[i] = new Particle(kind, owner, i);
    }

    /**
     * 粒子组构造函数（连锁粒子效果）
     * 从已存在的粒子派生连锁效果
     * @param kind 粒子类型
     * @param source 源粒子
     */
    public ParticleGroup(short kind, Particle source) {
        this.particles = new Particle[ParticleData.getVariants(kind).length];
        for (short i = 0; i < this.particles.length; i++)
            this.particles[i] = new Particle(kind, source, i);
    }

    /**
     * 获取当前活跃（未完成）的粒子列表
     * 过滤掉已完成或无效的粒子
     * @return 活跃粒子数组
     */
    public Particle[] getActive() {
        Particle[] group = new Particle[this.particles.length];
        int count = 0;
        for (int i = 0; i < this.particles.length; i++) {
            // Finished particles (flag 256) are left out; an empty result tells the manager to
            // drop the group.
            if (this.particles[i] != null && !this.particles[i].flags.testFlag((short) 256)) {
                group[count] = this.particles[i];
                count++;
            }
        }
        Particle[] newParticles = new Particle[count];
        System.arraycopy(group, 0, newParticles, 0, count);

        return newParticles;
    }

    /**
     * 释放粒子组所有资源
     * 销毁所有包含的粒子实例
     */
    public void dispose() {
        for (short i = 0; i < this.particles.length; i++) {
            // Each particle is released, and nulling the array makes any later getActive on this
            // group throw.
            this.particles[i].release();
            this.particles[i] = null;
        }
        this.particles = null;
    }
}
