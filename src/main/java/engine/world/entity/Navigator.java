/*
 * Walks its owner one step per update toward a target point, first horizontally until x matches
 * and then vertically, using the current animation's info A as speed on both axes. reset sets the
 * target and end direction, puts the owner in state 0 with the given animation and, for active
 * walks, sets flag 2048 and raises the shared activeCount. update ends the walk in state 1 and
 * lowers the count again.
 */
package engine.world.entity;

public class Navigator {
  private Entity owner;
  public short targetX;
  public short targetY;
  public short endDirection;
  public int failedMoves;
  /**
   * Shared by all navigators: the number of owners currently carrying flag 2048.
   */
  public static byte activeCount;

  public Navigator(Entity entity) {
    owner = entity;
  }

  public void update() {
    short dir;
    if (owner.getX() < targetX) {
      dir = 1;
    } else {
      if (owner.getX() > targetX) {
        dir = 0;
      } else {
        if (owner.getRow() < targetY) {
          dir = 3;
        } else {
          if (owner.getRow() > targetY)
            dir = 2;
          else
            dir = 1;
        }
      }
    }
    // stats[15] is read directly, so the owner needs a direction slot.
    if (dir != owner.stats[15])
      owner.setDirection(dir);
    owner.setFacing(dir);
    if (!owner.tryMove(owner.stats[15], owner.getAnimationInfoA(), owner.getAnimationInfoA())) {
      ++failedMoves;
    }
    // Snaps back to the target after an overshoot: at x 100 with target 97 and speed 5, the step
    // to 95 is corrected to 97.
    switch (owner.stats[15]) {
      case 0:
        if (owner.getX() < targetX)
          owner.setX(targetX);
        break;
      case 1:
        if (owner.getX() > targetX)
          owner.setX(targetX);
        break;
      case 2:
        if (owner.getRow() < targetY)
          owner.setY(targetY);
        break;
      case 3:
        if (owner.getRow() > targetY) {
          owner.setY(targetY);
        }
    }
    // failedMoves is never reset by a successful step, so four blocked steps anywhere in one walk
    // end it.
    if (failedMoves >= 4 || (owner.getX() == targetX && owner.getRow() == targetY)) {
      owner.setState((short) 1);
      owner.setDirection(endDirection);
      owner.setFacing(endDirection);
      if (owner.getCombatState().testFlag(2048)) {
        owner.getCombatState().clearFlag(2048);
        Navigator.activeCount = (byte) (Navigator.activeCount - 1);
      }
    }
  }

  /**
   * The endDirection is the direction the owner faces again once the walk ends.
   */
  public void reset(int x, int y, int endDirection, short animation, boolean isActive) {
    targetX = (short) x;
    targetY = (short) y;
    this.endDirection = (short) endDirection;
    failedMoves = 0;
    owner.setState((short) 0);
    owner.setAnimation(animation);
    if (isActive && !owner.getCombatState().testFlag(2048)) {
      owner.getCombatState().setFlag(2048);
      Navigator.activeCount = (byte) (Navigator.activeCount + 1);
    }
  }
}
