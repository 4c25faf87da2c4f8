/*
 * Declares what an attacker supplies in combat: damage against a given target, its accuracy and
 * how it gains experience.
 */
package engine.world.entity;

/**
 * The experience gained is kept apart from any one hit target.
 */
public interface Attacker {
  int damageAgainst(HitTarget target);

  void gainExp(int amount);

  int getAccuracy();
}
