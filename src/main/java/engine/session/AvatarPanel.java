/*
 * Gives the game one shared panel whose draw call hands the painter to the shared
 * ProjectileManager. Drawing this panel therefore also prunes, moves and paints the projectiles
 * for that frame. Creating the panel loads an image through GameUtils. The key constants name the
 * values 1 to 21, with KEY_DEFAULT equal to KEY_8.
 */
package engine.session;

import app.core.Painter;
import app.ui.Image;
import engine.sound.GameUtils;

/**
 * Draws the active projectiles.
 */
public class AvatarPanel {
  private static AvatarPanel instance;

  Projectile projectile;
  short[] bounds = new short[2];
  int frameSize = 8;
  Image imgs = GameUtils.loadImage("ui/touxiangtiao.png");
  public static final short KEY_DEFAULT = 8;
  public static final short KEY_1 = 1;
  public static final short KEY_2 = 2;
  public static final short KEY_3 = 3;
  public static final short KEY_4 = 4;
  public static final short KEY_5 = 5;
  public static final short KEY_6 = 6;
  public static final short KEY_7 = 7;
  public static final short KEY_8 = 8;
  public static final short KEY_9 = 9;
  public static final short KEY_10 = 10;
  public static final short KEY_11 = 11;
  public static final short KEY_12 = 12;
  public static final short KEY_13 = 13;
  public static final short KEY_14 = 14;
  public static final short KEY_15 = 15;
  public static final short KEY_16 = 16;
  public static final short KEY_17 = 17;
  public static final short KEY_18 = 18;
  public static final short KEY_19 = 19;
  public static final short KEY_20 = 20;
  public static final short KEY_21 = 21;

  private AvatarPanel() {

  }


  /**
   * Creates the panel on the first call and returns that same object afterwards, so its image is
   * loaded once.
   */
  public static AvatarPanel getInstance() {
    if (instance == null) {
      instance = new AvatarPanel();
    }
    return instance;
  }

   public void draw(Painter graphics) {
     ProjectileManager.getInstance().render(graphics);

  }

}
