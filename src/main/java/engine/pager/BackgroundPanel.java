/*
 * Holds one background image, loaded when constructed or by loadImage, drawn at the screen origin
 * by draw and dropped by releaseImage; loadImage must run again before the next draw.
 */
package engine.pager;

import app.core.Painter;
import app.ui.Image;
import engine.sound.GameUtils;

/**
 * Responsible for drawing a background/panel.
 *
 */
public class BackgroundPanel {
  private Image image;
  private int panelId;
  private boolean visible;

  public BackgroundPanel(int id) {
    this.panelId = id;
    loadImage();
  }

  /**
   * Loads the background image.
   *
   */
  public void loadImage() {
    image = GameUtils.loadImage("/img/ditie_mid_bg.png");
  }

  public void draw(Painter g) {
    g.drawImageAt(image, 0, 0, 20);
  }

  public void releaseImage() {
    image = null;
  }
}
