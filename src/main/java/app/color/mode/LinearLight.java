/*
 * Computes a plus twice b minus 255; for example, a=10 and b=200 give 155.
 */
package app.color.mode;

import app.color.BlendBase;

public class LinearLight extends BlendBase {
    @Override
    public int blendChannel(int a, int b) {
        return (a + (b << 1)) - 255;
    }
}
