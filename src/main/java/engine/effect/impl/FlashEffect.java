/*
 * Fills the background with alternating colours while remaining counts down, one frame per update.
 */
package engine.effect.impl;

import app.core.Painter;
import engine.ai.HeroUnit;
import engine.ai.BreakableObject;
import engine.ai.Monster;
import engine.effect.Effect;
import engine.world.entity.Entity;

public class FlashEffect extends Effect {

    /**
     * EffectManager sets this to -1 to end a flash early; any value of 0 or below means idle.
     */
    public int remaining;
    public int color;
    public int altColor;
    
	@Override
	public void update() {
        if(remaining > 0) {
            --remaining;
        }
	}

	@Override
	public void drawBackground(Painter graphics) {
        if(remaining > 0) {
            // Even counts use color and odd ones use altColor, where -1 means repeat color. A
            // remaining of 4 down to 1 gives color, alt, color, alt.
            if(remaining % 2 == 0) {
                graphics.clearScreen(color);
            } else {
                graphics.clearScreen(altColor == -1?color:altColor);
            }
        }
	}

	@Override
	public boolean canHandle(Entity entity) {
        // While flashing, only Monster, HeroUnit and BreakableObject are handled, which makes EffectManager
        // reject all other entities.
        return remaining <= 0 || entity instanceof Monster || entity instanceof HeroUnit || entity instanceof BreakableObject;
	}

	@Override
	public void drawForeground(Painter graphics) {
	}

	@Override
	public boolean isFinished() {
        return remaining <= 0;
	}

	@Override
	public void revert() {
	}

	@Override
	public void reset() {
        remaining = 0;
	}
}
