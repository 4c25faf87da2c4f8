/*
 * A custom form item that reports 200 by 40 as both its measured and its minimum size and paints
 * its last echo text centred on blue. A key press or a tap stores new text, prints it and calls
 * invalidate, so the item is painted again with that text.
 */
package example;

import app.ui.BaseView;
import app.ui.Graphics;

/**
 * A custom item: paints a box with the last key or tap it got.
 */
public class PadItem extends BaseView {
    public String echo = "pad";

    PadItem() {
        super("Pad");
    }

    @Override
    protected void paint(Graphics g, int width, int height) {
        g.setColor(0x0000FF);
        g.fillRect(0, 0, width, height);
        g.setColor(0xFFFFFF);
        // Centred on the width and height passed in, which may differ from the 200 by 40 the item
        // reports.
        g.drawString(echo, width / 2, height / 2, 1 | 2);
    }

    void echo(String what) {
        echo = what;
        System.out.println("  pad: " + what);
        invalidate();
    }

    @Override
    protected void onKeyDown(int keyCode) {
        // Only key down and press are echoed; other events leave the text as it is.
        echo("key " + keyCode);
    }

    @Override
    protected void onPress(int x, int y) {
        echo("tap " + x + "," + y);
    }

    @Override
    protected int measureWidth(int spec) {
        return 200;
    }

    @Override
    protected int measureHeight(int spec) {
        return 40;
    }

    @Override
    protected int getMinWidth() {
        return 200;
    }

    @Override
    protected int getMinHeight() {
        return 40;
    }
}
