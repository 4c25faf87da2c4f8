/*
 * Builds a date entry screen whose dispatcher routes commands by label: "Modal" asks the midlet to
 * open the alert, and any other label switches the display back to the canvas and echoes the
 * entered text in quotes.
 */
package example;

import app.ui.TextBox;
import app.ui.Command;
import app.ui.TextInputItem;

/**
 * A TextBox for a date (numbers only); "Back" returns to the canvas with its text, "Modal" shows
 * the modal alert.
 */
public class TextScreen extends TextBox {
    TextScreen(ExampleMidlet midlet) {
        super("Date", "2024.1", 10, TextInputItem.TYPE_DATE);
        addCommand(new Command("Back", 2, 1));
        addCommand(new Command("Modal", 1, 2));
        setDispatcher((command, page) -> {
            if (command.getLabel().equals("Modal")) {
                midlet.open("Alert");
            } else {
                midlet.display.setPage(midlet.canvas);
                midlet.canvas.echo("date \"" + getValue() + "\"");
            }
        });
    }
}
