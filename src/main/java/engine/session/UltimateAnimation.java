/*
 * Keeps one shared animation whose frame state, screen point and started flag persist between play
 * calls, so each call continues where the last one stopped. play returns whatever drawAndUpdate
 * reports for the frame it draws. To run the animation again, reset must be called first: it
 * clears the frame state, puts the point back at (200, 120) and clears started.
 */
package engine.session;

import app.core.Painter;
import app.core.Point;
import engine.data.LevelAssets;
import engine.input.MusicHelper;

/**
 * Plays the hero's ultimate animation at the centre of the screen, its sound on the first frame.
 */
public class UltimateAnimation {

    public static final int MAX_STEPS = 100;

    private static UltimateAnimation instance;

    Point position;
    /**
     * Two shorts of frame state, passed to drawAndUpdate on every play.
     */
    private short[] animState = new short[2];
    private boolean started = false;

    private UltimateAnimation() {
        reset();
    }

    /**
     * Lazily creates the single shared instance. The constructor is private, so this is the only
     * way to obtain one.
     */
    public static UltimateAnimation getInstance() {
        if (instance == null) {
            instance = new UltimateAnimation();
        }
        return instance;
    }

    public boolean play(Painter graphics) {
        // The sound plays only on the first frame after each reset.
        if (!started) {
            MusicHelper.playEffect(MusicHelper.NHWAN_START);
            started = true;
        }
        return LevelAssets.instance().drawAndUpdate(graphics, 8, 7, position, this.animState, false);
    }

    public void reset() {
        this.animState = new short[2];
        position = new Point(200, 120);
        started = false;
    }
}
