package engine.ai;

import engine.world.entity.Entity;
import engine.particle.ParticleManager;

/**
 * Spawns a particle group on frames whose event is 9, but only while it has a sprite and is on a
 * frame's event tick.
 */
public class Turret extends Entity {

	private void applyFrameEvent() {
		switch (this.getSprite()
				.getHighNibble(stats[7], frameState[0])) {
		case 9:
			ParticleManager.getInstance().addGroup((short)(this.getFrameLowNibble() * 16 | this.getFrameNibbleC()), this);
			break;
		}
	}


    @Override
	protected void afterLoad() {
	}
	
	@Override
	public void update() {
		// The null check must come first because applyFrameEvent reads getSprite().
		if (getSprite() == null || !isFrameEventTick()) return;
		applyFrameEvent();
	}

	@Override
	protected void onStateChanged() {
	}
}
