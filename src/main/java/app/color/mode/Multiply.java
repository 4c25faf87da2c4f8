/*
 * Product scaled back to 0 to 255; for example, 128 and 128 give 64.
 */
package app.color.mode;

import app.color.BlendBase;

public class Multiply extends BlendBase {
    @Override
    public int blendChannel(int a, int b) {
        return a * b / 255;
    }
}
