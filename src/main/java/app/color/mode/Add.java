/*
 * Sums channel pairs, and any sum above 255 is clamped to 255 by packArgb.
 */
package app.color.mode;

import app.color.BlendBase;

public class Add extends BlendBase {
    @Override
    public int blendChannel(int a, int b) {
        return (a + b);
    }
}
