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
        addLayer(new Command("Back", 2, 1));
        addLayer(new Command("Modal", 1, 2));
        setDispatcher((layer, page) -> {
            if (layer.getLabel().equals("Modal")) {
                midlet.open("Alert");
            } else {
                midlet.display.setPage(midlet.canvas);
                midlet.canvas.echo("date \"" + updateSize() + "\"");
            }
        });
    }
}
