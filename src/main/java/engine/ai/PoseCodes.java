/*
 * Holds POSE_CODE short constants 3 through 29 without gaps, each equal to its name's number, and
 * extends Heading, so HEADING_UP and POSE_CODE_3 both read 3 through this class.
 */
package engine.ai;

import engine.movement.Heading;

// Pose code constants.
public class PoseCodes extends Heading {


    /**
     * Codes 25 to 29 are declared first, and the run from 3 to 24 follows below.
     */
    public static final short POSE_CODE_25 = 25;


    public static final short POSE_CODE_26 = 26;

    public static final short POSE_CODE_27 = 27;

    public static final short POSE_CODE_28 = 28;

    public static final short POSE_CODE_29 = 29;

    /**
     * No pose code is below 3, so only the inherited heading value 3 shares a number with a pose
     * code.
     */
    public static final short POSE_CODE_3 = 3;
    public static final short POSE_CODE_4 = 4;
    public static final short POSE_CODE_5 = 5;
    public static final short POSE_CODE_6 = 6;
    public static final short POSE_CODE_7 = 7;
    public static final short POSE_CODE_8 = 8;
    public static final short POSE_CODE_9 = 9;
    public static final short POSE_CODE_10 = 10;
    public static final short POSE_CODE_11 = 11;
    public static final short POSE_CODE_12 = 12;
    public static final short POSE_CODE_13 = 13;
    public static final short POSE_CODE_14 = 14;
    public static final short POSE_CODE_15 = 15;
    public static final short POSE_CODE_16 = 16;
    public static final short POSE_CODE_17 = 17;
    public static final short POSE_CODE_18 = 18;
    public static final short POSE_CODE_19 = 19;
    public static final short POSE_CODE_20 = 20;
    public static final short POSE_CODE_21 = 21;
    public static final short POSE_CODE_22 = 22;
    public static final short POSE_CODE_23 = 23;
    public static final short POSE_CODE_24 = 24;
}
