/*
 * Bounces the camera's y up and down by amplitude on each update and takes the bounce back in
 * revert, where amplitude also decays.
 */
package engine.effect.impl;

import app.core.Painter;
import app.core.Point;
import engine.camera.Camera;
import engine.effect.Effect;

public class ShakeEffect extends Effect {
	
	public static final int DEFAULT_AMPLITUDE = 5;
	public int remaining = Integer.MAX_VALUE;
	public int amplitude = 5;
	
	@Override
	public void update() {
        if(this.remaining > 0) {
            --this.remaining;
            Point pos = Camera.getInstance().position;
            pos.y += this.remaining % 2 == 0?this.amplitude:-this.amplitude;
        }

	}

	@Override
	public void drawForeground(Painter graphics) {
	}

	@Override
	public void revert() {
        // revert must run after update and before the next one, so both see the same remaining and
        // the offset cancels. Amplitude drops on even counts, and once it reaches 0 the next odd
        // count ends the shake.
        if(this.remaining > 0) {
            Camera.getInstance().position.y -= this.remaining % 2 == 0?this.amplitude:-this.amplitude;
            if(this.remaining % 2 == 0) {
                --this.amplitude;
            } else if(this.amplitude <= 0) {
                this.remaining = 0;
            }
        }

	}

	@Override
	public void reset() {
        this.amplitude = this.remaining = 0;
	}
}
