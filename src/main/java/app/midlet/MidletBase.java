/*
 * Base class for a MIDlet. Each instance builds a MidletSession when it is constructed, and its
 * public lifecycle and property calls forward to the AppController singleton, which then drives
 * the subclass's abstract startApp, pauseApp and destroyApp through that session.
 */
package app.midlet;

import app.net.NetException;
import com.app.engine.MidletAccess;
import com.dravovex.host.AppController;

public abstract class MidletBase{
	
	/**
	 * The session is created during field setup and sets destroyed to false, so the MIDlet
	 * counts as not yet destroyed.
	 */
	private MidletAccess access = new MidletSession(this);
	
	/**
	 * Package-private so that MidletSession can read and set it; it stops destroyApp from running
	 * twice.
	 */
	boolean destroyed;
	
	protected MidletBase() {
	}

	protected abstract void destroyApp(final boolean unconditional) throws MidletException;

	protected abstract void pauseApp();

	protected abstract void startApp() throws MidletException;
	
	public final String getProperty(final String key) {
		return AppController.getInstance().lookupProperty(access, key);
	}
	
	public final boolean isPermitted(final String operationName) throws NetException {
        return AppController.getInstance().platformRequest(operationName);
    }
	
	/**
	 * Returns -1 for any permission name.
	 */
	public final int checkPermission(final String permissionName) {
        return -1;
    }
	
	/**
	 * Destroys the current MIDlet before releasing the platform, so the MIDlet's destroyApp runs
	 * while the platform still exists.
	 */
	public final void release() {
        AppController.getInstance().destroyApp();
        AppController.getInstance().releasePlatform();
    }
	
	public final void suspend() {
        AppController.getInstance().pauseApp();
    }
	
	public MidletAccess getAccess() {
        return this.access;
    }
	
	public final void resume() {
        AppController.getInstance().resumeApp();
    }
}
