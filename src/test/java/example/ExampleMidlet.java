/*
 * Lifecycle calls append their names to events, a string tests read back. startApp attaches the
 * Navigator and shows the echo canvas only on its first call, so a later start keeps the current
 * page. open maps a canvas command label to a screen. Each new screen gets this MIDlet so it can
 * get back to the canvas.
 */
package example;

import app.connector.RecordStoreException;
import app.midlet.MidletBase;
import app.ui.Navigator;

/**
 * The example MIDlet: shows the runtime's parts that the game does not use, one screen each.
 * Started with the launcher: -Dmidlet=example.ExampleMidlet.
 */
public class ExampleMidlet extends MidletBase {
    /**
     * Built with the MIDlet, before startApp; every screen that returns puts this same instance
     * back.
     */
    public final EchoCanvas canvas = new EchoCanvas(this);
    public Navigator display;
    public String events = "";

    @Override
    protected void startApp() {
        events += "startApp ";
        // Guards against attaching a second time and resetting the page when startApp runs again.
        if (display == null) {
            display = Navigator.attach(this);
            display.setPage(canvas);
        }
    }

    /** Opens the screen a command of the canvas names; each screen has its own command. */
    void open(String command) {
        switch (command) {
        case "Records":
            try {
                // Runs inline on the canvas; a store error is echoed as text instead of escaping
                // the dispatcher.
                canvas.echo(RecordDemo.run());
            } catch (RecordStoreException e) {
                canvas.echo(e.toString());
            }
            break;
        case "Sound":
            display.setPage(new SoundCanvas());
            break;
        case "Net":
            display.setPage(new NetScreen(this));
            break;
        case "Form":
            display.setPage(new FormScreen(this));
            break;
        case "TextBox":
            display.setPage(new TextScreen(this));
            break;
        case "Alert":
            display.setPage(new ModalAlert(this));
            break;
        case "Draw":
            display.setPage(new DrawCanvas(this));
            break;
        default:
            // "Clear" and any other unmatched label are echoed as they are; Clear opens no screen.
            canvas.echo(command);
        }
    }

    @Override
    protected void pauseApp() {
        events += "pauseApp ";
    }

    @Override
    protected void destroyApp(boolean unconditional) {
        events += "destroyApp ";
    }
}
