/*
 * Keeps the larger, lighter value of each channel pair.
 */
package app.color.mode;

import app.color.BlendBase;

public class Lighten extends BlendBase {
    @Override
    public int blendChannel(int a, int b) {
        return Math.max(a, b);
    }
}
