/*
 * Adapts a MidletBase to the engine's MidletAccess so that AppController can start, pause and
 * destroy it. It also holds the display access for that MIDlet.
 */
package app.midlet;

import com.app.engine.MidletAccess;
import com.app.engine.DisplayAccess;

class MidletSession extends MidletAccess {
	
	private DisplayAccess displayAccess;
	
	final MidletBase owner;
	
	public MidletSession(MidletBase parent) {
        super(parent);
        owner = parent;
        parent.destroyed = false;
    }
	
	@Override
	public DisplayAccess getDisplayAccess() {
        return this.displayAccess;
    }

	@Override
    public void setDisplayAccess(final DisplayAccess displayAccess) {
        this.displayAccess = displayAccess;
    }

	@Override
    public boolean isDestroyed() {
        // True once destroyApp has run the MIDlet's destroyApp.
        return midlet.destroyed;
    }
    
	// Destroys the MIDlet only once, then drops the display access
	@Override
    public void destroyApp(boolean unconditional) throws MidletException {
        // The flag is set before destroyApp is called, so later calls skip it even if that call
        // throws. A throw also skips the step below, which leaves the display access in place.
        if (!midlet.destroyed) {
            midlet.destroyed = true;
            midlet.destroyApp(unconditional);
        }
        if (this.getDisplayAccess() != null) this.setDisplayAccess(null);
    }
    
	@Override
    public void startApp() throws MidletException {
    	midlet.startApp();
    }
    
	@Override
    public void pauseApp() {
        midlet.pauseApp();
    }
}
