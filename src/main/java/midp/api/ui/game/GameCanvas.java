/*
 * Adds a stored key-state mask to the canvas and sets the game-canvas type in the constructor.
 */
package midp.api.ui.game;

import app.ui.Canvas;

/**
 * A canvas for games: the device keeps its mask of pressed game keys.
 */
public abstract class GameCanvas extends Canvas {
	private int keyStates;

	protected GameCanvas() {
		setType(TYPE_GAME_CANVAS);
	}

	/**
	 * Replaces the whole mask at once; getKeyStates returns exactly the last value stored.
	 */
	public void setKeyState(int keyStates) {
		this.keyStates = keyStates;
	}

	public int getKeyStates() {
		return keyStates;
	}
}
