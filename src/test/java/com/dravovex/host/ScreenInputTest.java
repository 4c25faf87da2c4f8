/*
 * Drives the example MIDlet's screen through Launcher scripts and Android callbacks, then checks
 * what arrives. Key and touch events show up in the canvas echo, and key presses also set the
 * device's key-state bitmask. Painted pixels, runnables posted through the Navigator, the exit
 * confirmation dialog, the options menu and the pause and resume lifecycle are checked too. Each
 * test starts a fresh MIDlet and keeps its activity for later input.
 */
package com.dravovex.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.view.MenuItem;

import app.ui.Navigator;
import example.ExampleMidlet;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreenInputTest extends HostTestCase {
    private MidletActivity activity;

    private ExampleMidlet example() {
        activity = Launcher.start("example.ExampleMidlet");
        return (ExampleMidlet) AppController.getInstance().getCurrentMidlet().midlet;
    }

    @Test
    public void keysAndTapsReachTheCanvas() throws Exception {
        ExampleMidlet midlet = example();
        Launcher.play(activity, "press DPAD_UP");
        // DPAD_UP reaches the canvas as game action UP with key code -1.
        assertEquals("pressed UP -1", midlet.canvas.echo);
        Launcher.play(activity, "release DPAD_UP");
        assertEquals("released UP -1", midlet.canvas.echo);
        Launcher.play(activity, "tap 50 60");
        assertEquals("pointer released 50,60", midlet.canvas.echo);
        // BACK reaches the canvas as key code -7 with an empty action name instead of opening a
        // dialog, as the null latest dialog confirms.
        Launcher.play(activity, "press BACK");
        assertEquals("pressed  -7", midlet.canvas.echo);
        Launcher.play(activity, "release BACK");
        assertEquals("released  -7", midlet.canvas.echo);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Launcher.play(activity, "press 5");
        // Pressing 5 sets bit 5 of the device's key states: 1 << 5 = 32.
        assertEquals(1 << 5, DeviceLoader.device.getKeyStates());
    }

    @Test
    public void paintReachesTheScreen() {
        example();
        Bitmap screen = Launcher.screen(activity);
        // The three points fall in the red, green and blue areas the example paints; each colour
        // is ARGB with full alpha.
        assertEquals(0xFFFF0000, screen.getPixel(20, 20));
        assertEquals(0xFF00FF00, screen.getPixel(180, 30));
        assertEquals(0xFF0000FF, screen.getPixel(300, 60));
    }

    @Test
    public void postedRunnablesRunInOrder() {
        example();
        StringBuilder order = new StringBuilder();
        Navigator display = ((ExampleMidlet) AppController.getInstance().getCurrentMidlet().midlet).display;
        display.post(() -> order.append('a'));
        display.post(() -> order.append('b'));
        // Both posts wait on the main looper until idle runs them; "ab" shows they run first in,
        // first out.
        Launcher.idle(0);
        assertEquals("ab", order.toString());
    }

    @Test
    public void exitMenuAsksBeforeExit() throws Exception {
        ExampleMidlet midlet = example();
        Launcher.play(activity, "menu 退出");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Declining closes the dialog and leaves the app running, so the menu can be opened again.
        Launcher.play(activity, "button 不");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Launcher.play(activity, "menu 退出");
        try {
            // Confirming destroys the MIDlet and finishes the activity; Launcher reports the end
            // by throwing ExitException, so fail marks an app that went on.
            Launcher.play(activity, "button 是的");
            fail("the app should end");
        } catch (Launcher.ExitException e) {
            assertTrue(midlet.events.endsWith("destroyApp "));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void optionsMenuHoldsTheScreensCommandsAboutAndExit() throws Exception {
        ExampleMidlet midlet = example();
        RoboMenu menu = new RoboMenu(activity);
        // The menu lists the current screen's commands first, then About, with the exit item last.
        activity.onPrepareOptionsMenu(menu);
        int n = menu.size();
        assertEquals("Clear", menu.getItem(0).getTitle());
        assertEquals("About", menu.getItem(n - 2).getTitle());
        assertEquals("退出", menu.getItem(n - 1).getTitle());
        // Selecting the first item fires the Clear command at the canvas.
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals("Clear", midlet.canvas.echo);
    }

    @Test
    public void pauseAndResumeReachTheMidletAndItsScreen() {
        ExampleMidlet midlet = example();
        Launcher.controller.pause().resume();
        // Start calls startApp and then shows the screen; pause calls pauseApp and then hides it;
        // resume repeats the start pair.
        assertEquals("startApp show pauseApp hide startApp show ", midlet.events);
    }
}
