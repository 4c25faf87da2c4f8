/*
 * An alert with a 20 by 20 solid green image and a Back command. Its dispatcher only echoes "alert
 * " plus the command label on the canvas and changes no page.
 */
package example;

import app.ui.Image;
import app.ui.Alert;
import app.ui.ItemAction;
import app.ui.Command;

import java.util.Arrays;

/**
 * An alert with an image that stays until its "Back" command is chosen.
 */
public class ModalAlert extends Alert {
    ModalAlert(ExampleMidlet midlet) {
        super("Modal", "Stays until Back", green(), ItemAction.SELECT);
        setTimeout(-2);
        addCommand(new Command("Back", 2, 1));
        setDispatcher((command, page) -> midlet.canvas.echo("alert " + command.getLabel()));
    }

    private static Image green() {
        // 400 pixels fill the 20 by 20 image exactly.
        int[] rgb = new int[400];
        Arrays.fill(rgb, 0x00FF00);
        return Image.createRGBImage(rgb, 20, 20, false);
    }
}
