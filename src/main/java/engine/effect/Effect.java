/*
 * Base for one screen effect updated each frame. Subclasses must supply update, drawForeground,
 * revert and reset, while the other hooks default to no drawing and to accepting everything.
 */
package engine.effect;

import app.core.Painter;
import engine.world.entity.Entity;

public abstract class Effect {

	public abstract void update();

	public void drawBackground(Painter graphics) {
	}

	public boolean canHandle(Entity entity) {
		return true;
	}

	public abstract void drawForeground(Painter graphics);

	public boolean isFinished() {
		return true;
	}

	public boolean acceptsInput(Entity entity) {
		return true;
	}

	public abstract void revert();

	public abstract void reset();
}
