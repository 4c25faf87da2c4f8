package engine.ai;

import app.core.Painter;
import app.core.Point;
import engine.data.LevelAssets;
import engine.world.entity.Entity;
import engine.particle.ParticleManager;
import engine.quest.QuestManager;

public final class Slime extends Entity {

	public static boolean soundEnabled = true;
	private short[] effectBuffer;

	private void useSkill() {
		switch (this.getSprite().getHighNibble(stats[7], frameState[0])) {
		case 9:
			ParticleManager.getInstance().addGroup(
					(short) (this.getTileWallAt() * 16 | this.getTileRoofAt()),
					this);
			break;
		}
	}

	/**
	 * Opens the shop group given by stats[17].
	 */
	public void playAmbient() {
		// The byte cast keeps only the low 8 bits of stats[17], so 255 becomes -1.
		final byte ambientShop = (byte)stats[17];
		QuestManager.getInstance().openGroupShop(ambientShop);
	}

	/**
	 * Runs the movement step while stats[3] is 0 and more than 16 stats are present.
	 */
	public void triggerEvent() {
		switch (stats[3]) {
		case 0:
			if (stats.length > 16) {
				movement.update();
			}
			break;
		}
	}

	@Override
	public void draw(Painter screen, Point p, boolean advance) {
		super.draw(screen, p, advance);
		// A stats[17] value of -1 means no group icon. effectBuffer is created on the first draw
		// and reused after that.
		if (soundEnabled && stats.length > 17) {
			final byte ambient = (byte)stats[17];
			if (ambient == -1) return;
			if (effectBuffer == null) effectBuffer = new short[2];
			int icon = -1;
			// Group state 0 shows icon 5 and state 2 shows icon 4, drawn 75 pixels above p. Any
			// other state draws nothing.
			switch (QuestManager.getInstance().findActiveGroup(ambient)) {
			case 0:
				icon = 5;
				break;
			case 2:
				icon = 4;
				break;
			}
			if (icon >= 0)
				LevelAssets.instance().drawAndUpdate(screen, 6, icon, p.minus(new Point(0, 75)), effectBuffer, false);
		}
	}

	@Override
	public void update() {
		// When one of its scripts starts, nothing else runs this tick, including the event step.
		if (!scriptState.update()) {
			triggerEvent();
			if (getSprite() == null || !canMove()) return;
			useSkill();
		}
	}

	@Override
	protected void afterLoad() {
	}

	@Override
	protected void
	onStateChanged() {
		// Only state 1 changes the animation, setting it to 0.
		switch (stats[3]) {
		case 1:
			setAnimation((short) 0);
			break;
		}
	}
}
