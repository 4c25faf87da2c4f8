/*
 * Inverts both values, multiplies, and inverts back; for example, 128 and 128 give 192.
 */
package app.color.mode;

import app.color.BlendBase;

public class Screen extends BlendBase {
    @Override
    public int blendChannel(int a, int b) {
        return 255 - (255 - a) * (255 - b) / 255;
    }
}
