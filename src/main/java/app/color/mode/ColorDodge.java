/*
 * Dodges a by b, and b=255 returns a, avoiding division by zero.
 */
package app.color.mode;

import app.color.BlendBase;

public class ColorDodge extends BlendBase {
    @Override
    public int blendChannel(int a, int b) {
        return b != 255 ? a + (a * b) / (255 - b) : a;
    }
}
