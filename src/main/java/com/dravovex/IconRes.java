/*
 * Holds a single constant identifier for the main icon resource.
 */
package com.dravovex;

public final class IconRes {
    public static final int ICON_MAIN = 0x7f020000;
}
