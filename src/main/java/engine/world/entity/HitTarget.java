/*
 * Declares the target side of an attack: defense and evasion values, whether a given attacker may
 * hit it, and how it reacts to a hit or to an evasion.
 */
package engine.world.entity;

public interface HitTarget {
  int getDefense();

  /**
   * The hit level is chosen by the attacker, and the target picks its hit state from it.
   */
  void takeHit(Entity attacker, int hitLevel);

  boolean canBeHitBy(Entity attacker);

  void evade(Entity attacker);

  int getEvasion();
}
