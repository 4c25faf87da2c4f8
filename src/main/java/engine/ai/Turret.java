package engine.ai;

import engine.world.entity.Entity;
import engine.particle.ParticleManager;

/**
 * Spawns a particle group on tile type 9, but only while it has a sector and can move.
 */
public class Turret extends Entity {

	private void useSkill() {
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
		// The null check must come first because useSkill reads getSprite().
		if (getSprite() == null || !canMove()) return;
		useSkill();
	}

	@Override
	protected void onStateChanged() {
	}
}
