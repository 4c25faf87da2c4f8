package engine.ai;

import app.core.Painter;
import app.core.Point;
import engine.GameEngine;
import engine.camera.Camera;
import engine.session.Projectile;
import engine.session.ProjectileManager;
import engine.sound.AudioUtils;
import engine.combat.queue.ActionQueue;
import engine.world.entity.Attacker;
import engine.world.entity.HitTarget;
import engine.world.entity.Entity;
import engine.particle.ParticleManager;

/**
 * Enemy whose animation follows its remaining hit points and which is flagged as dead once they run out.
 */
public class Hunter extends Entity implements HitTarget {
	/**
	 * Values for mode, which update() switches on. STATE_PATROL has no case there.
	 */
	private static final short STATE_PATROL = 1, 
			STATE_CHASE = 2, 
			STATE_ATTACK = 3, 
			STATE_DEAD = 4;
	/**
	 * These are used as stats indices in finishAttack. FRAME_SPECIAL reads slot 18, the same slot
	 * afterLoad checks before calling registerEnemy.
	 */
	private static final int FRAME_HIT = 15, 
			FRAME_GUARD = 16, 
			FRAME_DASH = 17, 
			FRAME_SPECIAL = 18, 
			FRAME_FALL = 19, 
			FRAME_RECOVER = 20;
	private int baseDamage = 0;
	private boolean paused = false;
	private int hp = 0;
	private int maxHp = 0;
	private boolean wasHit = false;
	private int mode = STATE_PATROL;

	@Override
	public int getDefense() {
		System.out.println("hello");
		return 0;
	}
	
	@Override
	public void draw(Painter screen, Point p, boolean advance) {
		super.draw(screen, p, advance);
		this.tryCastSkill();
		this.advanceAnimation();
	}

	private void tryCastSkill() {
		switch (this.getSprite().getHighNibble(stats[7], frameState[0])) {
		case 9:
			ParticleManager.getInstance().addGroup((short) (this.getTileWallAt() * 16 | this.getTileRoofAt()), this);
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
        if(this.isStopped()) {
            this.setState(STATE_PATROL);
        }
	}

	@Override
	public void takeHit(Entity e, int index) {
		if (e instanceof Attacker) {
			// The damage taken is whatever the attacker's damageAgainst returns for this entity.
			hp -= ((Attacker)e).damageAgainst(this);
			ProjectileManager.getInstance().add(new Projectile(this.getCollisionBox().getCenterX() - Camera.getInstance().position.x, this.getCollisionBox().getCenterY() - Camera.getInstance().position.y, GameEngine.level.player));
		}
		
		// While hp remains, the entity chases and uses the same thirds as updateHealthStage,
		// shifted to animations 3 to 5.
		if (hp > 0) {
			setMode(STATE_CHASE);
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
			// finishAttack waits for the animation to stop.
			setMode(STATE_ATTACK);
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
	
	private void finishAttack() {
		// Nothing happens until isStopped() holds, and each update retries until then.
		if(this.isStopped()) {
	        if(this.stats[FRAME_SPECIAL] == 1) {
	            GameEngine.level.incCounter();
	        }
	        // The roll takes stats[FRAME_RECOVER] plus the player's statValues[15] against 1000.
	        // On success an action for stats[FRAME_FALL] is queued at this position.
	        if(this.stats.length > FRAME_RECOVER && AudioUtils.rollChance(this.stats[FRAME_RECOVER] + GameEngine.level.player.statValues[15], 1000)) {
	            ActionQueue.getInstance().addAction(new Point(this.getPosition().x, this.getY()), this.stats[FRAME_FALL]);
	        }
	        this.setState(STATE_DEAD);
	        this.setMode(STATE_DEAD);
	        // Flag 8192 keeps canBeHitBy() false from here on.
	        this.combatState.setFlag(8192);
        }
	}

	@Override
	public void update() {
		switch (mode) {
		case STATE_CHASE: 
			updateHealthStage();
			break;
		case STATE_ATTACK:
			finishAttack();
			break;
		case STATE_DEAD:
			// 24 is 8 | 16, so both bits are cleared every frame while dead.
			this.combatState.clearFlag(24);
			break;
		}
        if(this.isStopped()) {
            this.snapToTile(false);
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
        this.setState(STATE_PATROL);
        setAnimation(animation);
        baseDamage = stats[6];
        // hp comes from stats[17] and is copied into maxHp below, which the thirds are based on.
        hp = stats[17];
        // finishAttack undoes this registration through stats[FRAME_SPECIAL], which is the same
        // slot.
        if(stats[18] == 1) {
            GameEngine.level.decCounter();
        }
        this.maxHp = hp;
        System.out.println("hp:" + hp);
		System.out.println("hello");
	}

	@Override
	protected void onStateChanged() {
		
	}
}
