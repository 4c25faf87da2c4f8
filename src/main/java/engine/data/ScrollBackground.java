/*
 * Draws a repeating horizontal background strip for level numbers 2 to 46 from three copies of one
 * image placed side by side in world coordinates. The constructor picks the image and its y
 * position from the level, stores the image in the shared TileMap.bgImage, and lays the copies out
 * at 0, w and 2w. Each draw call, only when TileMap.viewMode is 2 or 4, moves a copy that has left
 * the screen to the far end of the others, then draws all three shifted by TileMap.scrollX.
 */
package engine.data;

import app.core.Painter;
import engine.camera.Camera;
import engine.sound.GameUtils;

class ScrollBackground {
    public int x1;
    public int x2;
    public short bgY;
    public int bgWidth;
    public int x3;
    final TileMap owner;

    public ScrollBackground(TileMap owner, int level) {
        this.owner = owner;
        this.bgY = 120;
        this.loadBackground(level);
    }

    private void loadBackground(int level) {
        // Level numbers outside 2 to 46 leave TileMap.bgImage and bgY unchanged, so the width
        // below comes from whatever image is already there.
        if (level >= 2 && level <= 16) {
            TileMap.bgImage = GameUtils.loadImage("/img/jietou_mid_bg.png");
            this.bgY = 200;
        } else if (level >= 17 && level <= 31) {
            TileMap.bgImage = GameUtils.loadImage("/img/laji_mid_bg.png");
            this.bgY = 200;
        } else if (level >= 32 && level <= 46) {
            TileMap.bgImage = GameUtils.loadImage("/img/gongchang_mid_bg.png");
            this.bgY = 180;
        }

        this.x1 = 0;
        this.bgWidth = TileMap.bgImage.getWidth();
        // Example: with a 300-pixel image the copies start at 0, 300 and 600.
        this.x2 = this.bgWidth;
        this.x3 = this.x2 + this.bgWidth;
    }

    public void release() {
        TileMap.bgImage = null;
    }

    public void draw(Painter renderer) {
        int cameraY = 0;
        if (TileMap.viewMode == 2 || TileMap.viewMode == 4) {
            if (TileMap.viewMode != 2 && TileMap.viewMode == 4) {
                cameraY = Camera.getInstance().position.y;
            }

            // The branch is chosen by the sign of scrollX, not by its change. Zero or positive
            // moves a copy whose screen x is at or below -bgWidth to after another copy. Negative
            // moves a copy whose screen x is 400 or more to before another copy.
            int dir = TileMap.scrollX < 0 ? -1 : 1;
            if (dir == 1) {
                if (this.x1 - TileMap.scrollX <= -this.bgWidth) {
                    this.x1 = this.x3 + this.bgWidth;
                }

                if (this.x2 - TileMap.scrollX <= -this.bgWidth) {
                    this.x2 = this.x1 + this.bgWidth;
                }

                if (this.x3 - TileMap.scrollX <= -this.bgWidth) {
                    this.x3 = this.x2 + this.bgWidth;
                }
            } else {
                if (this.x1 - TileMap.scrollX >= 400) {
                    this.x1 = this.x3 - this.bgWidth;
                }

                if (this.x2 - TileMap.scrollX >= 400) {
                    this.x2 = this.x1 - this.bgWidth;
                }

                if (this.x3 - TileMap.scrollX >= 400) {
                    this.x3 = this.x2 - this.bgWidth;
                }
            }

            // cameraY is non-zero only in viewMode 4, so only there does the strip follow the
            // camera vertically.
            renderer.drawImageAt(TileMap.bgImage, this.x1 - TileMap.scrollX, this.bgY - cameraY, 36);
            renderer.drawImageAt(TileMap.bgImage, this.x2 - TileMap.scrollX, this.bgY - cameraY, 36);
            renderer.drawImageAt(TileMap.bgImage, this.x3 - TileMap.scrollX, this.bgY - cameraY, 36);
        }

    }
}
