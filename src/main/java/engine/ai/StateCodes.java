/*
 * Holds STATE_CODE short constants 3 through 26, each equal to its name's number, and extends
 * Heading for its four heading values.
 */
package engine.ai;

import engine.movement.Heading;

// State code constants.
public class StateCodes extends Heading {

    /**
     * Monster's dispatchAction switches on stats[3] with these same numbers written as literals,
     * where 25 runs markAggro and 26 runs walkIn.
     */
    public static final short STATE_CODE_25 = 25;
    public static final short STATE_CODE_26 = 26;
    public static final short STATE_CODE_3 = 3;
    public static final short STATE_CODE_4 = 4;
    public static final short STATE_CODE_5 = 5;
    public static final short STATE_CODE_6 = 6;
    public static final short STATE_CODE_7 = 7;
    public static final short STATE_CODE_8 = 8;
    public static final short STATE_CODE_9 = 9;
    public static final short STATE_CODE_10 = 10;
    public static final short STATE_CODE_11 = 11;
    public static final short STATE_CODE_12 = 12;
    public static final short STATE_CODE_13 = 13;
    public static final short STATE_CODE_14 = 14;
    public static final short STATE_CODE_15 = 15;
    public static final short STATE_CODE_16 = 16;
    public static final short STATE_CODE_17 = 17;
    public static final short STATE_CODE_18 = 18;
    public static final short STATE_CODE_19 = 19;
    public static final short STATE_CODE_20 = 20;
    public static final short STATE_CODE_21 = 21;
    public static final short STATE_CODE_22 = 22;
    public static final short STATE_CODE_23 = 23;
    /**
     * Monster's dispatchAction has no case for 24, so that value does nothing there.
     */
    public static final short STATE_CODE_24 = 24;
}
