package com.dravovex.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.color.text.TextPainter;
import app.core.DataStreamReader;
import app.sprite.Sprite;
import app.ui.Image;
import app.ui.Graphics;
import midp.api.ui.game.GameCanvas;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class DrawingTest extends HostTestCase {
    private static final int RED = 0xFFFF0000;
    private static final int GREEN = 0xFF00FF00;
    private static final int BLUE = 0xFF0000FF;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    private MidletActivity activity;

    private GameCanvas draw() throws Exception {
        activity = Launcher.start("example.ExampleMidlet");
        Launcher.play(activity, "menu Draw");
        return (GameCanvas) DeviceLoader.device.getCurrent();
    }

    private static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    @Test
    public void drawingGivesTheExpectedPixels() throws Exception {
        draw();
        Bitmap screen = Launcher.screen(activity);
        assertEquals(RED, screen.getPixel(20, 20));
        // a pie from 0 to 90 degrees counter-clockwise: the upper right quarter
        assertEquals(BLUE, screen.getPixel(113, 27));
        assertEquals(BLACK, screen.getPixel(113, 33));
        assertEquals(BLUE, screen.getPixel(141, 51));
        // the fill after drawRGB keeps the current colour
        assertEquals(WHITE, screen.getPixel(145, 15));
        // the region turned by 90 degrees, the crop mirrored
        assertEquals(RED, screen.getPixel(224, 14));
        assertEquals(GREEN, screen.getPixel(224, 24));
        assertEquals(GREEN, screen.getPixel(244, 14));
        assertEquals(RED, screen.getPixel(254, 14));
        // clipped to 20 x 20 after translating
        assertEquals(WHITE, screen.getPixel(275, 15));
        assertEquals(BLACK, screen.getPixel(295, 15));
    }

    @Test
    public void gameCanvasKeepsItsKeyStates() throws Exception {
        GameCanvas canvas = draw();
        Launcher.play(activity, "press DPAD_UP");
        Launcher.play(activity, "press DPAD_LEFT");
        assertEquals(2 | 4, canvas.getKeyStates());
        Launcher.play(activity, "release DPAD_UP");
        assertEquals(4, canvas.getKeyStates());
    }

    @Test
    public void cropsAndRegionsTurnByEachTransform() {
        Launcher.start("example.ExampleMidlet");
        int[] src = {0xFF000001, 0xFF000002, 0xFF000003, 0xFF000004, 0xFF000005, 0xFF000006};
        Image image = Image.createRGBImage(src, 2, 3, false);
        // the source pixels (x, y) in the order each transform puts them, row by row
        int[][] expected = {{1, 2, 3, 4, 5, 6}, {5, 6, 3, 4, 1, 2}, {2, 1, 4, 3, 6, 5}, {6, 5, 4, 3, 2, 1},
                {1, 3, 5, 2, 4, 6}, {5, 3, 1, 6, 4, 2}, {2, 4, 6, 1, 3, 5}, {6, 4, 2, 5, 3, 1}};
        for (int t = 0; t < 8; t++) {
            int[] want = new int[6];
            for (int i = 0; i < 6; i++) {
                want[i] = 0xFF000000 | expected[t][i];
            }
            assertArrayEquals("crop " + t, want, pixels(Image.createImage(image, 0, 0, 2, 3, t)));
            Image drawn = Image.createImage(t < 4 ? 2 : 3, t < 4 ? 3 : 2);
            drawn.getGraphics().drawRegion(image, 0, 0, 2, 3, t, 0, 0, 20);
            assertArrayEquals("region " + t, want, pixels(drawn));
        }
    }

    @Test
    public void setClipWidensTheClipOnAndroid9AndLater() {
        Launcher.start("example.ExampleMidlet");
        int old = ReflectionHelpers.getStaticField(Canvas.class, "sCompatibilityVersion");
        ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion", ClassParameter.from(int.class, 34));
        try {
            Image image = Image.createImage(3, 1);
            Graphics g = image.getGraphics();
            g.setClip(0, 0, 1, 1);
            g.setClip(0, 0, 3, 1);
            g.translate(1, 0);
            g.setClip(0, 0, 1, 1);
            g.setColor(0xFF0000);
            g.fillRect(-1, 0, 3, 1);
            assertArrayEquals(new int[] {WHITE, RED, WHITE}, pixels(image));
            assertEquals(0, g.getClipX());
        } finally {
            ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion", ClassParameter.from(int.class, old));
        }
    }

    @Test
    public void drawRGBOfOneColourDrawsItAsPixelsWouldAndKeepsTheFillColour() {
        Launcher.start("example.ExampleMidlet");
        Image image = Image.createImage(3, 1);
        Graphics g = image.getGraphics();
        g.setColor(0x00FF00);
        int[] clear = {0x000000FF, 0x000000FF};
        g.drawRGB(clear, 0, 1, 0, 0, 1, 1, false);
        g.drawRGB(clear, 0, 1, 1, 0, 1, 1, true);
        g.fillRect(2, 0, 1, 1);
        assertArrayEquals(new int[] {BLUE, WHITE, GREEN}, pixels(image));
    }

    @Test
    public void copyAreaCopiesFromTranslatedCoordinatesAgainAndAgain() {
        Launcher.start("example.ExampleMidlet");
        Image image = Image.createImage(3, 1);
        Graphics g = image.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 1, 1);
        g.copyArea(0, 0, 1, 1, 1, 0, 20);
        g.setColor(0x00FF00);
        g.fillRect(0, 0, 1, 1);
        g.translate(1, 0);
        g.copyArea(0, 0, 1, 1, 1, 0, 20);
        assertArrayEquals(new int[] {GREEN, RED, RED}, pixels(image));
    }

    @Test
    public void gradientAndOutlinedTextDrawTheGlyphsOfPlainTextAndSkipMissingCharacters() {
        Launcher.start("example.ExampleMidlet");
        // 游 is among the font's last glyphs, and \u0001 is not in it
        String text = "A游\u0001";
        Image plain = Image.createImage(24, 12), gradient = Image.createImage(24, 12), outlined = Image.createImage(24, 12);
        TextPainter.drawSolidText(plain.getGraphics(), text, 0, 0, 20, 0);
        TextPainter.drawGradientText(gradient.getGraphics(), text, 0, 0, 20);
        TextPainter.drawText(outlined.getGraphics(), text, 0, 0, 20, 0, 0xFF0000);
        int[] glyph = pixels(plain), shaded = pixels(gradient), framed = pixels(outlined);
        for (int i = 0; i < glyph.length; i++) {
            int row = i / 24;
            // one colour a row, from 0xBBFF00 at the top to 0x00FFBB at the bottom
            assertEquals("gradient " + i, glyph[i] == BLACK ? 0xFFBBFF00 - row * 0x110000 + row * 0x11 : WHITE, shaded[i]);
            assertEquals("outlined " + i, glyph[i] == BLACK, framed[i] == BLACK);
        }
    }

    @Test
    public void byteArraysAreReadWholeAndTheFontLoadsWithoutFailing() throws Exception {
        Launcher.start("example.ExampleMidlet");
        DataStreamReader in = new DataStreamReader("/res/fontLib.bin");
        in.skip(5000);
        // 123 bytes are left
        assertThrows(EOFException.class, () -> in.readBytes(new byte[124]));
        in.close();
        ReflectionHelpers.setStaticField(TextPainter.class, "charCodes", null);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            TextPainter.loadFontData();
        } finally {
            System.setOut(out);
        }
        assertEquals("", printed.toString());
    }

    @Test
    public void spriteKeepsItsClipFrameAndScreenPointInStep() {
        Launcher.start("example.ExampleMidlet");
        Image image = Image.createImage(32, 16);
        Sprite sprite = new Sprite(image, 16, 16);
        sprite.setImage(image, 8, 8);
        // the collision box is the new 8 x 8 frame
        assertFalse(sprite.collidesWith(Image.createImage(1, 1), 12, 0, false));
        sprite.setFrameOrder(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0});
        sprite.setFrameIndex(8);
        sprite.setFrameOrder(null);
        assertEquals(0, sprite.getFrameIndex());
        sprite.setOffset(2, 3);
        sprite.setTransform(Sprite.TRANSFORM_DIAG_B);
        sprite.setScreenPosition(100, 50);
        assertEquals(100, sprite.getScreenX());
        assertEquals(50, sprite.getScreenY());
        // a new frame size keeps the reference pixel in place
        sprite.setImage(image, 16, 16);
        assertEquals(100, sprite.getScreenX());
        assertEquals(50, sprite.getScreenY());
    }
}
