/*
 * Checks three colour blend modes on fixed inputs, with every channel blended on its own and the
 * alpha cleared in the result.
 */
package app.color;

import static org.junit.Assert.assertEquals;

import app.color.mode.Add;
import app.color.mode.AlphaBlend;
import app.color.mode.Multiply;
import org.junit.Test;

public class BlendTest {
    @Test
    public void blendsEachChannelClampsAndDropsAlpha() {
        assertEquals(0x00402010, new Multiply().blend(0xFF804020, 0x80808080));
        // Add clamps each channel at 0xFF: red 0xF0 + 0x20 gives 0xFF, green 0x80 + 0x40 gives
        // 0xC0, and blue 0x10 + 0x10 gives 0x20.
        int sum = new Add().blend(0xFFF08010, 0xFF204010);
        assertEquals(0x00FFC020, sum);
    }

    @Test
    public void alphaBlendInterpolatesTheChannels() {
        // Half of each input: red 0x80 and 0x00 give 0x40, and blue 0x20 and 0x60 give 0x40.
        assertEquals(0x00404040, new AlphaBlend(0.5f).blend(0xFF804020, 0xFF004060));
    }
}
