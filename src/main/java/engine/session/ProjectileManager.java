/*
 * Keeps the live projectiles in a static Vector shared by every caller. render first drops those
 * whose state is STATE_DONE, then renders and advances the rest, so one that finishes during a
 * frame is removed on the next.
 */
package engine.session;

import app.core.Painter;

import java.util.Vector;

public class ProjectileManager {
  private static ProjectileManager instance;
  private static Vector projectiles = new Vector();
  private static Vector finished = new Vector();

   public static ProjectileManager getInstance() {
    if (instance == null) {
      instance = new ProjectileManager();
    }
    return instance;
  }

   /**
    * Indices of finished projectiles are gathered first and the objects removed afterwards, so the
    * scan never walks a shrinking Vector; any exception is printed and ends the pass.
    */
   public static void removeFinished() {
    try {
      finished.removeAllElements();
      int size = projectiles.size();
      for (int i = 0; i < size; i++) {
        if (((Projectile) projectiles.get(i)).state == Projectile.STATE_DONE) {
          finished.addElement(Integer.valueOf(i));
        }
      }
      size = finished.size();
      // remove from the highest index down so the remaining indices stay valid
      for (int i = size - 1; i >= 0; i--) {
        Projectile p=(Projectile)projectiles.get(((Integer)finished.get(i)).intValue());
        projectiles.removeElement(p);

      }
    } catch (Exception e) {
     e.printStackTrace();
     }
  }

   public void render(Painter graphics) {
     removeFinished();
     for (Projectile p:(Vector<Projectile>)projectiles) {
       p.render(graphics);

     }
  }



   public void add(Projectile projectile) {
    projectiles.add(projectile);
   }




}
