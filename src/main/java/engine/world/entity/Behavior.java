package engine.world.entity;

public interface Behavior {
  int getCount();

  /**
   * The slot position is chosen by the caller, not by the behavior.
   */
  void addEntity(Entity entity, int slot);

  boolean contains(Entity entity);

  void removeEntity(Entity entity);

  int size();
}
