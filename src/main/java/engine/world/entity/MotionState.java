package engine.world.entity;

/**
 * A queued script animation: the entity, the animation to restore, the animation to play, how many
 * stops to wait, the end mode and the start delay in ticks.
 */
public class MotionState {
  public Entity entity;
  public short savedAnimation;
  public int playAnimation, count;
  public int mode, delay;
}
