/*
 * Int constants 0, 50 and 100 for zero, half and full thresholds.
 */
package engine.movement;

/**
 * Percentage thresholds.
 */
public class Threshold {

    public static final int THRESHOLD_ZERO = 0;
    public static final int THRESHOLD_HALF = 50;
    public static final int THRESHOLD_FULL = 100;
}
