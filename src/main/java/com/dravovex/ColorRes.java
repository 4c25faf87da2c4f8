/*
 * Holds a single constant identifier for the primary color resource.
 */
package com.dravovex;

public final class ColorRes {
    public static final int COLOR_PRIMARY = 0x7f060000;
}
