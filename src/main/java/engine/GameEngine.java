/*
 * Paint, each tick and every input callback lock the engine object. Scene code therefore runs one
 * piece at a time, even though ticks come from the loop thread and input from the UI thread. The
 * constructor reads every data file in turn on the calling thread and sets the logo scene only
 * after the last load returns. start and stop steer the loop through the volatile loop field. Each
 * callback asks SceneManager for the current scene afresh, so a scene switch takes effect at once.
 */
package engine;

import app.core.Painter;
import app.ui.Canvas;
import app.ui.Graphics;
import engine.data.GameData;
import engine.data.LevelAssets;
import engine.data.LevelScene;
import engine.data.MapLoader;
import engine.data.StringPool;
import engine.data.TextTable;
import engine.data.UiLayout;
import engine.input.KeyState;
import engine.input.MusicHelper;
import engine.input.SaveManager;
import engine.quest.QuestManager;
import engine.scene.SceneManager;
import engine.scene.GameScene;
import engine.scene.LogoScene;
import engine.session.DirectionPad;
import engine.session.MessageBanner;

/**
 * The game's canvas and loop: loads the game data, then on its own thread ticks the keys and the
 * current scene frameRate times a second and paints them. Keys and taps go to the key state, the
 * scene and, in gameplay, the direction pad, between ticks: the scenes are not thread-safe.
 */
public class GameEngine extends Canvas implements Runnable {
	/** The level being played; LoadingScene makes it. */
	public static LevelScene level;
	/**
	 * The budget is 1000 / frameRate ms per tick, 41 at 24. A value of 0 makes that division in
	 * run throw ArithmeticException.
	 */
	public static int frameRate = 24;

	private final Painter renderer = new Painter();
	/**
	 * Only the thread held here keeps looping; clearing it ends the loop at its next check.
	 * volatile makes that write visible to the loop thread.
	 */
	private volatile Thread loop;

	public GameEngine() {
		GameData.load("/res/game.dat");
		LevelAssets.instance().load("/res/assets.dat");
		UiLayout.getInstance().loadAll("/res/ui.map", "/res/ui.pack");
		TextTable.getInstance().load("/res/text.dat");
		StringPool.load("/res/strings.dat");
		QuestManager.getInstance().load("/res/quests.dat");
		new MapLoader().load("/res/particles.dat");
		MusicHelper.loadSounds();
		SaveManager.loadLevel();
		SaveManager.loadFee();
		SceneManager.getInstance().setScene(new LogoScene());
	}

	public void start() {
		// A second start without stop replaces loop. The older thread then exits at its next
		// check, because it no longer matches.
		loop = new Thread(this, "GameEngine");
		loop.start();
	}

	public void stop() {
		loop = null;
	}

	@Override
	public void run() {
		while (loop == Thread.currentThread()) {
			long started = System.currentTimeMillis();
			// Keys and taps come on the UI thread and may switch scenes: one at a time with a tick.
			synchronized (this) {
				KeyState.update();
				SceneManager.getInstance().current().tick();
				refresh();
			}
			// A 10 ms tick at 24 ticks a second leaves 41 - 10 = 31 ms to sleep. A tick that
			// overruns the budget still sleeps 1 ms.
			long rest = 1000 / frameRate - (System.currentTimeMillis() - started);
			try {
				Thread.sleep(Math.max(rest, 1));
			} catch (InterruptedException e) {
				// An interrupt ends this thread's loop, whatever loop holds.
				return;
			}
		}
	}

	@Override
	protected synchronized void paint(Graphics graphics) {
		renderer.setGraphics(graphics);
		SceneManager.getInstance().current().paint(renderer);
		// The direction pad is drawn over the scene only during gameplay. The banner always comes
		// last, on top.
		if (SceneManager.getInstance().current() instanceof GameScene) {
			DirectionPad.getInstance().draw(renderer);
		}
		MessageBanner.render(renderer);
	}

	@Override
	protected synchronized void onKeyDown(int keyCode) {
		KeyState.pressKey(keyCode);
		SceneManager.getInstance().current().onKeyPressed(keyCode);
	}

	@Override
	protected synchronized void onKeyUp(int keyCode) {
		KeyState.releaseKey(keyCode);
		SceneManager.getInstance().current().onKeyReleased(keyCode);
	}

	/** Pointer pressed. */
	@Override
	protected synchronized void onPress(int x, int y) {
		DirectionPad.getInstance().onTouch(x, y);
		SceneManager.getInstance().current().pointerPressed(x, y);
	}

	/** Pointer dragged. */
	@Override
	protected synchronized void onDrag(int x, int y) {
		DirectionPad.getInstance().onRelease(x, y);
	}

	/** Pointer released. */
	@Override
	protected synchronized void onRelease(int x, int y) {
		// Every key is released before the pad and the scene hear of the lift.
		KeyState.releaseAll();
		DirectionPad.getInstance().onTouchEnd(x, y);
		SceneManager.getInstance().current().onPointerReleased(x, y);
	}
}
