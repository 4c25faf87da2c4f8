package engine.ai;

import engine.movement.Phase;

// Loot code constants.
public class LootCodes extends Phase {

    /**
     * Same value as the inherited PHASE_17.
     */
    public static final short LOOT_CODE_17 = 17;
}
