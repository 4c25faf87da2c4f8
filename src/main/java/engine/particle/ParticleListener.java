/*
 * Receives a particle's world-space attack rectangle, together with that particle.
 */
package engine.particle;

import app.core.Rect;

public interface ParticleListener {
    void onParticleHitArea(Rect hitbox, Particle particle);
}
