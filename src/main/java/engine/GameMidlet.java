package engine;

import app.midlet.MidletBase;
import app.ui.Navigator;

/**
 * The game's MIDlet: shows the game's canvas and runs its loop while the MIDlet is started.
 */
public class GameMidlet extends MidletBase {
	private GameEngine engine;

	@Override
	protected void startApp() {
		if (engine == null) {
			engine = new GameEngine();
			Navigator.attach(this).setPage(engine);
		}
		engine.start();
	}

	@Override
	protected void pauseApp() {
		engine.stop();
	}

	@Override
	protected void destroyApp(boolean unconditional) {
		engine.stop();
	}
}
