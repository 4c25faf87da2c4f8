/*
 * Holds the particle table read from a stream: for each kind, a list of variants, each a row of 14
 * shorts indexed by the ATTR_ constants. load must run before any getter, and every getter throws
 * IllegalArgumentException while nothing is loaded or when an index is too large. Rows are handed
 * out directly, not copied.
 */
package engine.particle;

import app.core.DataStreamReader;

import java.io.IOException;

public class ParticleData {
    public static final int ATTR_KIND = 0x00;
    public static final int ATTR_ANIMATION_SET = 0x01;
    public static final int ATTR_SEQUENCE = 0x02;
    public static final int ATTR_EXTRA = 0x03;
    public static final int ATTR_ANGLE = 0x04;
    public static final int ATTR_SPEED = 0x05;
    public static final int ATTR_END_SEQUENCE = 0x06;
    public static final int ATTR_ACCEL_X = 0x07;
    public static final int ATTR_ACCEL_Y = 0x08;
    public static final int ATTR_OFFX = 0x09;
    public static final int ATTR_OFFY = 0x0A;
    public static final int ATTR_FLAGS = 0x0B;
    public static final int ATTR_DELAY = 0x0C;
    public static final int ATTR_LAST = 0x0D;
    /**
     * Row length read by load for every variant, one more than ATTR_LAST.
     */
    public static final byte ATTR_COUNT = 0x0E;
    private static short[][][] table;

    /**
     * 粒子数据类
     * 存储和管理所有粒子的属性表，每个粒子类型-变体组合对应一组 14 个参数。
     * 提供静态方法加载、查询和访问粒子属性数据。
     */
    public ParticleData() {
    }

    /**
     * 获取指定粒子类型、变体、属性的值
     * @param kind 粒子类型
     * @param variant 粒子变体
     * @param attr 属性索引
     * @return 属性值
     */
    public static short getAttr(int kind, int variant, int attr) {
        if (table == null)
            throw new IllegalArgumentException("粒子数据未加载");
        // Only upper bounds are checked; a negative index throws ArrayIndexOutOfBoundsException
        // instead.
        if (kind >= table.length || variant >= table[kind].length || attr >= table[kind][variant].length)
            throw new IllegalArgumentException("粒子属性索引越界!");

        return table[kind][variant][attr];
    }

    /**
     * 加载粒子数据表
     * @param loader 数据流读取器
     * @throws IOException IO异常
     */
    public static void load(DataStreamReader loader) throws IOException {
        // Stream layout: kind count, then for each kind a variant count followed by 14 shorts per
        // variant; e.g. one kind with two variants reads 1 + 1 + 28 = 30 shorts.
        short kindCount = loader.readShort();
        // The new table replaces the old one before reading, so an IOException midway leaves later
        // kinds as null entries.
        table = new short[kindCount][][];
        for (int i = 0; i < kindCount; i++) {
            short variantCount = loader.readShort();
            table[i] = new short[variantCount][];
            for (int j = 0; j < variantCount; j++) {
                table[i][j] = new short[ParticleData.ATTR_COUNT];
                for (int k = 0; k < ParticleData.ATTR_COUNT; k++) {
                    table[i][j][k] = loader.readShort();
                }
            }
        }
    }

    /**
     * 获取指定粒子类型和变体的完整属性行
     * @param kind 粒子类型
     * @param variant 粒子变体
     * @return 属性数组 [ATTR_COUNT]
     */
    public static short[] getRow(int kind, int variant) {
        if (table == null)
            throw new IllegalArgumentException("粒子数据未加载");
        if (kind >= table.length || variant >= table[kind].length)
            throw new IllegalArgumentException("粒子属性索引越界!");

        // Returns the stored row itself, so a change by a caller is seen by every particle using
        // it.
        return table[kind][variant];
    }

    /**
     * 获取指定粒子类型的所有变体
     * @param kind 粒子类型
     * @return 该类型下所有变体的属性数组
     */
    public static short[][] getVariants(int kind) {
        if (table == null)
            throw new IllegalArgumentException("粒子数据未加载");
        if (kind >= table.length)
            throw new IllegalArgumentException("粒子属性索引越界!");

        return table[kind];
    }
}
