package engine.ai;

import app.core.Painter;
import app.core.Point;
import app.core.Rect;
import app.ui.Image;
import engine.GameEngine;
import engine.camera.Camera;
import engine.session.Projectile;
import engine.session.ProjectileManager;
import engine.sound.GameUtils;
import engine.data.LevelAssets;
import engine.data.TileMap;
import engine.effect.EffectManager;
import engine.combat.queue.LootDropQueue;
import engine.world.entity.Attacker;
import engine.world.entity.HitTarget;
import engine.world.entity.Entity;
import engine.world.entity.Locatable;
import engine.movement.Direction;
import engine.particle.Particle;
import engine.particle.ParticleManager;
import engine.quest.QuestManager;

/**
 * Enemy driven by a state machine over {@code stats[3]}: it wanders, aggroes on the player, attacks, jumps and dies.
 */
public class Monster extends Entity implements HitTarget, Attacker {
	protected static Image hpBarImage;
	protected static int hpBarWidth;
	public static boolean showHpBar = false;
	/**
	 * Number of frames the hp bar stays visible after a hit, for example 450 when frameRate is 15.
	 */
	protected static final int HIT_FLASH_FRAMES = GameEngine.frameRate * 30;
	protected int stunTimer;
	protected boolean attacked, skipKillRecord, hasAggroed, lostTarget, chasing, resting;
	protected int wanderSteps, lostCount;
	protected Point wanderTarget;
	protected Rect aggroBox, detectBox, reachBox;
	protected Attacker currentAttacker;
	protected short[] markerFrameState;
	protected int flashTimer;
	private int landingY, jumpStep;


	@Override
	public int getDefense() {
		// An attacker's damageAgainst subtracts this value from its own attack.
		return statValues[8] + stats[32];
	}

	@Override
	public int damageAgainst(HitTarget e) {
		// Damage is never below 1: attack 12 plus 3 against a count of 20 still deals 1.
		return Math.max(1, statValues[6] + stats[31] - e.getDefense());
	}

	@Override
	public void draw(Painter screen, Point p, boolean advance) {
		// afterLoad allocates markerFrameState under the same stats[43] == 1 condition.
		if (stats[43] == 1) {
			LevelAssets.instance().drawAndUpdate(screen, 3, 42,
					new Point(this.position.x, this.getY()).minus(Camera.getInstance().position), markerFrameState, false);
		}
		// While stunned, the advance passed on is always false.
		super.draw(screen, p, advance && stunTimer <= 0);
		if (flashTimer > 0 && statValues[10] >= 0) {
			flashTimer--;
			final int x = p.x - hpBarWidth / 2;
			screen.drawImageAt(hpBarImage, x, p.y, 20);
			// Scales current hp (statValues[10]) against max (statValues[0]) to 30 pixels, so 40
			// of 80 hp draws 15. The check above keeps the width from going negative.
			final int hpVisible = statValues[10] * 30 / statValues[0];
			screen.getGraphics().setColor(0xFF0000);
			screen.getGraphics().fillRect(x + 2, p.y + 1, hpVisible, 2);
		}
	}

	@Override
	public void onParticleHitArea(Rect rect, Particle particle) {
		final Entity player = GameEngine.level.player;
		final HitTarget playerTarget = (HitTarget) player;
		// Hits the player only when it accepts hits, touches the particle and overlaps rect.
		if (!playerTarget.canBeHitBy(this)
				|| !player.isNear(particle)
				|| !rect.intersects(player.getCollisionBox())) return;
		playerTarget.takeHit(this, 0);
	}

	@Override
	public void takeHit(Entity attacker, int level) {
		// With stats[36] == 1, a hit keeps the current facing and is turned into stun time instead
		// of a hit state.
		if (stats[36] != 1) {
			this.setDirection(Direction.compareAtLeast(attacker.getX(), this.getX()));
			this.setVariant(Direction.compareAtLeast(this.getX(), attacker.getX()));
		}
		if (attacker instanceof Attacker) {
			final int damage = ((Attacker)attacker).damageAgainst(this);
			statValues[10] -= damage;
			ProjectileManager.getInstance().add(new Projectile(
					this.getCollisionBox().getCenterX() - Camera.getInstance().position.x,
					this.getCollisionBox().getCenterY() - Camera.getInstance().position.y, GameEngine.level.player));

			currentAttacker = (Attacker)attacker;
			flashTimer = HIT_FLASH_FRAMES;

			// States 13 to 19 are the jump states. Damage is taken but death is not checked until
			// state 21, after landing.
			switch (stats[3]) {
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				if (stats[36] == 1) stunTimer = attacker.getFrameNibbleC();
				else this.setState((short) (level + 14));
				break;
			default:
				// Any other state dies at 0 hp. Otherwise level picks the hit state, so level 0
				// enters state 10, the first case of finishHitReaction.
				if (statValues[10] <= 0) die();
				else {
					if (stats[36] == 1) stunTimer = attacker.getFrameNibbleC();
					else this.setState((short) (level + 10));
				}
				break;
			}
		}
	}

	@Override
	public boolean canBeHitBy(Entity attacker) {
		// Refuses hits while showHpBar is set, without flag 8, once flag 8192 is set, and in
		// states 20 to 23.
		return !showHpBar
				&& combatState.testFlag(8)
				&& !combatState.testFlag(8192)
				&& !(stats[3] == 20 || stats[3] == 21 || stats[3] == 22 || stats[3] == 23);
	}

	@Override
	public void evade(Entity attacker) {
		// Runs on the defender when the attacker's hit roll fails.
		EffectManager.getInstance().addItemAt(44, position);
	}

	@Override
	public int getEvasion() {
		int result;
		// The attacker subtracts this from its getAccuracy() in its hit roll, so -100 during the jump
		// states adds 100 to that roll.
		switch (stats[3]) {
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
			result = -100;
			break;
		default:
			result = stats[34] - 20;
			break;
		}
		return result;
	}

	@Override
	public int getAccuracy() {
		// With stats[33] at 0 and a target evasion of 0, the hit roll is 100.
		return stats[33] + 100;
	}

	@Override
	public short getY() {
		short y;
		switch (stats[3]) {
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
			// In the jump states the reported row is the landing row stored by startJump().
			y = (short) landingY;
			break;
		default:
			y = super.getY();
			break;
		}
		return y;
	}

	// Hits the player when it is in reach; a failed hit roll lets the player evade instead.
	private boolean tryAttackTarget() {
		// Reset on every call, so a stale true never survives a miss.
		attacked = false;
		if (!isFrameEventTick() || !hasHitboxThisTick()) return attacked;
		final Entity player = GameEngine.level.player;
		final HitTarget p = (HitTarget)player;
		if (p.canBeHitBy(this)
			&& this.getHitbox().intersects(player.getCollisionBox())
			&& this.isNear((Locatable) player))
		{
			// The chance is never below 20 percent: an accuracy of 50 against an evasion of 80 still
			// rolls 20.
			if (!GameUtils.rollPercent(Math.max(20, this.getAccuracy() - p.getEvasion()))) p.evade(this);
			else {
				p.takeHit(this, this.getFrameLowNibble());
				attacked = true;
			}
		}
		return attacked;
	}

	@Override
	public void update() {
		// Frame pushes apply even while stunned, and the stun countdown then returns before any
		// state logic runs.
		if (scriptState.update()) return;
		if (isFrameEventTick()) applyFrameMovement();
		if (stunTimer > 0) {
			stunTimer--;
			return;
		}
		dispatchAction();
		if (!isFrameEventTick()) return;
		// frameState[1] advances only on frames where attacked is false.
		if (!attacked) frameState[1] += getFrameNibbleC();
		applyFrameEvent();
	}

	private void applyFrameEvent() {
		switch (getSprite().getHighNibble(stats[7], frameState[0])) {
		case 2:
			EffectManager.getInstance().startWobble();
			break;
		case 4:
			EffectManager.getInstance().startFlashDefault(Integer.MAX_VALUE, 0);
			break;
		case 5:
			EffectManager.getInstance().startFlash(Integer.MAX_VALUE, 0xFF0000, 0);
			break;
		case 6:
			EffectManager.getInstance().startFlashDefault(3, 0xFFFFFF);
			break;
		case 7:
			EffectManager.getInstance().toggleFrameRate();
			break;
		case 8:
			EffectManager.getInstance().toggleInputRestriction();
			break;
		case 9:
			// The group id packs wall * 16 | roof, so wall 2 and roof 3 give 35.
			ParticleManager.getInstance().addGroup((short) (getFrameLowNibble() * 16 | getFrameNibbleC()), this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void applyFrameMovement() {
		// Only states 4 and 5 steer here. A -1 direction (within 4 pixels on both axes) keeps the
		// current facing.
		if (stats[3] != 4 && stats[3] != 5) {
			super.applyFrameMovement();
		} else if (lostTarget) {
			super.applyFrameMovement();
		} else if (chasing) {
			final short direction = Direction.directionBetween(position, wanderTarget);
			tryMove(direction == -1 ? getFacing() : direction, getAnimationInfoD(), getAnimationInfoD());
		} else {
			final short direction = Direction.directionBetween(position, GameEngine.level.player.getPosition());
			tryMove(direction == -1 ? getFacing() : direction, getAnimationInfoD(), getAnimationInfoD());
		}
	}

	@Override
	public void resetState() {
		super.resetState();
		skipKillRecord = false;
		// 24576 is 8192 | 16384. A finished monster is registered again and refilled from
		// statValues[0] and [1].
		if (combatState.testFlag(8192)) {
			combatState.clearFlag(24576);
			GameEngine.level.decCounter();
			statValues[10] = statValues[0];
			statValues[11] = statValues[1];
		}
		// State 26 is handled by walkIn.
		setState((short) 26);
	}

	// Fills in a fresh wander target near the current position, then switches to state 4 to walk there.
	protected void pickWanderTarget() {
		chasing = true;
		wanderTarget = null;
		// If randomInt(n) yields 0 to n-1, the first try spans dx -50 to 49 and dy -20 to 19.
		int dx = GameUtils.randomInt(100) - 50;
		int dy = GameUtils.randomInt(40) - 20;

		final TileMap map = GameEngine.level.tileMap;
		while (position.x + dx <= 0 || position.y + dy <= 0
				|| position.x + dx >= map.getPixelWidth()
				|| position.y + dy >= map.getPixelHeight()
				|| map.isBlocked(position.x + dx, position.y + dy)) {
			// Retries keep dy at 0, so later tries vary only horizontally.
			dx = GameUtils.randomInt(100) - 50;
			dy = 0;
		}

		wanderTarget = new Point(dx + position.x, dy + position.y);
		setState((short) 4);
	}

	/**
	 * Counts calls and returns true for the first frameRate calls, until wanderSteps is reset to
	 * 0.
	 */
	protected boolean hasStepsLeft() {
		wanderSteps++;
		return wanderSteps <= GameEngine.frameRate;
	}
	
	private void dispatchAction() {
		// While showHpBar is set only state 0 steps, and frameTick does not advance.
		if (showHpBar) {
			switch (stats[3]) {
			case 0:
				movement.update();
				break;
			default:
				break;
			}
		} else {
			frameTick++;
			switch (stats[3]) {
			case 0:
				movement.update();
				break;
			case 1:
			case 3:
				idleOrChase();
				break;
			case 4:
			case 5:
				wanderOrChase();
				break;
			case 6:
			case 7:
			case 8:
			case 9:
				pursueTarget();
				break;
			case 10:
			case 11:
			case 12:
				finishHitReaction();
				break;
			case 13:
				moveAlongJumpArc();
				break;
			case 14:
			case 15:
			case 16:
				resumeFallAfterAirHit();
				break;
			case 17:
			case 18:
			case 19:
				moveAlongJumpArc();
				break;
			case 20:
				finishLanding();
				break;
			case 21:
				finishGettingUp();
				break;
			case 22:
				tryAttackThenFace();
				break;
			case 23:
				finishDying();
				break;
			case 25:
				markAggro();
				break;
			case 26:
				walkIn();
				break;
			default:
				break;
			}
		}
	}
	
	// Moves along the jump arc and lands back on the row stored by startJump().
	private void moveAlongJumpArc() {
		// Clamps the step so nextRow lands exactly on landingY instead of passing it.
		if (getRow() + jumpStep > landingY) {
			jumpStep = landingY - getRow();
		}
		final int row = getRow();
		final int nextRow = jumpStep + row;
		// tryMove runs on the row returned by getY(), which is landingY in jump states. The arc
		// row is restored right after.
		setY(getY());
		tryMove(-1, getFacing() == 0 ? -getAnimationInfoA() : getAnimationInfoA(), 0);
		setY(nextRow);
		// The step grows by gravity each frame. Starting at -6 with gravity 2, the row moves by
		// -6, -4, -2, 0, 2 and so on.
		jumpStep += getAnimationInfoC();
		// Landing hands over to state 20, then 21, where hp is finally checked.
		if (nextRow == landingY) {
	        this.setState((short)20);
		}
	}
	
	private void resumeFallAfterAirHit() {
		if (isStopped()) {
			// Maps states 14, 15 and 16 to 17, 18 and 19 once the animation stops.
			setState((short)(stats[3] - 14 + 17));
			jumpStep = getAnimationInfoB();
		}
	}
	
	private void startJump() {
		// Stores the current row as the landing row and the first arc step.
		landingY = getRow();
		jumpStep = getAnimationInfoB();
	}
	
	/**
	 * Runs once the hit animation stops. State 10 returns to idle, 11 starts a jump from the
	 * current row, and 12 goes to the hp check.
	 */
	private void finishHitReaction() {
		if (isStopped()) {
			switch (stats[3]) {
			case 10:
				faceTarget();
				setState((short) 3);
				break;
			case 11:
				setState((short) 13);
				startJump();
				break;
			case 12:
				setState((short) 21);
				break;
			default:
				break;
			}
		}
	}
	
	private void faceTarget() {
		setDirection(Direction.compareAtLeast(getX(), GameEngine.level.player.getX()));
		setFacing(getFacing());
	}

	private void tryAttackThenFace() {
		tryAttackTarget();
		if (isStopped()) {
			faceTarget();
			setState((short) 3);
		}
	}

	private void resetAggro() {
		lostCount = 0;
		lostTarget = false;
		resting = true;
	}

	private void die() {
		combatState.setFlag(16384);
		setState((short) 23);
		QuestManager.getInstance().notifyMonsterKilled(stats[29]);
	}
	
	private void finishGettingUp() {
		if (isStopped()) {
			if (statValues[10] <= 0) die();
			else setState((short) 22);
		}
	}

	private void finishLanding() {
		if (isStopped())
			setState((short) 21);
	}

	private void finishDying() {
		if (isStopped()) {
			// Skipped on any frame where frameTick is 1.
			if (frameTick == 1) return;
			
			// 8192 makes canBeHitBy() false, and resetState() uses it to revive the monster.
			combatState.setFlag(8192);
			countKill();
			combatState.clearFlag(24);

			// Passes statValues[9] to whoever dealt the last hit.
			if (currentAttacker != null) {
				currentAttacker.gainExp(statValues[9]);
			}
			if (GameUtils.rollChance(stats[38] + GameEngine.level.player.statValues[15], 1000)) {
				LootDropQueue.getInstance().addDrop(new Point(this.getPosition().x, this.getY()),
						stats[37]);
			}
		}
	}

	private void countKill() {
		GameEngine.level.incCounter();
		if (stats[42] == 1) {
			GameEngine.level.unregisterKeyEnemy();
		}
		// forceKill sets skipKillRecord so the kill is not recorded, and resetState() clears it.
		if (!skipKillRecord) {
			GameEngine.level.recordKill(stats[29]);
		}
	}

	// Kills the monster without recording the kill.
	public void forceKill() {
		skipKillRecord = true;
		statValues[10] = 0;
		combatState.setFlag(16384);
		setState((short) 23);
	}

	private void markAggro() {
		if (isStopped()) {
			hasAggroed = true;
			this.faceTarget();
			setState((short) 3);
		}
	}
	
	private void walkIn() {
		byte speed = this.getAnimationInfoA();
		tryMove(getFacing(), speed, speed);
		
		if (this.isStopped()) {
			setState((short) 3);
		}
	}

	private void pursueTarget() {
		tryAttackTarget();
		if (isStopped()) {
			// resting makes idleOrChase wait frameRate calls before acting again.
			resting = true;
			setState((short) 3);
		}
	}

	private void wanderOrChase() {
		final byte speed = this.getAnimationInfoA();
		// Backs off along the facing and returns to idle after the reach check passes or after 4
		// stops.
		if (lostTarget) {
			tryMove(getFacing(), speed, speed);
			if (isStopped()) {
				if (inReach(GameEngine.level.player)) {
					resetAggro();
					faceTarget();
					setState((short) 3);
				} else {
					lostCount++;
					if (lostCount >= 4) {
						resetAggro();
						faceTarget();
						setState((short) 3);
					}
				}
			}
		} else if (chasing) {
			final byte direction = Direction.directionBetween(position, wanderTarget);
			setFacing(direction);
			tryMove(direction == -1 ? getFacing() : direction, speed, speed);
			// A -1 direction means wanderTarget is within 4 pixels on both axes, which counts as
			// arrived.
			if (direction == -1 || inDetectArea(GameEngine.level.player)) {
				chasing = false;
				setState((short) 3);
			}
		} else {
			final short direction = Direction.directionBetween(position, GameEngine.level.player.getPosition());
			setFacing(direction);
			tryMove(direction == -1 ? getFacing() : direction, speed, speed);
			if (inDetectArea(GameEngine.level.player)) {
				faceTarget();
				setState((short) 3);
			}
		}
	}

	protected void idleOrChase() {
		// Without a player, or once the player has 8192, flag 8 is dropped and canBeHitBy() refuses
		// hits.
		if (GameEngine.level.player == null
				|| GameEngine.level.player.getCombatState().testFlag(8192)) {
			combatState.clearFlag(8);
		}

		if (resting) {
			// rest for a while
			if (!hasStepsLeft()) {
				wanderSteps = 0;
				resting = false;
			}
		} else if (inAggroArea(GameEngine.level.player)) {
			// The first sighting goes once through state 25 (markAggro), which sets hasAggroed.
			if (!hasAggroed) {
				setState((short) 25);
			} else if (inDetectArea(GameEngine.level.player)) {
				// With stats[28] percent it attacks in state randomInt(3) + 6. Otherwise it backs
				// off in state 4.
				if (GameUtils.rollPercent(stats[28])) {
					faceTarget();
					setState((short) (GameUtils.randomInt(3) + 6));
				} else {
					lostTarget = true;
					this.setDirection(Direction.compareAtLeast(GameEngine.level.player.getX(), this.getX()));
					this.setVariant(Direction.compareAtLeast(this.getX(), GameEngine.level.player.getX()));
					setState((short) 4);
				}
			} else {
				// stats[26] percent picks state 5, otherwise state 4.
				if (GameUtils.rollPercent(stats[26])) setState((short) 5);
				else setState((short) 4);
				faceTarget();
			}
		} else {
			// Leaving the aggro box forgets the aggro and starts a new wander.
			hasAggroed = false;
			pickWanderTarget();
		}
	}

	protected boolean inAggroArea(Entity other) {
		// The box is 2 * stats[17] wide and is centred by moving its corner back by half, so x 100
		// with stats[17] 30 spans 70 to 130.
		aggroBox.setLeft(position.x - stats[17]);
		aggroBox.setTop(position.y - stats[18]);
		return aggroBox.containsPoint(other.getPosition());
	}

	protected boolean inDetectArea(Entity other) {
		detectBox.setLeft(position.x - stats[21]);
		detectBox.setTop(position.y - stats[22]);
		return detectBox.containsPoint(other.getPosition());
	}

	protected boolean inReach(Entity other) {
		reachBox.setLeft(position.x - stats[19]);
		reachBox.setTop(position.y - stats[20]);
		return reachBox.containsPoint(other.getPosition());
	}

	// Whether the monster is on screen, checked by its position or by its bounds depending on stats[39].
	public boolean canUseItem() {
		boolean onScreen;
		// Type 0 tests the position point and type 3 tests the bounds. Any other type reports
		// false.
		switch (stats[39]) {
		case 0:
			onScreen = Camera.getInstance().viewport.containsPoint(position);
			break;
		case 3:
			onScreen = Camera.getInstance().viewport.intersects(bounds);
			break;
		default:
			onScreen = false;
			break;
		}
		return onScreen;
	}

	public int getTriggerType() {
		return stats[39];
	}

	public boolean matchesTrigger(int value) {
		// Only trigger types 1, 4 and 5 compare against stats[40].
		switch (stats[39]) {
		case 1:
		case 4:
		case 5:
			return stats[40] == value;
		default:
			return false;
		}
	}

	@Override
	protected void afterLoad() {
		final short animation = stats[7];
		setState((short) 3);
		setAnimation(animation);
		// Must be allocated before updateStats. Index 10 is current hp and 0 is max, and 11
		// starts from 1.
		statValues = new int[12];
		level = stats[30];
		// A negative stats[29] is passed as 1.
		updateStats(stats[29] < 0 ? 1 : stats[29]);
		statValues[10] = statValues[0];
		statValues[11] = statValues[1];
		aggroBox = new Rect(0, 0, stats[17] * 2, stats[18] * 2);
		detectBox = new Rect(0, 0, stats[21] * 2, stats[22] * 2);
		reachBox = new Rect(0, 0, stats[19] * 2, stats[20] * 2);
		if (stats[42] == 1) {
			GameEngine.level.registerKeyEnemy();
		}
		if (stats[43] == 1) {
			markerFrameState = new short[2];
		}
		// The image and width are static and are loaded only by the first monster.
		if (hpBarImage == null) {
			hpBarImage = GameUtils.loadImage("/img/monsterHp.png");
			hpBarWidth = hpBarImage.getWidth();
		}
	}

	@Override
	protected void onStateChanged() {
		// Animation is the state minus 3. State 0 plays 1, 1 plays 0, 2 plays 20, 26 plays
		// stats[41], and any other state n plays n - 3.
		int animation = stats[3];
		switch (animation) {
		case 0:
			animation = 4;
			break;
		case 1:
			animation = 3;
			break;
		case 2:
			animation = 23;
			break;
		case 26:
			animation = (short) (stats[41] + 3);
			break;
		default:
			break;
		}
		animation -= 3;
		setAnimation((short) animation);
	}
}
