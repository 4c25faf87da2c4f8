/*
 * Sum minus 255; for example, 100 and 100 give -55, which is clamped to 0.
 */
package app.color.mode;

import app.color.BlendBase;

public class LinearBurn extends BlendBase {
    @Override
    public int blendChannel(int a, int b) {
        return (a + b) - 255;
    }
}
