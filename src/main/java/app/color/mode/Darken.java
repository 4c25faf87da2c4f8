/*
 * Keeps the smaller, darker value of each channel pair.
 */
package app.color.mode;

import app.color.BlendBase;

public class Darken extends BlendBase {
    @Override
    public int blendChannel(int a, int b) {
        return Math.min(a, b);
    }
}
