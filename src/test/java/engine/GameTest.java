/*
 * Runs the full game and walks the title flow by tapping screen coordinates. The logo gives way to
 * the main menu. Help and about change a menu pixel, and a second tap restores it. The options
 * screen toggles music and effects and its back tap returns to the menu, and exit ends the app.
 * Each tap idles 200 ms so the scene can redraw before a pixel is read.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravovex.host.HostTestCase;
import com.dravovex.host.Launcher;
import com.dravovex.host.MidletActivity;

import engine.input.MusicHelper;
import engine.scene.SceneBase;
import engine.scene.SceneManager;
import engine.scene.MainMenuScene;
import engine.scene.LogoScene;

import org.junit.Test;

public class GameTest extends HostTestCase {
    private MidletActivity activity;

    private static SceneBase scene() {
        return SceneManager.getInstance().current();
    }

    private int pixel(int x, int y) {
        return Launcher.screen(activity).getPixel(x, y);
    }

    private void tap(int x, int y) throws Exception {
        Launcher.play(activity, "tap " + x + " " + y);
        Launcher.idle(200);
    }

    @Test
    public void logoThenMainMenuWithHelpAboutOptionsAndExit() throws Exception {
        // With no class name the launcher starts the game itself, as LogoScene being current
        // shows.
        activity = Launcher.start(null);
        assertTrue(scene() instanceof LogoScene);
        // Waits at most 100 × 200 ms, 20 s of simulated time, for the logo to hand over.
        for (int i = 0; i < 100 && !(scene() instanceof MainMenuScene); i++) {
            Launcher.idle(200);
        }
        assertTrue(scene() instanceof MainMenuScene);
        Launcher.idle(200);
        // A menu pixel taken before any panel opens serves as the reference.
        int menu = pixel(170, 89);
        tap(200, 89);
        // Launcher.pixel waits until the predicate holds; here the pixel must change once help
        // opens.
        assertNotEquals("help", menu, Launcher.pixel(activity, 170, 89, p -> p != menu));
        tap(200, 89);
        assertEquals(menu, Launcher.pixel(activity, 170, 89, p -> p == menu));
        tap(200, 115);
        assertNotEquals("about", menu, Launcher.pixel(activity, 170, 89, p -> p != menu));
        tap(200, 115);
        tap(200, 141);
        boolean music = MusicHelper.isMusicEnabled();
        boolean effects = MusicHelper.isSoundEnabled();
        // The toggle's tap x depends on its current state: 247 when on, 208 when off.
        tap(music ? 247 : 208, 101);
        tap(effects ? 247 : 208, 135);
        assertEquals(!music, MusicHelper.isMusicEnabled());
        assertEquals(!effects, MusicHelper.isSoundEnabled());
        tap(200, 224);
        assertEquals(menu, Launcher.pixel(activity, 170, 89, p -> p == menu));
        assertFalse(activity.isFinishing());
        try {
            // The exit item ends the app, which Launcher reports by throwing ExitException.
            tap(200, 193);
            fail("exit ends the app");
        } catch (Launcher.ExitException e) {
            assertTrue(activity.isFinishing());
        }
    }
}
