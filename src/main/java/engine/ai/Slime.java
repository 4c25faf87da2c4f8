package engine.ai;

import app.core.Painter;
import app.core.Point;
import engine.data.LevelAssets;
import engine.world.entity.Entity;
import engine.particle.ParticleManager;
import engine.quest.QuestManager;

/**
 * A non-player character: it runs its scripts, walks where they send it, opens its quest group and shows
 * that group's quest marker above its head.
 */
public final class Slime extends Entity {

	public static boolean showQuestIcon = true;
	private short[] iconFrameState;

	private void applyFrameEvent() {
		switch (this.getSprite().getHighNibble(stats[7], frameState[0])) {
		case 9:
			ParticleManager.getInstance().addGroup(
					(short) (this.getFrameLowNibble() * 16 | this.getFrameNibbleC()),
					this);
			break;
		}
	}

	/**
	 * Opens the quest list of the quest group given by stats[17].
	 */
	public void openQuestGroup() {
		// The byte cast keeps only the low 8 bits of stats[17], so 255 becomes -1.
		final byte questGroup = (byte)stats[17];
		QuestManager.getInstance().openGroupShop(questGroup);
	}

	/**
	 * Runs the movement step while stats[3] is 0 and more than 16 stats are present.
	 */
	public void updateWalk() {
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
		// A stats[17] value of -1 means no group icon. iconFrameState is created on the first draw
		// and reused after that.
		if (showQuestIcon && stats.length > 17) {
			final byte questGroup = (byte)stats[17];
			if (questGroup == -1) return;
			if (iconFrameState == null) iconFrameState = new short[2];
			int icon = -1;
			// Group state 0 shows icon 5 and state 2 shows icon 4, drawn 75 pixels above p. Any
			// other state draws nothing.
			switch (QuestManager.getInstance().findActiveGroup(questGroup)) {
			case 0:
				icon = 5;
				break;
			case 2:
				icon = 4;
				break;
			}
			if (icon >= 0)
				LevelAssets.instance().drawAndUpdate(screen, 6, icon, p.minus(new Point(0, 75)), iconFrameState, false);
		}
	}

	@Override
	public void update() {
		// When one of its scripts starts, nothing else runs this tick, including the walk step.
		if (!scriptState.update()) {
			updateWalk();
			if (getSprite() == null || !isFrameEventTick()) return;
			applyFrameEvent();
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
