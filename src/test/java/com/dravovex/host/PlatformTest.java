/*
 * Checks how the host runs a MIDlet's platform side under Robolectric. Platform requests either
 * become started Android intents or throw a NetException. A plug-in feature loaded from a MIDlet's
 * constructor receives lifecycle calls and dispatched messages in a fixed order. The application
 * binds its service at start and releases that same connection on terminate. Each test starts the
 * app through Launcher and reads results back from Robolectric shadows.
 */
package com.dravovex.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;

import app.midlet.MidletBase;
import app.net.NetException;
import com.letang.framework.plugin.feature.Probe;
import example.ExampleMidlet;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PlatformTest extends HostTestCase {
    @Test
    public void platformRequestsOpenAWebAddressOrDialAndRefuseTheRest() throws Exception {
        MidletActivity activity = Launcher.start("example.ExampleMidlet");
        MidletBase midlet = AppController.getInstance().getCurrentMidlet().midlet;
        // isPermitted returns true when the request is handed to Android; a web address becomes an
        // ACTION_VIEW intent, which the activity's shadow returns in start order.
        assertTrue(midlet.isPermitted("http://127.0.0.1:8000/"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1:8000/", web.getDataString());
        // A tel: request gives ACTION_DIAL rather than VIEW.
        assertTrue(midlet.isPermitted("tel:5550100"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        try {
            // Any other scheme throws a NetException whose message is the refused request itself,
            // so fail is reached only if the mailto request is accepted.
            midlet.isPermitted("mailto:a@127.0.0.1");
            fail("refused");
        } catch (NetException e) {
            assertEquals("mailto:a@127.0.0.1", e.getMessage());
        }
    }

    /** A MIDlet that loads the test feature when it is created. */
    public static class FeatureMidlet extends ExampleMidlet {
        /**
         * Static so the test can reach the instance the launcher creates from the class name in
         * the manifest line; it stays set after the test, which is why the finally block
         * unregisters it.
         */
        static Probe probe;

        public FeatureMidlet() {
            probe = (Probe) FeatureRegistry.loadFeature("Probe");
        }
    }

    @Test
    public void aFeatureLoadedByItsMidletGetsTheLifecycleAndTheDispatchedEvents() throws Exception {
        try {
            // The manifest line names this nested class by its binary name with $, so the launcher
            // builds FeatureMidlet and its constructor loads the Probe.
            MidletActivity activity = startWith("MIDlet-1: Feature, , com.dravovex.host.PlatformTest$FeatureMidlet\n");
            Launcher.controller.pause().resume();
            activity.onActivityResult(1, Activity.RESULT_OK, new Intent("done"));
            Launcher.play(activity, "menu 退出");
            Launcher.play(activity, "button 是的");
            fail("the app should end");
        } catch (Launcher.ExitException e) {
            // The string fixes the whole order in which messages and lifecycle calls reached the
            // probe during the launch, the pause and resume, the activity result, the exit menu
            // and its confirmation, ending with stop and no trailing space.
            assertEquals("10 15 11 attach resume 3 2 12 pause 11 13 resume 4 14 stop", FeatureMidlet.probe.events);
        } finally {
            // The registry outlives the test, so the probe is removed even when an assertion
            // fails.
            FeatureRegistry.removeFeature(FeatureMidlet.probe);
        }
    }

    @Test
    public void applicationBindsTheServiceAtStartAndUnbindsAtTheEnd() {
        LibApplication app = (LibApplication) RuntimeEnvironment.getApplication();
        // Running pending main-looper work lets the bind deliver the service before it is checked.
        Launcher.idle(0);
        assertNotNull(app.service);
        ServiceConnection bound = shadowOf(app).getBoundServiceConnections().get(0);
        app.onTerminate();
        // Terminating must unbind exactly the one connection that was bound.
        assertEquals(List.of(bound), shadowOf(app).getUnboundServiceConnections());
    }
}
