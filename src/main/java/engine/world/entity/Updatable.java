/*
 * Declares the per-tick update hook that Entity leaves abstract.
 */
package engine.world.entity;

public interface Updatable {
  void update();
}
