package engine.world.entity;

/**
 * The slot index stored here is separate from the position inside any one behavior.
 */
public interface Attributes {
  int indexOf(Behavior behavior);

  void setIndex(int slotIndex);

  int getIndex();
}
