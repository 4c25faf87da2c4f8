/*
 * The only way outside the package to get a DirectGraphics; each call makes a new wrapper.
 */
package com.app.direct;

import app.ui.Graphics;

/**
 * Entry point for the direct drawing calls on a Graphics.
 */
public final class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics wrap(Graphics g) {
        return new DirectGraphics(g);
    }
}
