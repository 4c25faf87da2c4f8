/*
 * Starts the app from a manifest written for each test and checks how the host chooses what to
 * run. One MIDlet starts at once, several give a picker, and none gives a toast. A recreated
 * activity keeps the running MIDlet.
 */
package com.dravovex.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import app.midlet.MidletBase;
import example.ExampleMidlet;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends HostTestCase {
    private static MidletBase current() {
        return AppController.getInstance().getCurrentMidlet().midlet;
    }

    @Test
    public void oneMidletStartsAtOnce() throws Exception {
        // A single entry starts without a picker, and the manifest's other lines become
        // properties.
        startWith("MIDlet-1: Example, /e.png, example.ExampleMidlet\nMIDlet-Vendor: Acme\n");
        assertTrue(current() instanceof ExampleMidlet);
        assertTrue(((ExampleMidlet) current()).events.startsWith("startApp"));
        assertEquals("Acme", current().getProperty("MIDlet-Vendor"));
    }

    @Test
    public void severalMidletsGiveThePicker() throws Exception {
        // The first entry's class does not exist, yet both entries are listed; picking item 1
        // starts the second.
        startWith("MIDlet-1: First, , example.Missing\nMIDlet-2: Second, /i.png, example.ExampleMidlet\n");
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Start", shadowOf(picker).getTitle());
        assertEquals("Second", picker.getListView().getAdapter().getItem(1));
        shadowOf(picker).clickOnItem(1);
        assertTrue(current() instanceof ExampleMidlet);
    }

    @Test
    public void noMidletGivesTheMessage() throws Exception {
        // An entry with no commas yields no MIDlet, so nothing runs and a toast says so.
        startWith("MIDlet-Name: nothing\nMIDlet-1: no commas here\n");
        assertEquals("No avaliable MIDLET", ShadowToast.getTextOfLatestToast());
        assertNull(AppController.getInstance().getCurrentMidlet());
    }

    @Test
    public void manifestLinesSplitAtTheFirstColonAndLaterNamesReplaceClasses() throws Exception {
        // The property value keeps the colons after the first one. The second entry has the same
        // name as the first, leaving only one MIDlet, which starts at once.
        startWith("MIDlet-1: Game, /g.png, example.Missing\nMIDlet-Info-URL: http://x:80/a\n"
                + "MIDlet-2: Game, , example.ExampleMidlet\n");
        assertTrue(current() instanceof ExampleMidlet);
        assertEquals("http://x:80/a", current().getProperty("MIDlet-Info-URL"));
        // MIDlet entries are not returned as properties.
        assertNull(current().getProperty("MIDlet-1"));
    }

    @Test
    public void aRecreatedActivityBecomesTheHostAndKeepsTheMidlet() {
        Launcher.start("example.ExampleMidlet");
        MidletBase midlet = current();
        // recreate destroys the activity and builds a new one; the host must point at the new one
        // and keep the MIDlet.
        Launcher.controller.recreate();
        assertEquals(Launcher.controller.get(), MidletActivity.activity);
        assertEquals(midlet, current());
    }
}
