package com.app.direct;

import app.ui.Canvas2;

/**
 * Entry point for the direct drawing calls on a Canvas2.
 */
public final class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics wrap(Canvas2 g) {
        return new DirectGraphics(g);
    }
}
