package engine.world.entity;

/**
 * Plain data holder whose start and end coordinates are stored separately per axis.
 */
public class MotionState {
  public Entity owner;
  public short direction;
  public int startX, startY;
  public int endX, endY;
}
