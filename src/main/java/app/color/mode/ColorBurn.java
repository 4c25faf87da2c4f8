/*
 * Burns a by b, and b=0 returns a, avoiding division by zero.
 */
package app.color.mode;

import app.color.BlendBase;

public class ColorBurn extends BlendBase {
    @Override
    public int blendChannel(int a, int b) {
        return b != 0 ? a - ((255 - b) * (255 - a) / b) : a;
    }
}
