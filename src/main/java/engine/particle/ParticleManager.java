/*
 * Keeps one lazily created list of particle groups. Callers add a group by position, by owner or
 * by parent particle. Each collectParticles call gathers the running particles of every group into
 * one array and drops groups with none left. clear disposes all groups.
 */
package engine.particle;

import app.core.Point;
import engine.world.entity.Entity;
import engine.world.entity.Locatable;

import java.util.Vector;

public class ParticleManager {
    private static ParticleManager instance;
    /**
     * Raw Vector holding ParticleGroup elements only; every read casts back.
     */
    private Vector groups = new Vector();

    /**
     * 粒子管理类（单例模式）
     * 管理全局所有粒子组的生成和移除。
     * 支持固定位置、单位绑定、连锁粒子三种创建方式。
     */
    private ParticleManager() {
    }

    /**
     * 获取粒子管理器单例实例
     */
    public static ParticleManager getInstance() {
        if (instance == null)
            instance = new ParticleManager();
        return instance;
    }

    /**
     * 创建新的粒子组（固定位置）
     * @param kind 粒子类型
     * @param position 粒子位置
     * @param mirror 是否镜像
     */
    public void addGroup(short kind, Point position, boolean mirror) {
        this.groups.addElement(new ParticleGroup(kind, position, mirror));
    }

    /**
     * 创建新的粒子组（单位绑定）
     * @param kind 粒子类型
     * @param owner 绑定的宿主单位
     */
    public void addGroup(short kind, Entity owner) {
        this.groups.addElement(new ParticleGroup(kind, owner));
    }

    /**
     * 创建新的粒子组（连锁粒子）
     * @param kind 粒子类型
     * @param source 源粒子
     */
    public void addGroup(short kind, Particle source) {
        this.groups.addElement(new ParticleGroup(kind, source));
    }

    /**
     * 收集所有活跃的粒子
     * 遍历所有粒子组，提取活跃粒子，并移除已无活跃粒子的组
     * @return 当前活跃的粒子数组，若无活跃粒子则返回null
     */
    public Particle[] collectParticles() {
        if (this.groups.size() > 0) {
            byte removeSize = 0;
            // Empty groups are only recorded during the scan and removed afterwards, so the loop
            // indices stay valid while scanning.
            byte[] removeIdx = new byte[this.groups.size()];
            // Room for 512 particles in total; more would make the arraycopy below throw.
            Locatable[] allParticles = new Locatable[512];
            int cnt = 0;

            for (byte i = 0; i < this.groups.size(); i++) {
                Particle[] particles = ((ParticleGroup) this.groups.elementAt(i)).getActive();
                if (particles.length <= 0)
                    removeIdx[removeSize++] = i;
                else {
                    System.arraycopy(particles, 0, allParticles, cnt, particles.length);
                    cnt += particles.length;
                }
            }

            for (int i = 0; i < removeSize; i++)
                this.groups.removeElementAt(removeIdx[i] - i);

            if (cnt > 0) {
                Particle[] newParticles = new Particle[cnt];
                System.arraycopy(allParticles, 0, newParticles, 0, cnt);
                return newParticles;
            } else
                return null;
        } else
            return null;
    }

    /**
     * 清空所有粒子组
     * 释放所有粒子资源并清空粒子组列表
     */
    public void clear() {
        if (this.groups.size() > 0) {
            for (byte i = 0; i < this.groups.size(); i++)
                ((ParticleGroup) this.groups.elementAt(i)).dispose();
            this.groups.removeAllElements();
        }
    }
}
