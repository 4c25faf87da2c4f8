package engine.particle;

import app.core.Rect2;

public interface ParticleListener {
    /**
     * hitbox is the particle's current hit area, already mirrored and offset.
     */
    void onMove(Rect2 hitbox, Particle particle);
}
