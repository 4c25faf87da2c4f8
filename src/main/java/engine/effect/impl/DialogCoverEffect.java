/*
 * Draws black letterbox bars of a shared height at the top and bottom of the screen, with a cover
 * image along each inner edge. Each update eases that height toward a target chosen by phase.
 */
package engine.effect.impl;

import app.core.Painter;
import app.ui.Image;
import app.ui.Graphics;
import engine.effect.Effect;
import engine.sound.GameUtils;

public class DialogCoverEffect extends Effect {
	
	private static final int MAX_HEIGHT = 16;
	private int height;
	private Image cover;
	public int phase;

	public Image getCoverImage() {
        if(this.cover == null) {
            this.cover = GameUtils.loadImage("/img/dialogCover.png");
        }

        return this.cover;
	}
	
	@Override
	public void update() {
		// Phases 1 and 2 shrink the height to 0 by halves or quarters, and phases 3 and 4 grow it
		// to 16 or 120. phase returns to 0 once the next step would round to zero. From 16 in
		// phase 1 the height goes 8, 4, 2, 1, then 0.
		switch (this.phase) {
		case 1:
			this.height -= this.height / 2;
			if (this.height <= 0 || this.height / 2 == 0) {
				this.height = 0;
				this.phase = 0;
			}
			break;
		case 2:
			this.height -= this.height / 4;
			if (this.height <= 0 || this.height / 4 == 0) {
				this.height = 0;
				this.phase = 0;
			}
			break;
		case 3:
			this.height += (16 - this.height) / 2;
			if (this.height >= 16 || (16 - this.height) / 2 == 0) {
				this.height = 16;
				this.phase = 0;
			}
			break;
		case 4:
			this.height += (120 - this.height) / 4;
			if (this.height >= 120 || (120 - this.height) / 4 == 0) {
				this.height = 120;
				this.phase = 0;
			}
		}

	}

	@Override
	public void drawForeground(Painter graphics) {
		Graphics canvas = graphics.getGraphics();
		if (this.height > 0) {
			canvas.setColor(0);
			canvas.fillRect(0, 0, 400, this.height);
			Image image = this.getCoverImage();
			// The image is drawn just under the top bar and, through drawImageRotated, again at
			// the bottom bar's edge.
			canvas.drawImage(image, 0, this.height, 0);
			graphics.drawImageRotated(image, 400, 240 - this.height, 0);
			canvas.fillRect(0, 240 - this.height, 400, this.height);
		}

	}
	
	
	@Override
	public void revert() {
	}


	@Override
	public void reset() {
        this.height = this.phase = 0;
        // Dropping the image makes getCoverImage load it again on the next draw.
        this.cover = null;
	}
	
}
