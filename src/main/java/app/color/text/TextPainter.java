/*
 * Draws text in a bitmap font into a 16-bit 4444 pixel buffer and hands that buffer to the
 * graphics wrapper. The static initializer loads the font once from a resource: a square glyph
 * cell size, an ascending table of character codes and packed one-bit glyph bitmaps. The public
 * draw methods pick a render mode, and drawWithMode turns the anchor point into a top-left corner.
 * The chosen drawing method then sizes pixelBuffer from measureWidth, paints every glyph the font
 * holds at its advance, and passes the buffer to drawShortBuffer. All state is static and
 * pixelBuffer is replaced by every draw, so draws must not run at the same time.
 */
package app.color.text;

import app.core.DataStreamReader;
import app.ui.Graphics;

import com.app.direct.DirectUtils;

/**
 * Every member is static and the class holds no instance state, so each caller shares one font and
 * one pixel buffer.
 */
public final class TextPainter {
    /**
     * Pixel width and height of a full-width glyph cell, read from the font file. Characters below
     * 127 take half this width.
     */
    public static byte charWidth;

    /**
     * Render mode values read by drawWithMode; drawText picks between PLAIN and OUTLINE from
     * outColor, and drawGradientText passes GRADIENT_FILL.
     */
    protected static final byte PLAIN = 0;
    protected static final byte OUTLINE = 1;
    protected static final byte GRADIENT_FILL = 2;
    public static final byte DEFAULT_SIZE = 12;
    public static final byte DEFAULT_HEIGHT = 12;
    /**
     * Character codes in file order, so a code's position here is also its glyph's index in
     * glyphData; loadFontData treats a non-null array as a loaded font.
     */
    private static short[] charCodes;

    /**
     * All glyph bitmaps back to back, bytesPerGlyph bytes each, in the same order as charCodes.
     */
    private static byte[] glyphData;

    /**
     * Byte stride from one glyph to the next in glyphData, set together with charWidth when the
     * font loads.
     */
    private static int bytesPerGlyph;

    /**
     * Resource path opened by DataStreamReader in loadFontData.
     */
    private static final String FONT_RESOURCE = "/res/fontLib.bin";

    /**
     * Horizontal offset for the anchor. Bit 1 centers, bit 8 right-aligns, and otherwise the left
     * edge is used. Bit 1 wins when both are set.
     */
    private static final int anchorOffsetX(int anchor, int width) {
        // Example: anchor 1 with width 24 gives 12, so the middle of the text lands on the given
        // x.
        if ((anchor & 1) != 0) {
            return width >> 1;
        } else if ((anchor & 8) != 0) {
            // Right alignment moves the start left by the whole width, so the text ends at x.
            return width;
        }
        return 0;
    }

    /**
     * Null or empty text measures 0. With charWidth 12, "Ab" plus one character of 127 or above
     * gives 6 + 6 + 12 = 24.
     */
    public static final int measureWidth(String text) {
        int w = 0;
        if (text != null) {
            // Only the sum is used, so the direction of the walk does not matter.
            for (int i = text.length() - 1; i >= 0; i--) {
                // The split at 127 is the same one the drawing methods use to advance cx, so glyph
                // cells line up with this total.
                if (text.charAt(i) < 127) {
                    w += charWidth >> 1;
                } else {
                    w += charWidth;
                }
            }
        }
        return w;
    }

    /**
     * Shared by every draw call and replaced each time. A zero entry has alpha 0.
     */
    private static short[] pixelBuffer;

    /**
     * Binary search, so charCodes must be ascending in signed short order. Chars above 0x7FFF
     * become negative after the cast. Returns -1 when the character is absent.
     */
    private static int findCharIndex(short c) {
        // min and max close in on the half that can still hold c, and the loop ends once they
        // cross, which gives the -1 result.
        for (int min = 0, max = (charCodes.length - 1), med; min <= max; ) {
            if (charCodes[med = (min + max) >> 1] == c) {
                return med;
            }
            if (charCodes[med] > c) {
                max = med - 1;
            } else if (charCodes[med] < c) {
                min = med + 1;
            }
        }
        return -1;
    }

    /**
     * Keeps the top four bits of A, R, G and B, in that order. Example: 0x00FF8040 becomes
     * 0xFFFF8040 and then 0xFF84.
     */
    protected static short toRgb444(int argb) {
        // a color given without alpha is drawn opaque
        if ((argb & 0xFF000000) == 0) {
            argb |= 0xFF000000;
        }
        // Alpha is taken with >>> so a set top bit is not sign-extended before it is cut to its
        // top nibble, which then lands in bits 12 to 15.
        return (short) ((((argb & 0xFF000000) >>> 24) >> 4) << 12 | (((argb >> 16) & 0xFF) >> 4) << 8
                | (((argb >> 8) & 0xFF) >> 4) << 4 | ((argb & 0xFF) >> 4));
    }

    /**
     * Loads only once, and later calls do nothing while charCodes is set. The file holds a width
     * byte, a short count, that many short char codes, then the glyph bits.
     */
    public static void loadFontData() {
        if (charCodes == null) {
            DataStreamReader reader = new DataStreamReader(FONT_RESOURCE);
            try {
                // charWidth is the cell's width and its height, and measureWidth and every drawing
                // method read it.
                charWidth = reader.readByte();
                short charCount = reader.readShort();

                // Assigned before its entries are filled, so from here on loadFontData treats the
                // font as loaded, even if a later read fails.
                charCodes = new short[charCount];

                for (int i = 0; i < charCount; i++) {
                    charCodes[i] = reader.readShort();
                }

                // Each glyph takes charWidth squared bits, so a 12-pixel font needs 144 / 8 = 18
                // bytes.
                bytesPerGlyph = (charWidth * charWidth) >> 3;
                // One bitmap for each code, so the index that findCharIndex returns also selects
                // the glyph's bytes.
                glyphData = new byte[bytesPerGlyph * charCount];
                reader.readBytes(glyphData);
                reader.close();
            } catch (Exception e) {
                // Errors are only printed and never rethrown, so the static initializer still
                // completes.
                System.out.println("字库初始化失败！");
            }
        }
    }

    /**
     * There is one color per glyph row, so drawGradient needs charWidth of 12 or less.
     */
    protected static final int[] GRADIENT = new int[]{0xbbff00, 0xaaff11, 0x99ff22, 0x88ff33, 0x77ff44, 0x66ff55,
            0x55ff66, 0x44ff77, 0x33ff88, 0x22ff99, 0x11ffaa, 0x00ffbb};

    /** Whether bit n of glyph index is set: row-major, lowest bit first, bytesPerGlyph bytes a glyph. */
    private static boolean isGlyphBit(int index, int n) {
        return (glyphData[n / 8 + index * bytesPerGlyph] & (1 << (n % 8))) != 0;
    }

    /**
     * Glyph bits are read as drawSolid reads them. Each row is walked in groups of 8 columns, the
     * last group holding what is left of charWidth: at width 12, 8 and then 4.
     */
    protected static void drawGradient(Graphics g2d, String text, int x, int y) {
        int charCount = text.length();
        int width = measureWidth(text);
        // Dropping the old reference before allocating lets the previous buffer be collected
        // first.
        pixelBuffer = null;
        // One entry for each pixel of the measured width on each glyph row; entries left 0 stay
        // transparent.
        pixelBuffer = new short[width * charWidth];

        // Each character starts after the previous character's advance, so the first one sits at
        // 0.
        for (int i = 0, cx = 0, pre = -1, index; i < charCount; i++) {
            // pre holds the previous character, or -1 for the first one, and picks how far cx
            // moves before this glyph.
            if (i != 0) {
                pre = text.charAt(i - 1);
            }
            if (pre == -1) {
                cx = 0;
            } else if (pre < 127) {
                cx += charWidth >> 1;
            } else {
                cx += charWidth;
            }
            // A character the font lacks still moves later glyphs along, because each advance is
            // taken from pre at the top of the loop.
            if ((index = findCharIndex((short) text.charAt(i))) == -1) {
                continue;
            }
            // lineByteRealWidth is the number of 8-column groups in a row, rounded up: 2 at width
            // 12.
            for (int lineByteRealWidth = ((charWidth - 1) >> 3) + 1, group, row = 0; row < charWidth; row++) {
                for (group = 0; group < lineByteRealWidth; group++) {
                    // Bit offset of this group's first column in the glyph: row times charWidth,
                    // plus 8 for each earlier group.
                    int xbit = charWidth * row + (group << 3);
                    for (int xb = 0,
                         xBound = 8 - (lineByteRealWidth - 1 == group ? 16 - charWidth : 0); xb < xBound; xb++) {
                        if (isGlyphBit(index, xbit + xb)) {
                            // The color comes from the row, so each row of every glyph shares one
                            // color, and toRgb444 makes it opaque because the table has no alpha.
                            pixelBuffer[row * width + (group << 3) + xb + cx] = toRgb444(GRADIENT[row]);
                        }
                    }
                }
            }
        }
        drawShortBuffer(g2d, pixelBuffer, 0, width, x, y, width, charWidth);
    }

    /**
     * Characters not in the font are skipped. Glyph bits here are row-major, lowest bit first,
     * with bytesPerGlyph bytes per glyph.
     */
    protected static void drawSolid(Graphics g2d, String text, int x, int y,
                                    int color) {
        int charCount = text.length();
        int width = measureWidth(text);
        pixelBuffer = null;
        pixelBuffer = new short[width * charWidth];
        // Converted once for the whole string rather than for each pixel.
        short drawColor = toRgb444(color);
        for (int i = 0, cx = 0, index; i < charCount; i++) {
            char c;
            if ((index = findCharIndex(
                    (short) (c = text.charAt(i)))) == -1) {
                // continue also skips the advance at the end of the loop, so the next glyph is
                // drawn where this one would have been.
                continue;
            }
            // Each row is walked over all charWidth columns directly, without the 8-column groups
            // of drawGradient.
            for (int column, row = 0; row < charWidth; row++) {
                for (column = 0; column < charWidth; column++) {
                    // Example at width 12: row 1, column 3 is bit 15, which is byte 1, mask 0x80.
                    if (isGlyphBit(index, charWidth * row + column)) {
                        // The row stride is the width of the whole string, and cx moves the glyph
                        // into its own cell.
                        pixelBuffer[row * width + column + cx] = drawColor;
                    }
                }
            }
            // The advance comes after drawing: half a cell below 127 and a full cell otherwise, as
            // in measureWidth.
            if (c == -1) {
                cx = 0;
            } else if (c < 127) {
                cx += charWidth >> 1;
            } else {
                cx += charWidth;
            }
        }

        drawShortBuffer(g2d, pixelBuffer, 0, width, x, y, width, charWidth);
    }

    /**
     * Draws each glyph pixel in color and sets its empty neighbours above, below, left and right
     * to outlineColor.
     */
    protected static void drawOutlined(Graphics g2d, String text, int x, int y,
                                       int color, int outlineColor) {
        int charCount = text.length();
        int width = measureWidth(text);
        pixelBuffer = null;
        pixelBuffer = new short[width * charWidth];
        short pixelColor = toRgb444(color);
        short outColor = toRgb444(outlineColor);
        // cx is updated from the previous character at the top of the loop, as in drawGradient, so
        // a character the font lacks still takes space.
        for (int i = 0, cx = 0, index, pre = -1; i < charCount; i++) {
            if (i != 0) {
                pre = text.charAt(i - 1);
            }
            if (pre == -1) {
                cx = 0;
            } else if (pre < 127) {
                cx += charWidth >> 1;
            } else {
                cx += charWidth;
            }
            if ((index = findCharIndex((short) text.charAt(i))) == -1) {
                continue;
            }
            // The same 8-column groups and last-group bound as in drawGradient, so bit is a column
            // within the current group.
            for (int lineByteBound = ((charWidth - 1) >> 3) + 1, group, row = 0; row < charWidth; row++) {
                for (group = 0; group < lineByteBound; group++) {
                    for (int bit = 0,
                         xBound = 8 - (lineByteBound - 1 == group ? 16 - charWidth : 0); bit < xBound; bit++) {
                        if (isGlyphBit(index, charWidth * row + (group << 3) + bit)) {
                            // Index of this pixel in the whole-string buffer, from which the four
                            // neighbours are found by ±1 and ±width.
                            int pos = row * width + (group << 3) + bit + cx;
                            // A glyph pixel always overwrites, so outline left by an earlier pixel
                            // never covers the glyph.
                            pixelBuffer[pos] = pixelColor;

                            // Neighbours get outline only while still zero, so outline never
                            // replaces glyph pixels already drawn.
                            boolean outlineLeft = ((bit > 0 || lineByteBound == 1) && pixelBuffer[pos - 1] == 0);
                            boolean outlineRight = ((lineByteBound == 0 || bit < charWidth - 9)
                                    && pixelBuffer[pos + 1] == 0);
                            // These bounds keep the up and down neighbours inside pixelBuffer on
                            // the top and bottom rows.
                            boolean outlineUp = (pos - width > 0
                                    && pixelBuffer[pos - width] == 0);
                            boolean outlineDown = (pos + width < pixelBuffer.length
                                    && pixelBuffer[pos + width] == 0);

                            if (outlineLeft) {
                                pixelBuffer[pos - 1] = outColor;
                            }
                            if (outlineRight) {
                                pixelBuffer[pos + 1] = outColor;
                            }
                            if (outlineUp) {
                                pixelBuffer[pos - width] = outColor;
                            }
                            if (outlineDown) {
                                pixelBuffer[pos + width] = outColor;
                            }
                        }
                    }

                }
            }
        }
        drawShortBuffer(g2d, pixelBuffer, 0, width, x, y, width, charWidth);
    }

    /**
     * An outColor of -1 means no outline, so opaque white cannot be used as an outline color.
     */
    public static void drawText(Graphics g2d, String text, int x, int y,
                                int anchor, int fgColor, int outColor) {
        drawWithMode(g2d, text, x, y, anchor, fgColor, outColor, outColor == -1 ? PLAIN : OUTLINE);
    }

    /**
     * Moves x and y from the anchor point to the top-left corner. An unknown renderMode draws
     * nothing.
     */
    protected static void drawWithMode(Graphics g2d, String text, int x, int y, int anchor,
                                       int fgColor, int outColor, byte renderMode) {
        // Example: anchor 1 on text 24 wide, at x 100, starts drawing at 88.
        x -= anchorOffsetX(anchor, measureWidth(text));
        // charWidth stands for the text height, because glyph cells are square.
        y -= anchorOffsetY(anchor, charWidth);
        switch (renderMode) {
            case PLAIN -> {
                drawSolid(g2d, text, x, y, fgColor);
            }
            case OUTLINE -> {
                drawOutlined(g2d, text, x, y, fgColor, outColor);
            }
            case GRADIENT_FILL -> {
                drawGradient(g2d, text, x, y);
            }
        }
    }

    /**
     * Passes every argument straight to drawRGB, unchanged.
     */
    protected static void drawIntPixels(Graphics g2d, int[] bits, int offset, int scan, int x,
                                        int y, int w, int h, boolean blending) {
        g2d.drawRGB(bits, offset, scan, x, y, w, h, blending);
    }

    /**
     * Pixels are passed as 16-bit 4444 values, the layout toRgb444 produces.
     */
    protected static void drawShortBuffer(Graphics g2d, short[] bits, int offset, int scan, int x, int y,
                                          int w, int h) {
        DirectUtils.wrap(g2d).drawPixels(bits, true, offset, scan, x, y, w, h, 0,
                4444);
    }

    /**
     * Vertical offset: bits 0x02 and 0x40 shift by half the height, bit 0x20 by all of it. At
     * height 12 that is 6 or 12.
     */
    private static final int anchorOffsetY(int anchor, int height) {
        // 0x02 is tested first, so it wins when 0x20 is also set.
        if ((anchor & 0x02) != 0) {
            return height >> 1;
        } else if ((anchor & 0x20) != 0) {
            return height;
        } else if ((anchor & 0x40) != 0) {
            return height >> 1;
        }
        return 0;
    }

    /**
     * Colors come from GRADIENT, and the -1 color arguments are not read in this mode.
     */
    public static void drawGradientText(Graphics g2d, String text, int x, int y, int anchor) {
        drawWithMode(g2d, text, x, y, anchor, -1, -1, GRADIENT_FILL);
    }

    /**
     * Plain text in a single color, with no outline.
     */
    public static void drawSolidText(Graphics g2d, String text, int x, int y, int anchor, int color) {
        drawWithMode(g2d, text, x, y, anchor, color, -1, PLAIN);
    }

    static {
        // Runs when the class is first used, which is where charWidth is read.
        loadFontData();
    }

}
