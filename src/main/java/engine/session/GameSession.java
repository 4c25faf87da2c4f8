package engine.session;

import app.core.Painter;
import app.core.Point;
import engine.data.LevelAssets;
import engine.input.MusicHelper;

public class GameSession {

    public static final int MAX_STEPS = 100;

    private static GameSession instance;

    Point board;
    private short[] cells = new short[2];
    private boolean initialized = false;

    private GameSession() {
        reset();
    }

    /**
     * Lazily creates the single shared session. The constructor is private, so this is the only
     * way to obtain one.
     */
    public static GameSession getInstance() {
        if (instance == null) {
            instance = new GameSession();
        }
        return instance;
    }

    public boolean submitMove(Painter graphics) {
        // The sound plays only on the first move after each reset.
        if (!initialized) {
            MusicHelper.playEffect(MusicHelper.NHWAN_START);
            initialized = true;
        }
        return LevelAssets.instance().drawAndUpdate(graphics, 8, 7, board, this.cells, false);
    }

    public void reset() {
        this.cells = new short[2];
        board = new Point(200, 120);
        initialized = false;
    }
}
