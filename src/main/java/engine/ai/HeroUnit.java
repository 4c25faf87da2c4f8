/*
 * A player unit reads one packed command per frame from a command stream and runs a numbered state
 * machine: idle, walk, dash, a four-step attack chain, skill casts, evade, hit, knockdown, get-up
 * and death. On frame-event ticks it checks its hitbox against the level's tracked objects and
 * rolls accuracy against evasion. Landed hits feed a timed combo counter, which raises damage and
 * can start a final phase. Stats sit in one int array by index, where [0]/[10] and [1]/[11] are
 * max and current HP and SP. afterLoad must run before update, because it builds the command
 * stream, skill book and stat array.
 */
package engine.ai;

import app.core.Painter;
import app.core.Point;
import app.core.Rect;
import engine.GameEngine;
import engine.camera.Camera;
import engine.data.GameData;
import engine.data.LevelAssets;
import engine.data.UiLayout;
import engine.effect.EffectManager;
import engine.effect.impl.CompletionListener;
import engine.effect.impl.SpriteListEffect;
import engine.input.KeyState;
import engine.input.MusicHelper;
import engine.input.Persistent;
import engine.input.combo.ComboSet;
import engine.movement.Direction;
import engine.particle.Particle;
import engine.particle.ParticleManager;
import engine.save.SaveData;
import engine.save.UnitRoster;
import engine.scene.SceneBase;
import engine.scene.PurchaseMenu;
import engine.scene.ResultScene;
import engine.session.UltimateAnimation;
import engine.sound.GameUtils;
import engine.sound.SoundManager;
import engine.sprite.SpriteData;
import engine.world.entity.Attacker;
import engine.world.entity.HitTarget;
import engine.world.entity.Entity;
import engine.world.entity.Locatable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HeroUnit extends Entity implements Persistent, HitTarget, Attacker {

	/**
	 * Resource that afterLoad hands to ComboSet to build the per-frame command stream.
	 */
	private static final String ORDERS_PATH = "/res/orders.bin";

	/**
	 * Caps comboWindow in updateCombo and is the full-bar length drawStatus measures the remaining
	 * time against.
	 */
	private static final int MAX_STAT = 10000;

	private static final long MAX_WAIT_MS = 10000;
	private static final short NO_ACTION = 0x0000;

	private static final int COMBO_DELAY = 30;
	private static final int RANGE_DELAY = 60;
	public static final int MAX_RANK = 9;
	public static final int MAX_SUB_RANK = 5;
	private static final int BASE_HP = 200;
	private static final int BASE_SP = 50;
	/**
	 * Paired by index with LEVEL_BONUSES, and must stay in ascending order for
	 * getAttackBonusPercent's downward search.
	 */
	private static int[] LEVEL_THRESHOLDS = { 50, 100, 200, 400 };
	private static final int[] LEVEL_BONUSES = { 5, 10, 20, 50 };

	/**
	 * Static, so every instance shares it; enterAutoMode lowers it to 10 and exitAutoMode restores
	 * 50.
	 */
	private static int COMBO_LIMIT = 50;

	private static final CompletionListener COMBO_END_LISTENER = new ComboEndListener();

	/**
	 * Decoded each update from the command's high and low byte: type 1 moves or turns, 2 dashes, 3
	 * attacks, 4 casts the lane in actionParam, and 0 ends a walk.
	 */
	private byte actionType;
	private byte actionParam;

	private ComboSet orderStream;

	/**
	 * comboStartTime holds the time of the last counted hit, and comboWindow is how many
	 * milliseconds after it the next hit still counts.
	 */
	private short comboCount;
	private int comboWindow;
	private long comboStartTime;
	private long lastSkillTime;

	/**
	 * Both are cleared at the start of every scanTargets; damageAgainst sets criticalHit while a
	 * hit is resolved inside that scan.
	 */
	private boolean attackedThisTurn;
	private boolean criticalHit;
	/**
	 * Set when an attack command arrives mid-swing and consumed once the swing's animation stops.
	 */
	private boolean chainInputQueued;

	private boolean stunned;

	/**
	 * Stays null until setBankOverride first captures the sprite's bank state; it is passed as-is
	 * to renderWithBanks.
	 */
	private short[] bankOverrides;
	public int animationSet;

	public SaveData skillBook;

	public int gold;

	public int exp;

	public short statPoints;

	/**
	 * Frame state for the aura drawn in draw; a fresh array is assigned when the final phase ends,
	 * so the aura restarts next time.
	 */
	short[] auraFrameState = new short[2];

	/**
	 * Length of the final phase in milliseconds; addTimeBonus extends it and it is saved and
	 * loaded.
	 */
	private long skillCooldownMs = 10000;

	public boolean autoPaused = false;
	public boolean autoEnabled = true;
	private boolean inFinalPhase = false;
	private int comboStreak = 0;

	/**
	 * rankLevel also sets the SP cost of skills: the threshold is statValues[1] / (rankLevel + 4).
	 */
	private int rankLevel = 0;
	private int subRankLevel = 0;

	private boolean ultimateUsed = false;
	/**
	 * Throttles the "lack of SP" message to at most one per second.
	 */
	private long lastFailMessageTime = 0;

	private static void addAttack(int[] values, int amount) {
		values[6] += amount;
	}

	/**
	 * Adds the raw amount at index, then spreads it into derived stats for indexes 2 to 5.
	 * Example: index 4, amount 7, remainder [18] = 0 gives [4] += 7, [13] and [12] += 1, and [18]
	 * = 2.
	 */
	public static void applyStat(int[] values, int index, int amount) {
		values[index] += amount;
		switch (index) {
		case 2:
			addAttack(values, amount);
			break;
		case 3:
			addSkillAttack(values, amount);
			break;
		case 4:
			addAccuracyAndCrit(values, amount);
			break;
		case 5:
			addEvasion(values, amount);
			break;
		}
	}

	/**
	 * Example: the first hit sets the window to 2000 ms. A hit 1500 ms later counts as 2, extends
	 * the window to 2150 and shows the number. A hit after the window closes resets the count and
	 * is not itself counted.
	 */
	private void updateCombo() {
	    long now = System.currentTimeMillis();
	    if (comboCount == 0) {
	        comboStartTime = now;
	    }
	    
	    // The hit counts while the combo window (comboWindow) since the last hit is still open.
	    if (now - comboStartTime <= comboWindow) {
	        comboCount++;
	        comboWindow = Math.min(comboWindow + 150, MAX_STAT); // Refills the time bar
	        if (comboCount == 1) comboWindow = 2000;
	        comboStartTime = now;
	        if (comboCount > 1) showCombo(comboCount);
	    } else {
	        comboCount = 0;
	        comboStreak = 0;
	        endCombo();
	    }
	}

	/**
	 * The high nibble of the current frame's event data picks a screen effect. Case 9 builds the
	 * particle group id from the low nibble times 16, or'ed with nibble C.
	 */
	private void applyFrameEvent() {
		boolean toggled = false;
		switch (getSprite().getHighNibble(stats[7], frameState[0])) {
		case 1:
			// Flips stunned each time it runs. While stunned, the frame push is reversed and the
			// sprite is mirrored, until the next setState or stopped animation.
			stunned = !stunned ? true : toggled;
			break;
		case 0x02:
			EffectManager.getInstance().startWobble();
			break;
		case 0x03:
			if (attackedThisTurn) {
				EffectManager.getInstance().startWobble();
			}
			break;
		case 0x04:
			EffectManager.getInstance().startFlashDefault(Integer.MAX_VALUE, 0);
			break;
		case 0x05:
			EffectManager.getInstance().startFlash(Integer.MAX_VALUE, 0x00ff0000, 0);
			break;
		case 0x06:
			EffectManager.getInstance().startFlashDefault(3, 0x00ffffff);
			break;
		case 0x07:
			EffectManager.getInstance().toggleFrameRate();
			break;
		case 0x08:
			EffectManager.getInstance().toggleInputRestriction();
			break;
		case 0x09:
			ParticleManager.getInstance().addGroup(
					(short) ((getFrameLowNibble() * 16) | getFrameNibbleC()), this);
			break;
		}
	}

	/**
	 * stats[3] holds the current state. States without a case, such as 2 and 27, only advance
	 * frameTick.
	 */
	private void runActionState() {
		frameTick++;
		switch (stats[3]) {
		case 0x00:
			movement.update();
			break;
		case 0x01:
		case 0x03:
			actionIdle();
			break;
		case 0x04:
			actionWalk();
			break;
		case 0x05:
			actionDash();
			break;
		case 0x06:
		case 0x07:
		case 0x08:
		case 0x09:
		case 0x0a:
			actionAttackChain();
			break;
		case 0x0b:
		case 0x0c:
		case 0x0d:
		case 0x0e:
		case 0x0f:
		case 0x10:
		case 0x11:
		case 0x12:
		case 0x13:
		case 0x14:
			actionSkillCast();
			break;
		case 0x15:
			actionEvade();
			break;
		case 0x16:
		case 0x17:
			actionHit();
			break;
		case 0x18:
			actionKnockedDown();
			break;
		case 0x19:
			actionGetUp();
			break;
		case 0x1a:
			actionDie();
			break;
		case 0x1c:
			actionGuard();
			break;
		}
	}

	private void actionEvade() {
		// The frameTick check keeps the state from ending on the tick counted as 1, even if the
		// animation already reports stopped.
		if (isStopped() && frameTick != 1) {
			setState((short) 3);
		}
	}

	private void actionGuard() {
		if (isStopped() && frameTick != 1) {
			setState((short) 3);
		}
	}

	private void actionGetUp() {
		// Getting up can still land hits, since the scan runs before the stop check.
		scanTargets();
		if (isStopped()) {
			setState((short) 3);
		}
	}

	private void actionKnockedDown() {
		if (isStopped()) {
			// Knockdown (24) leads into get-up (25), which returns to idle.
			setState((short) 25);
		}
	}

	private void trySpendSkill() {
		if (actionType != 0x0004 || GameEngine.level.isPaused()) {
			return;
		}
		short slot = skillBook.getGrid(0, actionParam);
		// The cast goes ahead only when isCooldownReady returns false for this lane. Cooldowns are
		// kept per stage * 5 + lane, as trySkillCast and the HUD do; this grid is stage 0.
		if (slot == -1 || !skillBook.isInGrid(slot)
				|| skillBook.isCooldownReady(actionParam)) {
			return;
		}
		short cost = GameData.tileStats[slot][GameData.tileSlot9];
		// Example: max SP 100 at rank 0 needs 25 current SP. adjustHpSp then deducts that
		// threshold rather than cost, because spDelta is negative.
		if (statValues[11] >= statValues[1] / (rankLevel + 4)) {
			adjustHpSp(0, -cost);
			short duration = GameData.tileStats[slot][GameData.tileSlot8];
			skillBook.setCooldown(actionParam, duration * 1000L
					+ System.currentTimeMillis());
			// The cast state is 11 plus the tile's group.
			setState((short) (0x000b + SaveData.groupOf(slot)));
			MusicHelper.playSkill();
		}
	}

	private void actionDie() {
		if (isStopped() && frameTick != 1) {
			// Flag 0x2000 makes canBeHitBy return false and stops draw from calling tryInteract.
			combatState.clearFlag(0x0018);
			combatState.setFlag(0x2000);
		}
	}

	private void actionHit() {
		if (isStopped() && frameTick != 1) {
			setDirection(getVariant());
			// takeHit enters state 22 + hitLevel. The light hit (22) returns to idle, while 23
			// drops into knockdown (24).
			if (stats[3] == 23) {
				setState((short) 24);
			} else {
				setState((short) 3);
			}
		}
	}

private void scanTargets() {
		attackedThisTurn = false;
		criticalHit = false;
		// Hits resolve only on a frame-event tick whose frame carries a hitbox.
		if (!isFrameEventTick() || !hasHitboxThisTick()) {
			return;
		}
		for (int index = 0; index < GameEngine.level.trackedCount; index++) {
			Entity entity = GameEngine.level.objects[GameEngine.level.trackedIndices[index]];
			if (entity == null) {
				continue;
			}
			if (entity instanceof HitTarget) {
				HitTarget target = (HitTarget) entity;
				if (target.canBeHitBy(this)
						&& getHitbox().intersects(entity.getCollisionBox())
						&& isNear((Locatable) entity)) {
					// Hit chance is this unit's getAccuracy minus the victim's getEvasion, in percent, but
					// never below 20. A miss lets the victim react through evade.
					if (!GameUtils.rollPercent(Math.max(20, getAccuracy() - target.getEvasion()))) {
						target.evade(this);
					} else {
						attackTarget(target);
					}
				}
			}
		}
		// One sound per scan: a miss sound if nothing was hit, otherwise a critical or normal
		// sound depending on the last damage roll.
		if (!attackedThisTurn) {
			MusicHelper.playCritHit(false);
		} else if (criticalHit) {
			MusicHelper.playCritHit(true);
		} else {
			MusicHelper.playNormalAct();
		}
	}

	private void actionDash() {
		// Unlike walking, the dash uses both animation values for its move.
		tryMove(getFacing(), getAnimationInfoA(), getAnimationInfoB());
		if (isStopped()) {
			setState((short) 3);
			return;
		}
		switch (actionType) {
		case 0x0003:
			// An attack during a dash jumps to chain state 10, which ends back at idle.
			setState((short) 10);
			break;
		}
	}

	private void actionAttackChain() {
		scanTargets();
		if (isStopped()) {
			if (chainInputQueued) {
				chainInputQueued = false;
				// The attack chain runs 6→7→8→9 while actionType 3 arrives during each state.
				// States 9 and 10, or a chain with no input, fall back to 3.
				if (stats[3] < 9) {
					setState((short) (stats[3] + 1));
				} else {
					setState((short) 3);
				}
			} else {
				setState((short) 3);
			}
			return;
		}
		// A skill command mid-swing can cancel the chain into a cast through trySpendSkill.
		switch (actionType) {
		case 0x0003:
			chainInputQueued = true;
			break;
		case 0x0004:
			trySpendSkill();
			break;
		}
	}

	private void actionSkillCast() {
		scanTargets();
		if (isStopped() && frameTick != 1) {
			setState((short) 3);
		}
	}

	private void actionIdle() {
		switch (actionType) {
		case 0x0001:
			// Directions 2 and 3 change the facing but leave the variant as it was.
			if (actionParam != 2 && actionParam != 3) {
				setVariant(actionParam);
			}
			setDirection(actionParam);
			setState((short) 4);
			break;
		case 0x0002:
			tryDash();
			break;
		case 0x0003:
			tryAttack();
			break;
		case 0x0004:
			trySpendSkill();
			break;
		}
	}

	private void actionWalk() {
		// The walk moves every tick, and the loop continues while commands of type 1 keep
		// arriving.
		tryMove(getFacing(), getAnimationInfoA(), getAnimationInfoA());
		switch (actionType) {
		case 0x0000:
			setDirection(getVariant());
			setState((short) 3);
			break;
		case 0x0001:
			if (getFacing() != actionParam) {
				if (actionParam != 2 && actionParam != 3) {
					setVariant(actionParam);
				}
				setDirection(actionParam);
			}
			break;
		case 0x0002:
			tryDash();
			break;
		case 0x0003:
			// Starts the chain directly, with no pause check, unlike tryAttack.
			setState((short) 6);
			break;
		case 0x0004:
			trySpendSkill();
			break;
		}
	}

	private void attackTarget(HitTarget victim) {
		// Each landed hit restores 1 SP, capped at max. The frame's low nibble becomes the
		// victim's hitLevel.
		adjustHpSp(0, 1);
		victim.takeHit(this, getFrameLowNibble());
		updateCombo();
		EffectManager.getInstance().addRandomSprite(((Entity) victim).getPosition());
		attackedThisTurn = true;
	}

	/**
	 * Doubles the amount into skill attack [7]. [17] keeps (old remainder + amount) % 2.
	 */
	private static void addSkillAttack(int[] values, int amount) {
		int total = values[17] + amount;
		values[7] += amount * 2;
		values[17] = total % 2;
	}

	/**
	 * Every 5 points, counting the remainder carried in [18], add 1 to [13] and [12]. Example:
	 * remainder 3 plus 4 gives +1 each and leaves 2.
	 */
	private static void addAccuracyAndCrit(int[] values, int amount) {
		int total = values[18] + amount;
		values[13] += total / 5;
		values[12] += total / 5;
		values[18] = total % 5;
	}

	/**
	 * Same five-point rule for [14], carrying the remainder in [19].
	 */
	private static void addEvasion(int[] values, int amount) {
		int total = values[19] + amount;
		values[14] += total / 5;
		values[19] = total % 5;
	}

	@Override
	protected void applyFrameMovement() {
		int effect = getFrameNibbleB();
		if (effect != 0) {
			tryMove(getFacing(), (short) (stunned ? -effect : effect), 0);
		}
	}

	/**
	 * Neither rankUp nor rankUpSub checks these limits, so callers must call these first.
	 */
	public boolean canRankUp() {
	    return (rankLevel + 1) < MAX_RANK;
	}

	public boolean canSubRankUp() {
	    return (subRankLevel + 1) < MAX_SUB_RANK;
	}

	public int getRank() {
	    return rankLevel;
	}
	public int getSubRank() {
	    return subRankLevel;
	}
	/**
	 * The gain grows with the new level: sub-rank 1 adds 200 max HP, 2 adds 400. HP is then
	 * refilled.
	 */
	public void rankUpSub() {
		subRankLevel += 1;
	    statValues[0] += subRankLevel * 200;
	    statValues[10] = statValues[0];
	}
	
	/**
	 * Rank 1 adds 50 max SP, rank 2 adds 100. SP is refilled, and the higher rank also lowers the
	 * per-skill SP threshold.
	 */
	public void rankUp() {
		rankLevel += 1;
		statValues[1] += rankLevel * 50;
		statValues[11] = statValues[1];

	}
public void enterAutoMode() {
		
		autoPaused = true;
		autoEnabled = false;
		COMBO_LIMIT = 10;
		resetSkillBook();
	}
	
	/**
	 * The skill book is reset to stage 0 with only bit 0 set, unless a purchase exists.
	 */
	public void exitAutoMode() {
		autoPaused = false;
		autoEnabled = true;
		if (!PurchaseMenu.hasAnyPurchase()) {
		skillBook.setStage((short)0);
		skillBook.clearBits();
        skillBook.setBit((short)0);
		}
		COMBO_LIMIT = 50;
		
	}
	public void endCombo(){
		
		EffectManager.getInstance().releaseFixedSprites();
		
		
	}
	/**
	 * Unlike endCombo, this also zeroes the count and window, clears fixed sprites and flips the
	 * combo layout cell.
	 */
	public void resetCombo(){
		comboCount = 0;
		comboWindow = 0;
	    EffectManager.getInstance().clearFixedSprites();
	    UiLayout.getInstance().setAlternate(8, 11, true);
	}

	public void updateFinalPhase() {
	    long now = System.currentTimeMillis();
	    
	    // Reaching COMBO_LIMIT starts the final strike.
	    if (!inFinalPhase) {
	        // comboStreak is zeroed only when a combo breaks or the unit is hit, so one combo can
	        // trigger the final phase once. Example: with limit 50, the 50th counted hit starts
	        // it.
	        if (comboCount >= COMBO_LIMIT && comboStreak <= 0) {
	            inFinalPhase = true;
	            lastSkillTime = now;
	            comboStreak ++;
	            EffectManager.getInstance().reset();
	            EffectManager.getInstance().startFlashDefault(Integer.MAX_VALUE, 0);
	            EffectManager.getInstance().blockInput();
	            ParticleManager.getInstance().addGroup((short)0x21, new Point(Camera.getInstance().viewport.getCenterX(), Camera.getInstance().viewport.getCenterY()), false);
	        }
	    } else {
	        // Once skillCooldownMs has passed, the final phase ends.
	        if (now - lastSkillTime > skillCooldownMs) {
	            inFinalPhase = false;
	            ultimateUsed = false;
	            auraFrameState = new short[2];
	        }
	    }
	    // autoEnabled is forced off during the phase and comes back afterwards only if auto is not
	    // paused.
	    if(inFinalPhase) {
	    	autoEnabled = false;
	    }else {
	    	if(!autoPaused) {
	    	autoEnabled = true;
	    	}
	    }
	}

	/**
	 * Searches thresholds from the highest down and returns the bonus for the first one reached.
	 * Example: 250 hits gives 20, 120 gives 10, and 30 finds none and gives 0.
	 */
	public int getAttackBonusPercent() {
		int bonus = 0;
		if (comboCount > 0) {
			int length = LEVEL_THRESHOLDS.length;
			do {
				if (--length < 0) {
					return bonus;
				}
			} while (comboCount < LEVEL_THRESHOLDS[length]);
			bonus = LEVEL_BONUSES[length];
		}
		return bonus;
	}
	
	public void resetSkillBook() {
		skillBook.setAllBits();
		skillBook.resetGrid();
		skillBook.setStage((short)1);
	}
	/**
	 * Each call adds one level, resets exp and grants 5 stat points.
	 */
	public void advanceLevel() {
		int increment = 1;
		level += increment;
		exp = 0;
		statPoints += 5;
		if (level != 1) {
			// For levels past 1, the gains for the first ten stats go through addStat, so derived
			// stats move with them.
			int[] gains = computeStats(level - 1, level, 0);
			for (int index = 0; index < 10; index++) {
				if (gains[index] != 0) {
					addStat(index, gains[index]);
				}
			}
		} else {
			// At level 1, derived stats are built once from base indexes 2 to 5 after updateStats.
			updateStats(0);
			addAttack(statValues, statValues[2]);
			addSkillAttack(statValues, statValues[3]);
			addAccuracyAndCrit(statValues, statValues[4]);
			addEvasion(statValues, statValues[5]);
		}
		syncStatsToBase();
	}

	public void syncStatsToBase() {
		statValues[10] = statValues[0];
		statValues[11] = statValues[1];
	}

	public void clearSkillSlots() {
		// Unequips slots 0 to 5 through applySkill, which also re-clamps HP and SP, then clears
		// the rosters.
		for (int index = 0; index < 6; index++, index = (byte) index) {
			applySkill((byte) index);
		}
		skillBook.clearRosters();
	}

	@Override
	public int getDefense() {
		return statValues[8];
	}

    @Override
    public int damageAgainst(HitTarget victim) {
        int base = statValues[6];

        int bonus = getAttackBonusPercent();
        if (bonus > 0) base += (bonus * base) / 100;

        if (PurchaseMenu.isBurstModeBought()) {
        	base *= 2;
        	} 

        switch (stats[3]) {
        case 11: case 12: case 13: case 14: case 15: case 16: case 17: case 18: case 19: case 20: {
            int index = stats[3] - 11;
            // Casts 11 to 20 scale by tileListC's percent, then add skill attack. Example: 110 at
            // 150% plus 30 gives 195.
            base = base * GameData.tileListC[index][6] / 100 + statValues[7];
            break;
        }
        }

        // The victim's getDefense is subtracted before jitter. Both branches floor the result at 1,
        // so a hit always deals damage.
        int difference = base - victim.getDefense();
        int jitter = GameUtils.randomInt(10) - 5;
        int total;

        // Critical chance is [12] percent, capped at 70.
        if (GameUtils.rollPercent(Math.min(70, statValues[12]))) {
            criticalHit = true;
            EffectManager.getInstance().startWobble();
            EffectManager.getInstance().startFlashDefault(2, 0x00ffffff);
            EffectManager.getInstance().addOrRestartItem(3, 1, getPosition());
            EffectManager.getInstance().addOrRestartItem(3, GameUtils.randomInt(2) + 7,((Entity) victim).getPosition());
            total = Math.max(1, difference * 2 + jitter);
            EffectManager.getInstance().addCriticalDamageNumber(total,((Entity) victim).getPosition().minus(new Point(0, 40)),(byte) 0);
        } else {
            total = Math.max(1, difference + jitter);
            EffectManager.getInstance().addDamageNumber(total,((Entity) victim).getPosition().minus(new Point(0, 40)),(byte) 0);
        }

        return total;
    }

	/**
	 * The packed slot carries the unit in its high 16 bits and the roster index in its low 16
	 * bits. Parsing the bank needs the name's first two characters to be digits, or
	 * Integer.parseInt throws.
	 */
	public void applySkill(byte slotType) {
		int packed = skillBook.takeSlot(slotType);
		if (packed == -1) {
			return;
		}
		short unit = (short) ((packed >> 16) & 0xffff);
		UnitRoster roster = skillBook.getRoster(unit);
		roster.copyNegatedStats(packed & 0xffff, statValues);
		roster.clearFlag(packed & 0xffff);
		String text = GameData.entryNames[unit][2];
		if (text != null && !text.equals("")) {
			setBankOverride(Integer.parseInt(text.substring(0, 2)), 0, 0);
		}
		// Current HP and SP are clamped to their maxima after the slot's stats are removed.
		if (statValues[10] > statValues[0]) {
			statValues[10] = statValues[0];
		}
		if (statValues[11] > statValues[1]) {
			statValues[11] = statValues[1];
		}
	}

	/**
	 * Same lookup as applySkill but leaves the slot in place and writes into out, for previews.
	 */
	public void applySkillStats(byte slotType, int[] out) {
		int slot = skillBook.getSlot(slotType);
		if (slot == -1) {
			return;
		}
		skillBook.getRoster((short) ((slot >> 16) & 0xffff))
				.copyNegatedStats(slot & 0xffff, out);
	}

	@Override
	public void gainExp(int amount) {
		int delta = amount;
		
		// Example: needing 100 at exp 90, a gain of 30 levels up; double exp turns 30 into 60.
		if (PurchaseMenu.isDoubleExpBought()) {
			delta *= 2;
		}
		exp += delta;
		// Only one level per call. advanceLevel sets exp to 0, so any excess is dropped.
		if (exp >= statValues[9]) {
			advanceLevel();
			EffectManager.getInstance().addItem(6, 1, getPosition());
			MusicHelper.playLevelUp();
		}
	}

public void adjustHpSp(int hpDelta, int spDelta) {
    if (hpDelta > 0) {
        System.out.println("hello");
    }
    
    // HP has an upper clamp only, so heavy damage can push it negative; takeHit treats <= 0 as
    // death.
    statValues[10] = Math.min(statValues[10] + hpDelta, statValues[0]);
    // Any negative spDelta spends the fixed threshold rather than its own amount when enough SP is
    // present; otherwise the delta is added directly.
    if (spDelta < 0 && statValues[11] >= statValues[1] / (rankLevel + 4)) {
        statValues[11] -= statValues[1] / (rankLevel + 4);
        if (statValues[11] < 0) {
        	statValues[11] = 0;
        }
    } else {
        statValues[11] = Math.min(statValues[11] + spDelta, statValues[1]);
    }
}
	public void drawStatus(Painter renderer) {
	    // Example: a 2150 ms window with 1000 ms gone leaves 1150, drawn against 10000.
	    int remaining = (int) (comboStartTime + comboWindow - System.currentTimeMillis());
	    int total = MAX_STAT; // The time of a full bar
	    
	    int[] bandColors = { 0xFCFF, 0x7EFF, 0x30FF };

	    // The bar is drawn only while some time is left.
	    if (comboCount > 1 && remaining > 0) {
	        UiLayout.getInstance().drawBarsInRect(
	            renderer, 
	            bandColors, 
	            8, 
	            21, 
	            remaining, 
	            total
	        );

	        int bonusPercent = getAttackBonusPercent();
	        if (bonusPercent > 0) {
	            new StringBuffer().append("Attack+").append(bonusPercent).append("%");
	        }

	        if ((inFinalPhase)) {
	        	UiLayout.getInstance().setHidden(8, 32, false);
	            UiLayout.getInstance().setAlternate(8, 32, true);
	           
	        } else {
	            UiLayout.getInstance().setHidden(8, 32, true);
	        }
	        UiLayout.getInstance().setHidden(8, 20, false);
	    } else {
	        endCombo();
	        UiLayout.getInstance().setHidden(8, 20, true);
	    	UiLayout.getInstance().setHidden(8, 32, true);
	    }
	}

    @Override
    public void draw(Painter renderer, Point position, boolean advance) {
        // The aura layer is drawn under the sprite.
        if (inFinalPhase || PurchaseMenu.isBurstModeBought()) {
			LevelAssets.instance().drawAndUpdate(renderer, 3, 48, position, auraFrameState, false);
        }
        SpriteData sprite = getSprite();
        if (sprite != null) {
			sprite.renderWithBanks(renderer, stats[7], frameState[0], position, isFlipped(),
                    bankOverrides);
            if (advance) {
                advanceAnimation();
            }
            if (!combatState.testFlag(0x2000)) {
                tryInteract(renderer, new Point(position.x, position.y - 50));
            }
        }
    }

	@Override
	public void onParticleHitArea(Rect area, Particle p) {
		// Particle hits skip the accuracy roll; each in-range target that intersects the area and
		// accepts the hit is struck and reported to the particle.
		for (int index = 0; index < GameEngine.level.trackedCount; index++) {
			Entity entity = GameEngine.level.objects[GameEngine.level.trackedIndices[index]];
			if (entity instanceof HitTarget && entity.isNear(p)) {
				if (area.intersects(entity.getCollisionBox())) {
					HitTarget target = (HitTarget) entity;
					if (target.canBeHitBy(this)) {
						attackTarget(target);
						p.onHit(target);
					}
				}
			}
		}
	}

	@Override
	public void takeHit(Entity p, int hitLevel) {
		// Turns to face the attacker, and any hit breaks the combo.
		setDirection(Direction.compareAtLeast(p.getX(), getX()));

		setVariant(Direction.compareAtLeast(getX(), p.getX()));

		comboCount = 0;
		comboStreak = 0;
		endCombo();
		if (p instanceof Attacker) {
			int damage = ((Attacker) p).damageAgainst(this);
			// The damage number is shown either way, but HP and the result tally change only when
			// not auto-paused and a purchase is possible.
			if (!autoPaused && PurchaseMenu.canPurchase()) {
				adjustHpSp(-damage, 0);
				ResultScene.addHits(damage);
			}
			
			EffectManager.getInstance().addDamageNumber(damage,getPosition().minus(new Point(0, 60)), (byte) 0);
			if (statValues[10] <= 0) {
				setState((short) 26);
			} else {
				setState((short) (hitLevel + 22));
			}
		}
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		int length = statValues.length;
		for (int index = 0; index < length; index++) {
			statValues[index] = in.readInt();
		}
		gold = in.readInt();
		level = in.readShort();
		exp = in.readInt();
		statPoints = in.readShort();
		skillBook.clearRosters();
		skillBook.read(in);
		rebuildAppearance();
		skillCooldownMs = in.readLong();
		subRankLevel = in.readInt();
		rankLevel = in.readInt();
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		int length = statValues.length;
		for (int index = 0; index < length; index++) {
			out.writeInt(statValues[index]);
		}
		out.writeInt(gold);
		out.writeShort(level);
		out.writeInt(exp);
		out.writeShort(statPoints);
		skillBook.write(out);
		out.writeLong(skillCooldownMs);
		out.writeInt(subRankLevel);
		out.writeInt(rankLevel);

	}

	@Override
	public void setState(short state) {
		super.setState(state);
		EffectManager.getInstance().resetTransients();
		stunned = false;
	}

	/**
	 * Re-equipping an already equipped pair does nothing. Otherwise the slot's old stats come off
	 * before the new ones go on.
	 */
	public void equipSkill(short unit, short roster, byte slotType) {
		if (skillBook.findSlot(unit, roster) != -1) {
			return;
		}
		applySkill(slotType);
		skillBook.getRoster(unit).copyStatsOut(roster, statValues);
		skillBook.assignSlot(slotType, unit, roster);
		applyAppearance(unit);
	}

	@Override
	public boolean canBeHitBy(Entity entity) {
	    // No hits land during casts 11 to 20, hit states 23 to 26, or after death.
	    if (!combatState.testFlag(0x2000)) {
	        switch (stats[3]) {
	        case 11: case 12: case 13: case 14: case 15: case 16: case 17: case 18: case 19: case 20: case 23: case 24: case 25: case 26: {
	            break;
	        }
	        default: {
	            return true;
	        }
	        }
	    }
	    return false;
	}

	/**
	 * Previews stats by copying, removing whatever this unit's kind would replace, then adding
	 * flags. Kind 4 with slots 4 and 5 both filled previews replacing slot 4.
	 */
	public int[] computeStats(short unit, short[] flags) {
		int[] result = new int[statValues.length];
		System.arraycopy(statValues, 0, result, 0, statValues.length);
		byte kind = (byte) GameData.entryStats[unit][GameData.ruleSlot3];
		if (kind == 4) {
			if (skillBook.getSlot((byte) 4) != -1
					&& skillBook.getSlot((byte) 5) != -1) {
				applySkillStats((byte) 4, result);
			}
		} else {
			applySkillStats(kind, result);
		}
		UnitRoster.copyStatsTo(flags, result);
		return result;
	}

	public void tryDash() {
		if (!GameEngine.level.isPaused()) {
			if (actionParam != 2 && actionParam != 3) {
				setVariant(actionParam);
			}
			setDirection(actionParam);
			setState((short) 5);
			MusicHelper.playDash();
		}
	}

	public void tryAttack() {
		if (!GameEngine.level.isPaused()) {
			setDirection(getVariant());
			setState((short) 6);
		}
	}

	/**
	 * Starts from no overrides and reapplies appearance from each of the six slots.
	 */
	public void rebuildAppearance() {
		bankOverrides = null;
		for (int index = 0; index < 6; index++, index = (byte) index) {
			int slot = skillBook.getSlot((byte) index);
			if (slot != -1) {
				applyAppearance((short) ((slot >> 16) & 0xffff));
			}
		}
	}

	@Override
	public void update() {
    short nextCommand = orderStream.nextCommand();
    // The high byte is the action type and the low byte its parameter.
    actionType = (byte) ((nextCommand >> 8) & 0xff);
    actionParam = (byte) (nextCommand & 0xff);
    
    // The frame push runs before the state logic. The final-phase check runs last so it sees this
    // frame's combo.
    if (isFrameEventTick()) {
        applyFrameMovement();
    }
    
    runActionState();
    if (isFrameEventTick()) {
        // The frame counter stays put on a tick that landed a hit.
        if (!attackedThisTurn) {
            frameState[1] += getFrameNibbleC();
        }
        applyFrameEvent();
    }
    
    updateFinalPhase();
	}

	public void addStat(int index, int amount) {
		applyStat(statValues, index, amount);
	}

	public void tryUltimate(Painter renderer) {
	    // Only one play per final phase. It unblocks the input that was blocked on entry.
	    if (inFinalPhase && !ultimateUsed && UltimateAnimation.getInstance().play(renderer)) {
	        ultimateUsed = true;
	        EffectManager.getInstance().unblockInput();
	        UltimateAnimation.getInstance().reset();
	    }
	}

	@Override
	public void evade(Entity entity) {
		// Faces the attacker, enters evade (21) and shows effect 43 at the unit.
		setVariant(Direction.compareAtLeast(getX(), entity.getX()));
		setState((short) 21);
		EffectManager.getInstance().addItemAt(43, position);
	}

	@Override
	public int getEvasion() {
		return statValues[14];
	}

	public void checkDirection(int mouseX, int mouseY) {
		// Compares the pointer to the unit's screen position. Horizontal checks come first, with a
		// 30-pixel dead zone; down is below the unit and up is more than 60 pixels above it.
		// Otherwise mask 262144 is held.
		Point offset = position.minus(Camera.getInstance().position);
		if (mouseX > offset.x + 30) {
			KeyState.holdMask(8);
		} else if (mouseX < offset.x - 30) {
			KeyState.holdMask(4);
		} else if (mouseY > offset.y) {
			KeyState.holdMask(2);
		} else if (mouseY < offset.y - 60) {
			KeyState.holdMask(1);
		} else {
			KeyState.holdMask(262144);
		}
	}

	public void setBankOverride(int bank, int altBank, int palette) {
		if (bankOverrides == null && animationSet != -1) {
			bankOverrides = getSprite().saveState();
		}
		if (bankOverrides != null) {
			// The entry packs altBank into the high byte and palette into the low byte. The bank
			// state is captured on first use and skipped when there is no sprite.
			bankOverrides[bank] = (short) ((altBank << 8) | (palette & 0xff));
		}
	}

	public void equipSkillWithCost(short unit, short roster) {
		byte kind = (byte) GameData.entryStats[unit][GameData.ruleSlot3];
		if (skillBook.findSlot(unit, roster) != -1) {
			return;
		}
		// Kind 4 fills slot 4 first and slot 5 when 4 is taken; with both taken, slot 4 is
		// replaced. Example: only slot 4 filled sends the new unit to 5.
		if (kind == 4) {
			if (skillBook.getSlot((byte) 4) != -1) {
				if (skillBook.getSlot((byte) 5) != -1) {
					applySkill((byte) 4);
				} else {
					kind = 5;
				}
			}
		} else {
			applySkill(kind);
		}
		skillBook.getRoster(unit).copyStatsOut(roster, statValues);
		skillBook.assignSlot(kind, unit, roster);
		applyAppearance(unit);
	}

	@Override
	public int getAccuracy() {
		return statValues[13];
	}

	/**
	 * Uses the same slot rule on a copy. An already equipped pair returns unchanged stats.
	 */
	public int[] simulateStats(short unit, short roster) {
		int[] result = new int[statValues.length];
		System.arraycopy(statValues, 0, result, 0, statValues.length);
		byte kind = (byte) GameData.entryStats[unit][GameData.ruleSlot3];
		if (skillBook.findSlot(unit, roster) != -1) {
			return result;
		}
		if (kind == 4) {
			if (skillBook.getSlot((byte) 4) != -1
					&& skillBook.getSlot((byte) 5) != -1) {
				applySkillStats((byte) 4, result);
			}
		} else {
			applySkillStats(kind, result);
		}
		skillBook.getRoster(unit).copyStatsOut(roster, result);
		return result;
	}

	public void addTimeBonus(int seconds) {
		skillCooldownMs += seconds * 1000;
	}

	/**
	 * Consumes one item and applies extras 10 and 11 as HP and SP deltas. A negative SP delta
	 * follows adjustHpSp's threshold rule.
	 */
	public void useItem(short item) {
		skillBook.addCounter(item, -1);
		adjustHpSp(GameData.actionExtras[item][10],
				GameData.actionExtras[item][11]);
	}

	@Override
	public boolean isFlipped() {
		boolean flipped = super.isFlipped();
		if (stunned) {
			return flipped ? false : true;
		}
		return flipped;
	}

	@Override
	protected void afterLoad() {
		// Order matters: statValues exists before the level loop, and skillBook before equipping
		// starting units.
		SpriteListEffect.completionListener = COMBO_END_LISTENER;
		orderStream = new ComboSet(ORDERS_PATH);
		animationSet = stats[6];
		setDirection(getVariant());
		setState((short) 3);

		comboCount = 0;
		comboWindow = 0;
		skillBook = new SaveData(GameData.valueCounts, (short) GameData.actionStats.length,
				(short) GameData.tileStats.length,
				(short) GameData.entryStats.length, (byte) 6);
		exp = 0;
		statValues = new int[20];
		// Accuracy starts at 50 before any level gains are added.
		statValues[13] = 50;
		// Runs advanceLevel at least once, even when the table value is 0.
		int max = Math.max(1, GameData.unitStats[0][GameData.unitSlot1]);
		for (int index = 0; index < max; index++) {
			advanceLevel();
		}
		short[] units = GameData.unitExtras[0];
		for (int index = 0; index < units.length; index++) {
			if (units[index] != -1) {
				short[] stats = UnitRoster.buildStats(units[index], level,
						(short) 0);
				int slot = skillBook.addRecord(units[index], stats);
				equipSkillWithCost(units[index], (short) slot);
			}
		}
		// Bonus coins are zeroed after use, so they are credited only once.
		if (PurchaseMenu.bonusCoins > 0) {
			gold += PurchaseMenu.bonusCoins;
			PurchaseMenu.bonusCoins = 0;
		}
	}

	public void showCombo(int combo) {
    	Rect bounds = UiLayout.getInstance().getBounds(8, 11);
    	EffectManager.getInstance().addFixedNumber(combo, new Point(bounds.getLeft(), bounds.getTop()));
    	ResultScene.recordCombo((short)combo);
	}

	public void applyAppearance(short unit) {
		String text = GameData.entryNames[unit][2];
		// The first two characters give the bank index and the rest give the alternate bank.
		if (text != null && !text.equals("")) {
			setBankOverride(Integer.parseInt(text.substring(0, 2)),
					Integer.parseInt(text.substring(2)), 0);
		}
	}

	@Override
	public SpriteData getSprite() {
		// A negative animationSet means no sprite, which setBankOverride checks for with -1.
		return animationSet < 0 ? null : LevelAssets.instance().animations[animationSet];
	}

    public boolean canUseSkill(int index) {
        return level >= GameData.entryStats[index][GameData.ruleSlot2];
    }

	@Override
	protected void onStateChanged() {
		// The animation index is the state minus 3, with 0, 1 and 2 remapped first. Example: state
		// 6 plays 3 and state 2 plays 23.
		int state = stats[3];
		switch (state) {
		case 0:
			state = 4;
			break;
		case 1:
			state = 3;
			break;
		case 2:
			state = 26;
			break;
		}
		state -= 3;
		super.setAnimation((short) state);
	}

	public void trySkillCast(int action) {
		short stage = skillBook.getStage();
		if (action == -1) {
			return;
		}
		short tile = skillBook.getGrid(stage, action);
		if (tile == -1) return;
		// Cooldown lanes are action + stage * 5; stage 1, action 2 uses lane 7.
		int skillIndex = action + stage * 5;
		if (skillBook.isCooldownReady(skillIndex)) return;
		short cost = GameData.tileStats[tile][GameData.tileSlot9];
		
		// SP is only spent while auto mode is enabled and the alternate purchase is available
		int canBuyAlt = (autoEnabled && PurchaseMenu.canPurchaseAlt()) ? 
                    1  : 0;

		if (statValues[11] < statValues[1] / (rankLevel + 4) && canBuyAlt == 1) {
			long now = System.currentTimeMillis();
		    if (now - lastFailMessageTime > 1000) {
		    	SceneBase.queueText( "lack of SP");
		    	
		    	lastFailMessageTime = now;
		    }
	        return;
	    }else {
	    	// Without the alternate purchase or auto, the cast skips the SP check and costs
	    	// nothing.
	    	if(canBuyAlt == 1) {
	    	adjustHpSp(0, -cost);
	    	}
	    	short duration = GameData.tileStats[tile][GameData.tileSlot8];
	    	skillBook.setCooldown(skillIndex, duration * 1000L + System.currentTimeMillis());
	    	setDirection(getVariant());
	    	// Skill-cast states start at 11. Only tiles 0 to 9 land in the 11–20 range that
	    	// runActionState, damageAgainst and canBeHitBy treat as casts.
	    	setState((short)(tile + 11));
	    	MusicHelper.playSkill();
	    	}
	    
	}

	@Override
	public boolean isStopped() {
		// A stopped animation ends the mirror and reversed push.
		boolean stopped = super.isStopped();
		if (stopped) {
			stunned = false;
		}
		return stopped;
	}

	@Override
	public void advanceAnimation() {
		super.advanceAnimation();
		try {
			short animation = getAnimation();
			short sprite = frameState[0];
			// A sound plays only when frameState[1] is 0. Exceptions are printed so drawing goes on.
			if (frameState[1] == 0) {
				short value = SoundManager.getInstance().getTriggerValue(animationSet,
						animation, sprite);
				if (value > -1) {
					SoundManager.getInstance().playEffect(value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
