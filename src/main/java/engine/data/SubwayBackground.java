/*
 * Draws an endlessly scrolling backdrop from two copies of one image at y 31, clearing the screen
 * first. Each draw paints both copies, moves them 10 pixels left, and sends a copy that has fully
 * left the screen behind the other.
 */
package engine.data;

import app.core.Painter;
import app.ui.Image;
import engine.sound.GameUtils;

class SubwayBackground {
    private static final int SCROLL_STEP = 10;
    private Image image;
    private int width;
    private int height;
    private int y;
    private int x1;
    private int x2;
    final TileMap owner;

    public SubwayBackground(TileMap owner) {
        this.owner = owner;
        this.loadImage();
    }

    private void loadImage() {
        this.image = GameUtils.loadImage("/img/ditie_mid_bg.png");
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
        this.x1 = 0;
        this.x2 = this.width;
        this.y = 31;
    }

    public void release() {
        this.image = null;
    }

    public void draw(Painter renderer) {
        renderer.clearScreen(0);
        renderer.drawImageAt(this.image, this.x1, this.y, 20);
        renderer.drawImageAt(this.image, this.x2, this.y, 20);
        this.x1 -= SCROLL_STEP;
        this.x2 -= SCROLL_STEP;
        // Example: with width 200, x1 reaches -200 after 20 frames while x2 is 0, so x1 jumps to
        // 200.
        if (this.x1 <= -this.width) {
            this.x1 = this.x2 + this.width;
        }

        if (this.x2 <= -this.width) {
            this.x2 = this.x1 + this.width;
        }
    }
}
