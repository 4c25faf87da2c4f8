package app.midlet;

import com.app.engine.MidletAccess;
import com.app.engine.Renderer;

class MidletSession extends MidletAccess {
	
	private Renderer callback;
	
	final MidletBase owner;
	
	public MidletSession(MidletBase parent) {
        super(parent);
        owner = parent;
        parent.initialized = false;
    }
	
	@Override
	public Renderer getRenderer() {
        return this.callback;
    }

	@Override
    public void setRenderer(final Renderer renderer) {
        this.callback = renderer;
    }

	@Override
    public boolean isDestroyed() {
        // True once destroyApp has run the MIDlet's destroyApp.
        return midlet.initialized;
    }
    
	// Destroys the MIDlet only once, then drops the renderer
	@Override
    public void destroyApp(boolean unconditional) throws MidletException {
        if (!midlet.initialized) {
            midlet.initialized = true;
            midlet.destroyApp(unconditional);
        }
        if (this.getRenderer() != null) this.setRenderer(null);
    }
    
	@Override
    public void startApp() throws MidletException {
    	// Starts the MIDlet; a MidletException from startApp reaches the caller.
    	midlet.startApp();
    }
    
	@Override
    public void pauseApp() {
        // Pauses the MIDlet through pauseApp.
        midlet.pauseApp();
    }
}
