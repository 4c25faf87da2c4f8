package app.midlet;

import com.app.engine.GameState;
import com.app.engine.Renderer;

class MidletSession extends GameState {
	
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
    public boolean close() {
        // True once setVisible has run destroyApp; nothing is closed here.
        return context.initialized;
    }
    
	// Destroys the MIDlet only once, then drops the renderer
	@Override
    public void setVisible(boolean unconditional) throws MidletException {
        if (!context.initialized) {
            context.initialized = true;
            context.destroyApp(unconditional);
        }
        if (this.getRenderer() != null) this.setRenderer(null);
    }
    
	@Override
    public void getName() throws MidletException {
    	// Starts the MIDlet; a MidletException from startApp reaches the caller.
    	context.startApp();
    }
    
	@Override
    public void getSize() {
        // Pauses the MIDlet through pauseApp.
        context.pauseApp();
    }
}
