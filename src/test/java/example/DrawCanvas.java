/*
 * Paints one frame of many Graphics calls in fixed cells on black: rectangles, round rectangles,
 * arcs, raw RGB, a triangle, a line, a transformed region, a transformed image copy and a clipped
 * fill. Key state text goes at the bottom. Showing the canvas, pressing a key and releasing one
 * all call refresh, so the key text stays current. The image is built once from an RGB array. The
 * Back command's dispatcher puts the MIDlet's echo canvas back on the display.
 */
package example;

import app.ui.Image;
import app.ui.Font;
import app.ui.Graphics;
import app.ui.Command;
import midp.api.ui.game.GameCanvas;

/**
 * A GameCanvas that draws each primitive, an image turned by a transform and a crop of it, and
 * the game keys held down; "Back" returns to the canvas.
 */
public class DrawCanvas extends GameCanvas {
    /**
     * 20 by 10 pixels with no alpha, built from halves(); both the region draw and the image copy
     * in paint crop it whole.
     */
    private final Image image = Image.createRGBImage(halves(), 20, 10, false);

    DrawCanvas(ExampleMidlet midlet) {
        addCommand(new Command("Back", 2, 1));
        setDispatcher((command, page) -> midlet.display.setPage(midlet.canvas));
    }

    /** Left half red, right half green. */
    private static int[] halves() {
        int[] rgb = new int[200];
        for (int i = 0; i < rgb.length; i++) {
            // The 200 entries are 10 rows of 20. Example: index 25 is column 5, so red; index 35
            // is column 15, so green.
            rgb[i] = i % 20 < 10 ? 0xFF0000 : 0x00FF00;
        }
        return rgb;
    }

    @Override
    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFF0000);
        g.fillRect(10, 10, 30, 30);
        g.drawRect(10, 50, 30, 30);
        g.setColor(0x00FF00);
        g.fillRoundRect(50, 10, 30, 30, 10, 10);
        g.drawRoundRect(50, 50, 30, 30, 10, 10);
        g.setColor(0x0000FF);
        g.fillArc(90, 10, 40, 40, 0, 90);
        g.drawArc(90, 50, 40, 40, 0, 90);
        g.setColor(0xFFFFFF);
        g.drawRGB(new int[] {0x0000FF, 0x0000FF, 0x0000FF, 0x0000FF}, 0, 2, 140, 50, 2, 2, false);
        g.fillTriangle(140, 10, 170, 10, 140, 40);
        g.drawLine(180, 10, 210, 40);
        g.drawRegion(image, 0, 0, 20, 10, 5, 220, 10, 20);
        g.drawImage(Image.createImage(image, 0, 0, 20, 10, 2), 240, 10, 20);
        // The 60 by 60 fill from -10,-10 is cut to a 20 by 20 square at 270,10. The translate and
        // the clip are both undone afterwards, or the key text would be shifted and clipped.
        g.translate(270, 10);
        g.setClip(0, 0, 20, 20);
        g.fillRect(-10, -10, 60, 60);
        g.translate(-270, -10);
        g.setClip(0, 0, getWidth(), getHeight());
        g.setFont(Font.obtain(0, 1, 16));
        // getKeyStates is read only while painting, which is why both key handlers repaint.
        g.drawString("keys " + getKeyStates(), getWidth() / 2, getHeight() - 1, 1 | 32);
    }

    @Override
    protected void onResume() {
        refresh();
    }

    @Override
    protected void onKeyDown(int keyCode) {
        refresh();
    }

    @Override
    protected void onKeyUp(int keyCode) {
        refresh();
    }
}
