package engine.effect;

import app.core.FontRenderer;
import engine.world.entity.Entity;

/**
 * Defaults accept every entity and input and report finished; subclasses override only what they
 * restrict.
 */
public abstract class Effect {

	public abstract void update();

	public void drawBackground(FontRenderer graphics) {
	}

	public boolean canHandle(Entity entity) {
		return true;
	}

	public abstract void drawForeground(FontRenderer graphics);

	public boolean isFinished() {
		return true;
	}

	public boolean acceptsInput(Entity entity) {
		return true;
	}

	public abstract void revert();

	public abstract void reset();
}
