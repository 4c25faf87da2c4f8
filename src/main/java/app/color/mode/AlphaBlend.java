/*
 * Weighted average of channels: alpha weights the first color and one minus alpha weights the
 * second.
 */
package app.color.mode;

import app.color.BlendBase;

public class AlphaBlend extends BlendBase {
    public static final float DEFAULT_ALPHA = 0.1f;
    public float alpha;

    public AlphaBlend() {
        this(DEFAULT_ALPHA);
    }

    public AlphaBlend(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public int blendChannel(int a, int b) {
        // With the default 0.1, a=255 and b=0 give 25.5, which truncates to 25.
        return (int) (alpha * a + (1 - alpha) * b);
    }
}
