/*
 * Entity that loses hp to hits, then plays a breaking animation. Once that animation stops, it may
 * raise the level counter, may queue a loot drop, and refuses all further hits. takeHit chooses
 * the mode and update runs the matching step every frame. draw fires particle events for the frame
 * just shown before advancing. Animation, damage and hp come from stats[7], stats[6] and stats[17]
 * in afterLoad.
 */
package engine.ai;

import app.core.Painter;
import app.core.Point;
import engine.GameEngine;
import engine.camera.Camera;
import engine.session.Projectile;
import engine.session.ProjectileManager;
import engine.sound.GameUtils;
import engine.combat.queue.LootDropQueue;
import engine.world.entity.Attacker;
import engine.world.entity.HitTarget;
import engine.world.entity.Entity;
import engine.particle.ParticleManager;

/**
 * Breakable object, such as a crate, whose animation follows its remaining hit points and which
 * breaks once they run out.
 */
public class BreakableObject extends Entity implements HitTarget {
	/**
	 * Values for mode, which update() switches on. MODE_IDLE has no case there.
	 */
	private static final short MODE_IDLE = 1, 
			MODE_DAMAGED = 2, 
			MODE_BREAKING = 3, 
			MODE_BROKEN = 4;
	/**
	 * These are used as stats indices in finishBreaking. STAT_COUNTED reads slot 18, the same slot
	 * afterLoad checks before calling registerEnemy.
	 */
	private static final int STAT_DIRECTION = 15, 
			STAT_VARIANT = 16, 
			STAT_HP = 17, 
			STAT_COUNTED = 18, 
			STAT_LOOT = 19, 
			STAT_LOOT_CHANCE = 20;
	private int baseDamage = 0;
	private boolean paused = false;
	private int hp = 0;
	private int maxHp = 0;
	private boolean wasHit = false;
	/**
	 * Separate from the entity state set through setState, though both take MODE_ values.
	 * updateHealthStage puts the state back to MODE_IDLE but leaves mode at MODE_DAMAGED until
	 * another hit changes it.
	 */
	private int mode = MODE_IDLE;

	@Override
	public int getDefense() {
		System.out.println("hello");
		return 0;
	}
	
	@Override
	public void draw(Painter screen, Point p, boolean advance) {
		super.draw(screen, p, advance);
		// The event is read for the frame just drawn, before advanceAnimation moves on.
		this.applyFrameEvent();
		this.advanceAnimation();
	}

	private void applyFrameEvent() {
		// A high nibble of 9 starts a particle group; any other value does nothing. For example, a
		// low nibble of 2 and nibble C of 5 give group 2 * 16 | 5 = 37.
		switch (this.getSprite().getHighNibble(stats[7], frameState[0])) {
		case 9:
			ParticleManager.getInstance().addGroup((short) (this.getFrameLowNibble() * 16 | this.getFrameNibbleC()), this);
			break;
		default:
			break;
		}
	}
	
	private void updateHealthStage() {
        // Splits maxHp into thirds. With maxHp 90, hp 1 to 30 picks animation 2, 31 to 60 picks 1,
        // and above 60 picks 0. At hp 0 or below the animation is left as it is.
        int stageSize = this.maxHp / 3;
        if(this.hp > 0 && this.hp <= stageSize) {
            this.setAnimation((short)2);
        } else if(stageSize < this.hp && this.hp <= stageSize * 2) {
            this.setAnimation((short)1);
        } else if(this.hp > stageSize * 2) {
            this.setAnimation((short)0);
        }
        // Because mode stays MODE_DAMAGED, this method runs on every update and resets the state
        // each time the animation is stopped.
        if(this.isStopped()) {
            this.setState(MODE_IDLE);
        }
	}

	@Override
	public void takeHit(Entity e, int index) {
		// A hitter that is not an Attacker leaves hp unchanged and adds no Projectile. The stage
		// and animation below are still set from the current hp.
		if (e instanceof Attacker) {
			// The damage taken is whatever the attacker's damageAgainst returns for this entity.
			hp -= ((Attacker)e).damageAgainst(this);
			// The box centre minus the camera position gives screen coordinates; the level's
			// player is passed along.
			ProjectileManager.getInstance().add(new Projectile(this.getCollisionBox().getCenterX() - Camera.getInstance().position.x, this.getCollisionBox().getCenterY() - Camera.getInstance().position.y, GameEngine.level.player));
		}
		
		// While hp remains, the entity chases and uses the same thirds as updateHealthStage,
		// shifted to animations 3 to 5.
		if (hp > 0) {
			setMode(MODE_DAMAGED);
			// With maxHp under 3, stageSize is 0, so any positive hp falls in the top third and
			// plays animation 3. For example, maxHp 2 and hp 1.
			int stageSize = this.maxHp / 3;
	        if(this.hp > 0 && this.hp <= stageSize) {
	            this.setAnimation((short)5);
	        } else if(stageSize < this.hp && this.hp <= stageSize * 2) {
	            this.setAnimation((short)4);
	        } else if(this.hp > stageSize * 2) {
	            this.setAnimation((short)3);
	        }
		} else {
			// Flag 16384 makes canBeHitBy() return false at once, so later hits are refused while
			// finishBreaking waits for the animation to stop.
			setMode(MODE_BREAKING);
			combatState.setFlag(16384);
	        this.setAnimation((short)6);
		}
	}
	
	private void setMode(int mode) {
		this.mode = mode;
	}
	
	@Override
	public boolean canBeHitBy(Entity e) {
		// Accepts hits only while neither 8192 (finished) nor 16384 (dying) is set.
		return !this.combatState.testFlag(8192) && !this.combatState.testFlag(16384);
	}
	
	private void finishBreaking() {
		// Nothing happens until isStopped() holds, and each update retries until then.
		if(this.isStopped()) {
	        if(this.stats[STAT_COUNTED] == 1) {
	            GameEngine.level.incCounter();
	        }
	        // The roll takes stats[STAT_LOOT_CHANCE] plus the player's statValues[15] against 1000.
	        // On success a drop from loot table stats[STAT_LOOT] is queued at this position.
	        if(this.stats.length > STAT_LOOT_CHANCE && GameUtils.rollChance(this.stats[STAT_LOOT_CHANCE] + GameEngine.level.player.statValues[15], 1000)) {
	            // Reached only when stats has more than 20 entries, because the length test runs
	            // before the roll and keeps indices 19 and 20 in range. The drop sits at the
	            // entity's x and its getY().
	            LootDropQueue.getInstance().addDrop(new Point(this.getPosition().x, this.getY()), this.stats[STAT_LOOT]);
	        }
	        // From here both state and mode are MODE_BROKEN, so later updates only clear flags 8
	        // and 16.
	        this.setState(MODE_BROKEN);
	        this.setMode(MODE_BROKEN);
	        // Flag 8192 keeps canBeHitBy() false from here on.
	        this.combatState.setFlag(8192);
        }
	}

	@Override
	public void update() {
		switch (mode) {
		case MODE_DAMAGED: 
			updateHealthStage();
			break;
		case MODE_BREAKING:
			finishBreaking();
			break;
		case MODE_BROKEN:
			// 24 is 8 | 16, so both bits are cleared every frame while dead.
			this.combatState.clearFlag(24);
			break;
		}
        if(this.isStopped()) {
            this.skipToLastFrame(false);
        }
	}

	@Override
	public void evade(Entity e) {
		System.out.println("hello");
	}

	@Override
	public int getEvasion() {
		return -100;
	}

	@Override
	public void setVariant(short e) {
		super.setVariant(e);
	}

	@Override
	protected void afterLoad() {
		final short animation = stats[7];
        this.setState(MODE_IDLE);
        setAnimation(animation);
        baseDamage = stats[6];
        // hp comes from stats[17] and is copied into maxHp below, which the thirds are based on.
        hp = stats[STAT_HP];
        // finishBreaking undoes this registration through stats[STAT_COUNTED], which is the same
        // slot.
        if(stats[STAT_COUNTED] == 1) {
            // Paired with incCounter in finishBreaking: each counted object holds the level
            // counter one lower from load until it breaks.
            GameEngine.level.decCounter();
        }
        // maxHp is fixed here and hits only lower hp, so the thirds never move.
        this.maxHp = hp;
        System.out.println("hp:" + hp);
		System.out.println("hello");
	}

	@Override
	protected void onStateChanged() {
		
	}
}
