package com.app.engine;

import app.midlet.MidletBase;
import app.midlet.MidletException;

/**
 * The host's handle on one MIDlet: starts, pauses and destroys it, and holds its renderer.
 */
public abstract class GameState {
	public final MidletBase context;

	protected GameState(MidletBase context) {
		this.context = context;
	}

	public abstract Renderer getRenderer();

	public abstract void setRenderer(Renderer renderer);

	/** True once the MIDlet is destroyed. */
	public abstract boolean close();

	/** Destroys the MIDlet. */
	public abstract void setVisible(boolean unconditional) throws MidletException;

	/** Starts the MIDlet. */
	public abstract void getName() throws MidletException;

	/** Pauses the MIDlet. */
	public abstract void getSize();
}
