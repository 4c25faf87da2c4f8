/*
 * Holds the fixed Chinese display labels for the nine equipment stats, indexed by stat number 0 to
 * 8.
 */
package engine.save;

/**
 * Display names of the equipment stats 0-8, in the order of the hero's stat values: max HP, max
 * SP, the four raw stats (2 feeds attack, 3 skill damage, 4 crit and hit, 5 evade), attack, skill
 * damage and defence.
 */
public final class StatLabels {

    public static final String[] names = {
        "生命", "能量", "力量", "智力", "敏捷", "身法", "攻击", "技能攻击", "防御"
    };

    private StatLabels() {
    }
}
