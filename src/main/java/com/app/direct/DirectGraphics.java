/*
 * Adds alpha-aware drawing to a Graphics it wraps. Polygons are filled one scanline at a time
 * through fillRect, and 16-bit pixels are widened to ARGB and drawn with drawRGB.
 */
package com.app.direct;

import java.util.Arrays;

import app.ui.Graphics;

/**
 * ARGB drawing on top of a Graphics: translucent polygons and 4444 pixel blocks.
 */
public final class DirectGraphics {

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Fills the polygon of n points (even-odd rule) in an ARGB color; alpha 0 draws nothing. A row
     * is filled where its pixel centers lie inside, so the corners (0,0) (4,0) (4,2) (0,2) fill
     * 4x2 pixels, like fillRect(0, 0, 4, 2). The Graphics color is set back to the previous RGB
     * afterwards.
     */
    public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
        // Rows run from the lowest y to one short of the highest; with n = 0, top stays above
        // bottom and nothing is drawn.
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            top = Math.min(top, ys[yOffset + i]);
            bottom = Math.max(bottom, ys[yOffset + i]);
        }
        int lastColor = g.getColor();
        g.setAlphaColor(argb);
        int[] crossings = new int[n];
        for (int y = top; y < bottom; y++) {
            // Each edge that spans the row's center line y + 0.5 crosses it once.
            int count = 0;
            for (int i = 0, j = n - 1; i < n; j = i++) {
                int y1 = ys[yOffset + j];
                int y2 = ys[yOffset + i];
                // Vertices are integers, so comparing them with y is the same as comparing them
                // with y + 0.5; a horizontal edge never passes, so y2 - y1 below is never zero.
                if ((y1 <= y) != (y2 <= y)) {
                    int x1 = xs[xOffset + j];
                    int x2 = xs[xOffset + i];
                    crossings[count++] = x1 + (int) Math.round((y + 0.5 - y1) * (x2 - x1) / (y2 - y1));
                }
            }
            // Sorted crossings pair up as entry and exit. For the rectangle in the method comment,
            // row 0 gets crossings 0 and 4, filled as fillRect(0, 0, 4, 1).
            Arrays.sort(crossings, 0, count);
            for (int k = 0; k + 1 < count; k += 2) {
                g.fillRect(crossings[k], y, crossings[k + 1] - crossings[k], 1);
            }
        }
        g.setColor(lastColor);
    }

    /**
     * Draws w x h pixels read from pixels at offset, scanlength per row. Only format 4444 (16-bit
     * A, R, G, B nibbles) and manipulation 0 are supported. With transparency, alpha 0 pixels are
     * left out and other alphas blend; without it every pixel is opaque.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
            int x, int y, int w, int h, int manipulation, int format) {
        int opaque = transparency ? 0 : 0xFF000000;
        int[] argb = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                // The short is sign-extended, but every mask below keeps only its low 16 bits.
                int p = pixels[offset + row * scanlength + col];
                // Each nibble n becomes the byte n * 0x11, so 0xF84C gives 0xFF8844CC.
                int c = (p & 0xF000) << 12 | (p & 0xF00) << 8 | (p & 0xF0) << 4 | (p & 0xF);
                // Without transparency the OR forces the top alpha byte to 0xFF; with it, the
                // expanded alpha stays.
                argb[row * w + col] = c * 0x11 | opaque;
            }
        }
        g.drawRGB(argb, 0, w, x, y, w, h, transparency);
    }
}
