/*
 * Blends two packed colors: blend splits red, green and blue, passes each pair to blendChannel,
 * then repacks them.
 */
package app.color;

public abstract class BlendBase implements Blender {
    @Override
    public final int blend(int c1, int c2) {
        return ColorUtil.packArgb(
                blendChannel(ColorUtil.redOf(c1), ColorUtil.redOf(c2)),
                blendChannel(ColorUtil.greenOf(c1), ColorUtil.greenOf(c2)),
                blendChannel(ColorUtil.blueOf(c1), ColorUtil.blueOf(c2)));
    }

    /**
     * Results may fall outside 0 to 255, because packArgb clamps them.
     */
    public abstract int blendChannel(int a, int b);
}
