/*
 * Holds a single constant identifier for the main layout resource.
 */
package com.dravovex;

public final class LayoutRes {
    public static final int LAYOUT_MAIN = 0x7f030000;
}
