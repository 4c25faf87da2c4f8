/*
 * The first startApp builds the engine and sets it as the page; later calls resume all sounds
 * instead. Every start starts a new loop thread, and pause or destroy stops the loop and pauses
 * all sounds.
 */
package engine;

import app.midlet.MidletBase;
import app.ui.Navigator;
import engine.sound.SoundManager;

/**
 * The game's MIDlet: shows the game's canvas and runs its loop while the MIDlet is started; its
 * sounds pause with it.
 */
public class GameMidlet extends MidletBase {
	private GameEngine engine;

	@Override
	protected void startApp() {
		if (engine == null) {
			engine = new GameEngine();
			Navigator.attach(this).setPage(engine);
		} else {
			SoundManager.getInstance().resumeAll();
		}
		engine.start();
	}

	@Override
	protected void pauseApp() {
		engine.stop();
		SoundManager.getInstance().pauseAll();
	}

	@Override
	protected void destroyApp(boolean unconditional) {
		engine.stop();
		SoundManager.getInstance().pauseAll();
	}
}
