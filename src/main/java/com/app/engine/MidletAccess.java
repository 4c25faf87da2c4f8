/*
 * Pairs a MIDlet with its lifecycle calls and its DisplayAccess. Subclasses supply all the
 * behaviour, and the midlet field is fixed at construction. Start and destroy can fail with
 * MidletException; pause cannot.
 */
package com.app.engine;

import app.midlet.MidletBase;
import app.midlet.MidletException;

/**
 * The host's handle on one MIDlet: starts, pauses and destroys it, and holds its display access.
 */
public abstract class MidletAccess {
	public final MidletBase midlet;

	protected MidletAccess(MidletBase midlet) {
		this.midlet = midlet;
	}

	public abstract DisplayAccess getDisplayAccess();

	public abstract void setDisplayAccess(DisplayAccess displayAccess);

	/** True once the MIDlet is destroyed. */
	public abstract boolean isDestroyed();

	/** Destroys the MIDlet. */
	public abstract void destroyApp(boolean unconditional) throws MidletException;

	/** Starts the MIDlet. */
	public abstract void startApp() throws MidletException;

	/** Pauses the MIDlet. */
	public abstract void pauseApp();
}
