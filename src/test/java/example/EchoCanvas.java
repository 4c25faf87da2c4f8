/*
 * The example's home screen. It paints fixed shapes, a lazily made image and the latest echo text,
 * and turns every key, repeat and pointer event into an echo line that is stored, printed and
 * repainted. Every command goes to ExampleMidlet.open by its label, and each show and hide appends
 * a word to the MIDlet's events string.
 */
package example;

import app.ui.Image;
import app.ui.Canvas;
import app.ui.Graphics;
import app.ui.Command;

/**
 * A Canvas that draws shapes, an image and text, and echoes the keys and taps it gets.
 */
public class EchoCanvas extends Canvas {
    final ExampleMidlet midlet;
    /**
     * Public so tests can read the latest echo; holds "ready" until the first event.
     */
    public String echo = "ready";
    private Image image;

    EchoCanvas(ExampleMidlet midlet) {
        this.midlet = midlet;
        addCommand(new Command("Clear", 1, 1));
        addCommand(new Command("Records", 1, 2));
        addCommand(new Command("Sound", 1, 3));
        addCommand(new Command("Net", 1, 4));
        addCommand(new Command("Form", 1, 5));
        addCommand(new Command("TextBox", 1, 6));
        addCommand(new Command("Alert", 1, 7));
        addCommand(new Command("Draw", 1, 8));
        setDispatcher((command, page) -> midlet.open(command.getLabel()));
    }

    @Override
    protected void paint(Graphics g) {
        // Made on the first paint and kept; the green square is drawn once into the image's own
        // Graphics.
        if (image == null) {
            image = Image.createImage(40, 40);
            image.getGraphics().setColor(0x00FF00);
            image.getGraphics().fillRect(10, 10, 20, 20);
        }
        g.setColor(0x0000FF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFF0000);
        g.fillRect(10, 10, 60, 40);
        g.setColor(0xFFFF00);
        g.drawLine(0, 0, getWidth() - 1, getHeight() - 1);
        // An arc from 0 through 360 degrees fills a full 40 by 40 circle.
        g.fillArc(100, 10, 40, 40, 0, 360);
        g.drawImage(image, 160, 10, 20);
        g.setColor(0xFFFFFF);
        g.drawString(echo, 10, 100, 20);
    }

    /**
     * Each event overwrites the one before; only the latest text is painted.
     */
    void echo(String what) {
        echo = what;
        System.out.println("  canvas: " + what);
        refresh();
    }

    @Override
    protected void onKeyDown(int keyCode) {
        // Example output: "pressed " plus the key's name, then its code.
        echo("pressed " + getKeyName(keyCode) + " " + keyCode);
    }

    @Override
    protected void onKeyUp(int keyCode) {
        echo("released " + getKeyName(keyCode) + " " + keyCode);
    }

    @Override
    protected void onKeyRepeat(int keyCode) {
        // Repeats carry only the code, without a key name.
        echo("repeated " + keyCode);
    }

    @Override
    protected void onPress(int x, int y) {
        echo("pointer pressed " + x + "," + y);
    }

    @Override
    protected void onDrag(int x, int y) {
        echo("pointer dragged " + x + "," + y);
    }

    @Override
    protected void onRelease(int x, int y) {
        echo("pointer released " + x + "," + y);
    }

    @Override
    protected void onResume() {
        // Shared log with the MIDlet's lifecycle calls, so tests can see the order of start, show
        // and hide.
        midlet.events += "show ";
    }

    @Override
    protected void onSuspend() {
        midlet.events += "hide ";
    }
}
