/*
 * Int values 15 to 17, inherited by ActionCodes and LootCodes.
 */
package engine.movement;

/**
 * Animation phase identifiers.
 */
public class Phase {

    public static final int PHASE_15 = 15;
    public static final int PHASE_16 = 16;
    public static final int PHASE_17 = 17;
}
