/*
 * Holds ACTION_CODE constants 17 through 43 with no gaps, each a short equal to the number in its
 * name, and extends Phase, so Phase's three int values can also be read through this class.
 */
package engine.ai;

import engine.movement.Phase;

// Action code constants.
public class ActionCodes extends Phase {

    /**
     * The 40 to 43 block is declared ahead of 17 to 39, and declaration order has no effect on any
     * value.
     */
    public static final short ACTION_CODE_40 = 40;
    public static final short ACTION_CODE_41 = 41;
    public static final short ACTION_CODE_42 = 42;
    public static final short ACTION_CODE_43 = 43;
    /**
     * These are compile-time constants, so code that reads them keeps its copy of the old number
     * until that code is rebuilt after a value changes.
     */
    public static final short ACTION_CODE_17 = 17;
    public static final short ACTION_CODE_18 = 18;
    public static final short ACTION_CODE_19 = 19;
    public static final short ACTION_CODE_20 = 20;
    public static final short ACTION_CODE_21 = 21;
    public static final short ACTION_CODE_22 = 22;
    public static final short ACTION_CODE_23 = 23;
    public static final short ACTION_CODE_24 = 24;
    public static final short ACTION_CODE_25 = 25;
    public static final short ACTION_CODE_26 = 26;
    public static final short ACTION_CODE_27 = 27;
    public static final short ACTION_CODE_28 = 28;
    public static final short ACTION_CODE_29 = 29;
    public static final short ACTION_CODE_30 = 30;
    public static final short ACTION_CODE_31 = 31;
    public static final short ACTION_CODE_32 = 32;
    public static final short ACTION_CODE_33 = 33;
    public static final short ACTION_CODE_34 = 34;
    public static final short ACTION_CODE_35 = 35;
    public static final short ACTION_CODE_36 = 36;
    public static final short ACTION_CODE_37 = 37;
    public static final short ACTION_CODE_38 = 38;
    public static final short ACTION_CODE_39 = 39;
}
