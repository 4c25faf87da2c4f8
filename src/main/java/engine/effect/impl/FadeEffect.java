/*
 * Darkens the screen with a black overlay whose alpha counts up for a fade out or down for a fade
 * in, one step per update.
 */
package engine.effect.impl;

import app.core.Painter;
import engine.effect.Effect;

public class FadeEffect extends Effect {

    private int startValue;
    private int step;
    private int current;
    private int framesLeft = -1;
    
	@Override
	public void update() {
        if(this.framesLeft >= 0) {
            --this.framesLeft;
            if(this.framesLeft >= 0) {
                // Fading out over 10 frames gives step 25, so alpha is 30 after the first update
                // and 255 at the end, which clears to black. Fading in gives step -25, so alpha is
                // 225 first and 0 at the end.
                this.current = this.startValue - this.framesLeft * this.step;
            }
        }

	}

	
	public void startFadeIn(int frames) {
        this.framesLeft = frames;
        this.startValue = 0;
        // frames must be nonzero, as it divides 255.
        this.step = -255 / this.framesLeft;
	}
	
	public void startFadeOut(int frames) {
        this.framesLeft = frames;
        this.startValue = 255;
        this.step = this.startValue / this.framesLeft;
	}

	@Override
	public void drawForeground(Painter graphics) {
        if(this.current == 255) {
            graphics.clearScreen(0);
        } else if(this.current != 0) {
            graphics.fillTranslucent(this.current << 24, Painter.screenBounds);
        }

	}

	@Override
	public void revert() {
	}

	@Override
	public void reset() {
        this.framesLeft = -1;
	}
}
