/*
 * Four short heading codes, 0 to 3, inherited by PoseCodes and StateCodes.
 */
package engine.movement;

/**
 * Heading constants.
 */
public class Heading {

    public static final short HEADING_DOWN = 0;
    public static final short HEADING_LEFT = 1;
    public static final short HEADING_RIGHT = 2;
    public static final short HEADING_UP = 3;
}
