/*
 * Moves one sprite through a state machine each time it is rendered: outward along a random angle,
 * a short pause, then homing toward the centre of the target's collision box until inside it.
 * position is kept relative to the camera, whose position is added back before comparing with the
 * target. ProjectileManager drops the projectile once state is STATE_DONE.
 */
package engine.session;

import app.core.Painter;
import app.core.Point;
import app.core.Rect;
import engine.camera.Camera;
import engine.sound.Trig;
import engine.data.LevelAssets;
import engine.world.entity.Entity;

import java.util.Random;

public class Projectile {
  public static final int STATE_ARC = 1; // moving outward along a random angle
  public static final int STATE_HOMING = 2; // homing to target
  public static final int STATE_WAIT = 3; // wait
  public static final int STATE_DONE = 4; // finished
  int angle;
  int spriteId;
  int spareValue;
  Point position;
  public int state = 1;
  short[] hitbox = new short[2];
  int velocity = 4;
  int travelled=0;
  int waitTicks=0;
  int idleTicks=0;
  Entity target;
  int startX;
  int startY;

  public Projectile(int startX,int startY,Entity target) {
    this.target = target;
    this.startX = startX;
    this.startY = startY;
    initialize();
  }

   private void initialize() {
      Random randomAngle = new Random();
      // nextInt() % 360 lies in -359 to 359, so abs gives 0 to 359.
      angle = Math.abs(randomAngle.nextInt() % 360);
      spriteId = Math.abs(randomAngle.nextInt() % 2) == 0 ? 46 : 47;
      position = new Point(startX, startY);
  }

   public void update() {
      if (state == STATE_ARC) {
        // Over the first four updates travelled is 4, 7, 9 and 10, each moving the sprite by
        // travelled times the Trig value over 100. On the fifth, velocity falls below 0, is set to
        // 1, and the projectile waits without moving.
        travelled += velocity;
        velocity--;
        if (velocity < 0) {
          velocity =1;
          state = STATE_WAIT;
        }else {
          position.x += travelled * Trig.cos((short) angle) / 100;
          position.y += travelled * Trig.sin((short) angle) / 100;

          System.out.println("dis * MathUtil.sin100((short) angle) / 100:" + travelled * Trig.sin((short) angle) / 100);
          System.out.println("dis * MathUtil.cos100((short) angle) / 100:" + travelled * Trig.cos((short) angle) / 100);

        }
      } else if (state == STATE_HOMING) {
        // move toward the center of the target's collision box
         if (target.getCollisionBox().contains(position.x + Camera.getInstance().position.x,position.y+Camera.getInstance().position.y)){
           state=STATE_DONE;

         }

        Rect r = target.getCollisionBox();
        int tx = r.getCenterX();
        int ty = r.getCenterY();
        int distX = tx - position.x - Camera.getInstance().position.x;
        int distY = ty - position.y - Camera.getInstance().position.y;
        int offsetX = 0;
        int offsetY =0;
        // Each step covers about a quarter of the gap: distX 10 gives (10+3)>>2 = 3.
        if (distX > 0) {
          offsetX = (distX + 3) >> 2;
        } else {
          offsetX = (distX - 3) >> 2;
        }

        if (distY > 0) {
          offsetY = (distY + 3) >> 2;
        } else {
          offsetY = (distY - 3) >> 2;
        }
        position.x += offsetX;
        position.y += offsetY;
      } else if (state == STATE_WAIT) {
        waitTicks++;
        // Homing begins on the sixth update in this state.
        if (waitTicks > 5) {
          state = STATE_HOMING;
        }
      }
    }

   public void render(Painter graphics) {
      if (state == STATE_DONE)
        return;
      // update runs here, so motion advances once per render.
      update();
      Point point=new Point();
      point.x=position.x+ Camera.getInstance().position.x;
      point.y=position.y+Camera.getInstance().position.y;
      LevelAssets.instance().drawAndUpdate(graphics, 3, spriteId, position, hitbox,
              false);
    }



}
