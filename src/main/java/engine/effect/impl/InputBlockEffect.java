/*
 * Decides through two flags whether an entity may take input, and EffectManager then ANDs that
 * answer with the other effects.
 */
package engine.effect.impl;

import app.core.Painter;
import engine.ai.HeroUnit;
import engine.ai.BreakableObject;
import engine.effect.Effect;
import engine.world.entity.Entity;

public class InputBlockEffect extends Effect {

	public boolean restricted;
	public boolean blocked;

	@Override
	public void update() {
	}

	@Override
	public void drawForeground(Painter graphics) {
	}

	/**
	 * blocked rejects everyone; restricted lets only HeroUnit and BreakableObject through.
	 */
	@Override
	public boolean acceptsInput(Entity entity) {
		if (blocked) {
			return false;
		} else {
			return !restricted || entity instanceof HeroUnit
					|| entity instanceof BreakableObject;
		}
	}

	@Override
	public void revert() {
	}

	@Override
	public void reset() {
		// Leaves blocked set; EffectManager.unblockInput clears it.
		restricted = false;
	}
}
