/*
 * Jolts the camera's y by plus or minus offset for a set number of frames, undoing each jolt in
 * revert.
 */
package engine.effect.impl;

import app.core.Painter;
import app.core.Point;
import engine.camera.Camera;
import engine.effect.Effect;

public class VibrateEffect extends Effect {
	
	public int frames = 0;
	public int offset = 0;
	
	@Override
	public void update() {
        // The count drops before the jolt, so the final update to 0 moves nothing and revert then
        // skips too. 3 frames give two jolts.
        if(this.frames > 0) {
            --this.frames;
            if(this.frames > 0) {
                Point pos = Camera.getInstance().position;
                pos.y += this.frames % 2 == 0?this.offset:-this.offset;
            }
        }

	}

	@Override
	public void drawForeground(Painter graphics) {
	}

	@Override
	public void revert() {
        if(this.frames > 0) {
            Camera.getInstance().position.y -= this.frames % 2 == 0?this.offset:-this.offset;
        }

	}

	@Override
	public void reset() {
        this.frames = this.offset = 0;
	}

}
