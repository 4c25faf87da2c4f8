/*
 * Drives the example MIDlet's form, text box and alert screens through scripted taps, drags, keys
 * and menu choices, then checks the values the items keep, the echo strings the screens and canvas
 * record, and what Android shows. Each test calls open once, which starts a new activity through
 * Launcher and selects one of the canvas's commands. Input lines then go through Launcher.play,
 * which lets the main looper run after every line. Coordinates are pixels, since the mdpi
 * configuration makes one dp one pixel.
 */
package com.dravovex.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.ui.Image;
import app.ui.ActionTextItem;
import app.ui.TextBox;
import app.ui.Alert;
import app.ui.ProgressPanel;
import app.ui.TextInputItem;

import example.ExampleMidlet;
import example.FormScreen;
import example.TextScreen;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FormsTest extends HostTestCase {
    /**
     * Set by open; play sends every line to this activity.
     */
    private MidletActivity activity;
    /**
     * Kept so tests can read the echo the canvas records when a screen returns to it.
     */
    private ExampleMidlet midlet;

    /** Starts the example and opens the screen its canvas's command names. */
    @SuppressWarnings("unchecked")
    private <T> T open(String command) throws Exception {
        activity = Launcher.start("example.ExampleMidlet");
        midlet = (ExampleMidlet) AppController.getInstance().getCurrentMidlet().midlet;
        // The options menu is built and the command with this label is selected, which makes the
        // named screen current. The cast is unchecked, so a wrong T fails only where the caller
        // first uses the result.
        play("menu " + command);
        return (T) DeviceLoader.device.getCurrent();
    }

    private void play(String... lines) throws Exception {
        for (String line : lines) {
            Launcher.play(activity, line);
        }
    }

    @Test
    public void formItemsKeepAndReportTheirValues() throws Exception {
        // Taken before the form opens, so its time of day and the date field's differ by less than
        // the one-minute tolerance below.
        Calendar picked = Calendar.getInstance();
        FormScreen form = open("Form");
        // Opening the form shows its ticker text as a toast.
        assertEquals("Ticker: one item of each kind", ShadowToast.getTextOfLatestToast());
        // Taps the name field and erases three characters: the value "Ann", which the Save alert
        // shows, becomes an empty string.
        play("tap 100 43", "key DEL", "key DEL", "key DEL");
        assertEquals("", form.name.getValue());
        // echo holds "changed " plus the label of the item whose value last changed.
        assertEquals("changed Name", form.echo);
        // The second row of each list group: every row shows, and each is taken.
        play("tap 100 137", "wait 200");
        assertEquals("changed One", form.echo);
        play("tap 100 230", "wait 200");
        assertEquals(1, form.one.getSelectedIndex());
        assertTrue(form.many.isChecked(1));
        assertEquals("changed Many", form.echo);
        // The gauge starts at 3 before it is dragged.
        assertEquals(3, form.level.getProgress());
        // The first drag scrolls the form up by 200 pixels so the gauge is on screen. The second
        // moves along it from x 126 to 300, which raises it from 3 to 8.
        play("drag 200 200 200 0", "drag 126 225 300 225");
        assertEquals(8, form.level.getProgress());
        assertEquals("changed Level", form.echo);
        // 30 February is taken as the picker takes it: 1 March, at the time the field was made
        ((DatePicker) form.date.getLayout().getChildAt(1)).updateDate(2024, 1, 30);
        assertEquals("changed Date", form.echo);
        picked.set(2024, Calendar.MARCH, 1);
        // The field's time may differ from picked by up to 60000 ms, one minute, since both carry
        // a time of day.
        assertEquals(picked.getTimeInMillis(), form.date.getDate().getTime(), 60000);
        // Scrolls twice more, taps the pad item so it has focus, and presses left. The pad records
        // the key code it was given after "key ".
        play("drag 200 225 200 25", "drag 40 230 40 30", "tap 100 195", "key DPAD_LEFT");
        assertEquals("key -3", form.pad.echo);
        // getPixel returns ARGB, so the alpha byte must match as well as the colour at the pad's
        // place.
        assertEquals(0xFF0000FF, Launcher.screen(activity).getPixel(20, 195));
    }

    @Test
    public void textBoxTakesNumbersUpToItsLengthAndHidesTheKeyboardWhenLeft() throws Exception {
        TextScreen box = open("TextBox");
        // X is refused because the box takes only numbers; the period and the digit are kept.
        play("key DEL", "key X", "key PERIOD", "key 3");
        assertEquals("2024.3", box.getValue());
        // Four digits fill the box to ten characters, "2024.34567"; the fifth key, 8, is dropped.
        play("key 4", "key 5", "key 6", "key 7", "key 8");
        assertEquals("2024.34567", box.getValue());
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        // The keyboard is shown first, so the check below proves that leaving the box hides it.
        keyboard.showSoftInput(box.getView(), 0);
        play("menu Back");
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // Back returns to the canvas, which records the box's value.
        assertEquals("date \"2024.34567\"", midlet.canvas.echo);
    }

    @Test
    public void timedAlertReturnsToTheScreenBefore() throws Exception {
        FormScreen form = open("Form");
        play("menu Save");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Save shows the form's name in a timed alert.
        assertEquals("Name: Ann", shadowOf(alert).getMessage());
        // At 1900 ms the alert still shows and by 2100 ms it has gone, so its timeout falls
        // between the two.
        Launcher.idle(1900);
        assertTrue(alert.isShowing());
        Launcher.idle(200);
        assertFalse(alert.isShowing());
        // Once the alert is dismissed, the form is current again and its view is the activity's.
        assertSame(form, DeviceLoader.device.getCurrent());
        assertSame(form.getView(), activity.getView());
    }

    @Test
    public void modalAlertWaitsForItsCommand() throws Exception {
        open("Alert");
        // Waits past the 2100 ms after which a timed alert is gone; a modal alert stays until a
        // button is pressed.
        Launcher.idle(2100);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Modal", shadowOf(alert).getTitle());
        // Clicks the dialog button whose text is Back; its command reaches the canvas.
        play("button Back");
        assertFalse(alert.isShowing());
        assertEquals("alert Back", midlet.canvas.echo);
    }

    @Test
    public void commandsInPriorityOrderReachTheirListeners() throws Exception {
        FormScreen form = open("Form");
        RoboMenu menu = new RoboMenu(activity);
        // The menu lists the form's commands in priority order: Save first, then Back.
        activity.onPrepareOptionsMenu(menu);
        assertEquals("Save", menu.getItem(0).getTitle());
        assertEquals("Back", menu.getItem(1).getTitle());
        // Scrolls the form twice and taps the button item, whose item command reports to the form.
        play("drag 200 200 200 0", "drag 200 225 200 25", "tap 40 230");
        assertEquals("item command Press", form.echo);
        play("menu Back");
        assertEquals("name \"Ann\"", midlet.canvas.echo);
    }

    @Test
    public void textFieldsGetTheKeyboardOfTheirKind() throws Exception {
        open("Form");
        // kinds[i] must give keyboards[i]; email and URL share the text class and differ only by
        // variation.
        int[] kinds = {TextInputItem.TYPE_NUMBER, TextInputItem.TYPE_PHONE, TextInputItem.TYPE_EMAIL, TextInputItem.TYPE_URL};
        int[] keyboards = {InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI};
        for (int i = 0; i < kinds.length; i++) {
            // The edit text is the child at index 1 of the item's layout.
            EditText field = (EditText) new TextInputItem("Field", "", 10, kinds[i]).getLayout().getChildAt(1);
            assertEquals(keyboards[i], field.getInputType());
            // A TextBox of the same kind must map to the same input type.
            assertEquals(keyboards[i], new TextBox("Box", "", 10, kinds[i]).getEditText().getInputType());
        }
    }

    @Test
    public void itemsMadeInCodeKeepWhatTheyAreGiven() throws Exception {
        FormScreen form = open("Form");
        // Choices made with no data take data later, and a popup takes and reports its flags.
        Image image = Image.createImage(4, 4);
        // The list already held two rows, so "white" lands at index 3 together with its image.
        form.one.addItem("green", null);
        form.one.addItem("white", image);
        assertSame(image, form.one.getImage(3));
        // replaceItem changes row 1's text and gives it the image.
        form.one.replaceItem(1, "blue", image);
        assertSame(image, form.one.getImage(1));
        boolean[] flags = new boolean[2];
        // The selection set from one array is read back into another of the same length.
        form.popup.setSelectedFrom(new boolean[] {false, true});
        form.popup.readSelection(flags);
        assertArrayEquals(new boolean[] {false, true}, flags);
        // Gauges with no maximum still move; an alert shows only its last indicator.
        ProgressPanel seek = new ProgressPanel("Seek", true, 0, 0);
        ProgressPanel bar = new ProgressPanel("Bar", false, 0, 200);
        seek.setProgress(200);
        assertEquals(200, ((ProgressBar) seek.getLayout().getChildAt(1)).getProgress());
        assertEquals(200, ((ProgressBar) bar.getLayout().getChildAt(1)).getProgress());
        Alert alert = new Alert("Alert");
        alert.setContent(seek);
        // The second setContent replaces the first indicator: the alert's view keeps 3 children,
        // and bar's layout is the last.
        alert.setContent(bar);
        assertEquals(3, ((ViewGroup) alert.getView()).getChildCount());
        assertSame(bar.getLayout(), ((ViewGroup) alert.getView()).getChildAt(2));
        // A phone link with no number, a string item's text, and a command with no listener.
        new ActionTextItem("Call", null, 1);
        assertEquals("Press", form.button.getLabel());
        // With no dispatcher, Save reaches no listener and the form stays current.
        form.setDispatcher(null);
        play("menu Save");
        assertSame(form, DeviceLoader.device.getCurrent());
    }
}
