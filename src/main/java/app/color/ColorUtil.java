/*
 * Static helpers that read 8-bit channels from a packed ARGB int and pack clamped red, green and
 * blue into one int.
 */
package app.color;

public class ColorUtil {
    public static int alphaOf(int argb) {
        // Masking after the signed shift drops sign bits copied in from a negative int.
        return ((argb >> 24) & 0xFF);
    }

    /**
     * Clamps each channel to 0 to 255, and the alpha byte stays zero; for example (300, -5, 10)
     * gives 0xFF000A.
     */
    public static int packArgb(int red, int green, int blue) {
        if (red > 255) {
            red = 255;
        }
        if (red < 0) {
            red = 0;
        }

        if (green > 255) {
            green = 255;
        }
        if (green < 0) {
            green = 0;
        }

        if (blue > 255) {
            blue = 255;
        }
        if (blue < 0) {
            blue = 0;
        }
        return (red << 16) | (green << 8) | blue;
    }

    public static int redOf(int argb) {
        return ((argb >> 16) & 0xFF);
    }

    public static int greenOf(int argb) {
        return ((argb >> 8) & 0xFF);
    }

    public static int blueOf(int argb) {
        return (argb & 0xFF);
    }
}
