/*
 * Multiplies when a is below 128, otherwise screens; both branches divide by 128.
 */
package app.color.mode;

import app.color.BlendBase;

public class Overlay extends BlendBase {
    @Override
    public int blendChannel(int a, int b) {
        return a < 128 ? a * b / 128
                : 255 - (255 - a) * (255 - b) / 128;
    }
}
