/*
 * Builds a form with one element of each kind, added in a fixed order, and a ticker model. Item
 * changes are echoed through onItemChanged, and the button item has its own command listener. Page
 * commands share one dispatcher that tells them apart by label. "Save" shows an alert holding the
 * name field's value. Every other command returns to the canvas and echoes that value there. echo
 * only stores and prints; it does not repaint.
 */
package example;

import app.ui.Image;
import app.ui.ImageItem;
import app.ui.ActionTextItem;
import app.ui.ChoiceItem;
import app.ui.DateTimePanel;
import app.ui.Element;
import app.ui.ElementList;
import app.ui.Alert;
import app.ui.ItemAction;
import app.ui.Command;
import app.ui.NonNullTextHolder;
import app.ui.ProgressPanel;
import app.ui.SelectionListener;
import app.ui.SelectionModel;
import app.ui.TextInputItem;

/**
 * A Form with one item of each kind and a ticker. Item changes and commands are echoed; "Save"
 * shows a timed alert over the form, "Back" returns to the canvas with the text field's value.
 */
public class FormScreen extends ElementList implements SelectionListener {
    /**
     * Starts as "Ann"; both the Save alert and the Back echo read its current value.
     */
    public final TextInputItem name = new TextInputItem("Name", "Ann", 10, TextInputItem.TYPE_TEXT);
    public final ChoiceItem one = new ChoiceItem("One", SelectionModel.MODE_SINGLE, new String[] {"red", "blue"}, null);
    public final ChoiceItem many = new ChoiceItem("Many", SelectionModel.MODE_MULTIPLE, new String[] {"a", "b"}, null);
    public final ChoiceItem popup = new ChoiceItem("Popup", SelectionModel.MODE_SPINNER, new String[] {"x", "y"}, null);
    public final ProgressPanel level = new ProgressPanel("Level", true, 10, 3);
    public final ProgressPanel busy = new ProgressPanel("Busy", false, 10, 5);
    public final ActionTextItem button = new ActionTextItem("Item", "Press", 2);
    public final PadItem pad = new PadItem();
    public final DateTimePanel date = new DateTimePanel("Date", DateTimePanel.MODE_DATE);
    public String echo = "";

    FormScreen(ExampleMidlet midlet) {
        super("Form");
        Image image = Image.createImage(16, 16);
        image.getGraphics().setColor(0xFF0000);
        image.getGraphics().fillRect(4, 4, 8, 8);
        // The array order is the order of addElement calls and so of the elements on the form; the
        // image item has no field and exists only here.
        Element[] items = {name, one, many, popup, level, busy, button, new ImageItem("Image", image, 0, "red"), pad, date};
        for (Element item : items) {
            addElement(item);
        }
        button.setDefaultCommand(new Command("Press", 8, 1));
        // Presses on this item reach this listener, not the form's dispatcher.
        button.setActionListener((command, item) -> echo("item command " + command.getLabel()));
        setListener(this);
        setModel(new NonNullTextHolder("Ticker: one item of each kind"));
        addCommand(new Command("Back", 2, 2));
        addCommand(new Command("Save", 4, 1));
        setDispatcher((command, page) -> {
            // Only the exact label "Save" takes this branch; Back and any other page command go to
            // the canvas.
            if (command.getLabel().equals("Save")) {
                Alert alert = new Alert("Saved", "Name: " + name.getValue(), null, ItemAction.CLOSE);
                alert.setTimeout(1000);
                midlet.display.setPage(alert);
            } else {
                midlet.display.setPage(midlet.canvas);
                // Runs after setPage, so the echo lands on the page now shown.
                midlet.canvas.echo("name \"" + name.getValue() + "\"");
            }
        });
    }

    @Override
    public void onItemChanged(Element item) {
        // Echoes only the title, e.g. "changed Name" after the text field changes.
        echo("changed " + item.getTitle());
    }

    void echo(String what) {
        echo = what;
        System.out.println("  form: " + what);
    }
}
