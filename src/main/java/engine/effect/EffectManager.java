/*
 * Holds one instance of each of seven effects and fans every Effect call out to them in a fixed
 * array order, so it can stand in for a single effect. Its other methods are the entry points for
 * starting fades, flashes, shakes, vibration, letterbox phases, input blocks and floating sprites
 * or numbers. Yes/no queries combine the effects with logical AND, and reset and resetTransients
 * also set GameEngine.frameRate back to 24.
 */
package engine.effect;

import app.core.Painter;
import app.core.Point;
import engine.GameEngine;
import engine.effect.impl.DialogCoverEffect;
import engine.effect.impl.FadeEffect;
import engine.effect.impl.FlashEffect;
import engine.effect.impl.InputBlockEffect;
import engine.effect.impl.ShakeEffect;
import engine.effect.impl.SpriteListEffect;
import engine.effect.impl.VibrateEffect;
import engine.world.entity.Entity;
import engine.world.entity.Locatable;

public class EffectManager extends Effect {

	private static EffectManager instance;
	private VibrateEffect vibrate = new VibrateEffect();
	private DialogCoverEffect dialogCover = new DialogCoverEffect();
	private ShakeEffect wobble = new ShakeEffect();
	private FlashEffect flash = new FlashEffect();
	private InputBlockEffect inputBlock = new InputBlockEffect();
	private SpriteListEffect spriteList = new SpriteListEffect();
	private FadeEffect fade = new FadeEffect();
	
	/**
	 * This order is the update and draw order. vibrate and wobble both shift the camera's y in
	 * update, and revert undoes those shifts.
	 */
	private Effect[] effects = new Effect[] { this.vibrate, this.dialogCover,
			this.wobble, this.flash, this.inputBlock, this.spriteList,
			this.fade };

	private EffectManager() {
	}

	public static EffectManager getInstance() {
		if (instance == null) {
			instance = new EffectManager();
		}

		return instance;
	}

	@Override
	public void update() {
		for (int i = 0; i < effects.length; ++i) {
			effects[i].update();
		}

	}
	
	public void fadeIn(int frames) {
		fade.startFadeIn(frames);
	}
	
	/**
	 * A zero argument keeps the current value, so either field can be changed alone.
	 */
	public void setVibrateOffset(int frames, int offset) {
		if (frames != 0) {
			vibrate.frames = frames;
		}

		if (offset != 0) {
			vibrate.offset = offset;
		}

	}
	
	/**
	 * Calling again during a flash sets remaining to -1, which ends it at once because every
	 * FlashEffect check needs remaining above 0.
	 */
	public void startFlash(int frames, int color, int altColor) {
		if (flash.remaining > 0) {
			flash.remaining = -1;
		} else {
			flash.remaining = frames;
			flash.color = color;
			flash.altColor = altColor;
		}
	}
	
	public void addItem(int kind, int frame, Point position) {
		spriteList.addItem(kind, frame, position);
	}
	
	public void addItemAt(int frame, Point position) {
		spriteList.addSprite(frame, position);
	}
	
	public void addDamageNumber(int value, Point position, byte type) {
		spriteList.addDigits(1, value, position, type);
	}
	
	@Override
	public void drawBackground(Painter graphics) {
		for (int i = 0; i < effects.length; ++i) {
			effects[i].drawBackground(graphics);
		}

	}
	
	public void addRandomSprite(Point position) {
		spriteList.addRandomSprite(position);
	}
	
	/**
	 * Returns false as soon as any effect's canHandle rejects the entity; a Locatable that is not
	 * an Entity always passes.
	 */
	public boolean canDraw(Locatable locatable) {
		boolean result = false;
		for (int i = 0; i < effects.length; ++i) {
			if (locatable instanceof Entity
					&& !effects[i].canHandle((Entity) locatable)) {
				return result;
			}
		}

		result = true;
		return result;
	}
	
	public void fadeOut(int frames) {
		fade.startFadeOut(frames);
	}
	
	public void addFixedNumber(int value, Point position) {
		spriteList.addFixedItem(value, position);
	}
	
	public void addCriticalDamageNumber(int value, Point position, byte type) {
		spriteList.addDigits(2, value, position, type);
	}
	
	public void startFlashDefault(int frames, int color) {
		startFlash(frames, color, -1);
	}
	
	public void addOrRestartItem(int kind, int frame, Point position) {
		spriteList.findOrAddItem(kind, frame, position, (byte) 0);
	}

	@Override
	public void drawForeground(Painter graphics) {
		for (int i = 0; i < effects.length; ++i) {
			effects[i].drawForeground(graphics);
		}

	}

	@Override
	public boolean acceptsInput(Entity entity) {
		for (int i = 0; i < effects.length; ++i) {
			if (!effects[i].acceptsInput(entity)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean isFinished() {
		for (int i = 0; i < effects.length; ++i) {
			if (!effects[i].isFinished()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void revert() {
		for (int i = 0; i < effects.length; ++i) {
			effects[i].revert();
		}

	}
	
	public void setDialogPhase(int phase) {
		dialogCover.phase = phase;
	}
	

	@Override
	public void reset() {
		for (int i = 0; i < effects.length; ++i) {
			effects[i].reset();
		}
		GameEngine.frameRate = 24;
	}

	/**
	 * Unlike reset, this leaves the fade, dialog cover, shake and sprite lists running.
	 * InputBlockEffect.reset clears restricted but not blocked.
	 */
	public void resetTransients() {
		vibrate.reset();
		flash.reset();
		inputBlock.reset();
		GameEngine.frameRate = 24;
	}

	/**
	 * Restarts the shake with an effectively endless count; ShakeEffect.revert then shrinks
	 * amplitude until the shake stops.
	 */
	public void startWobble() {
		wobble.remaining = Integer.MAX_VALUE;
		wobble.amplitude = 5;
	}
	

	/**
	 * Switches GameEngine.frameRate between 24 and 12; any other value becomes 24.
	 */
	public void toggleFrameRate() {
		if (GameEngine.frameRate == 24) {
			GameEngine.frameRate = 12;
		} else {
			GameEngine.frameRate = 24;
		}

	}

	public void toggleInputRestriction() {
		inputBlock.restricted = !inputBlock.restricted;
	}
	
	public void blockInput() {
		inputBlock.blocked = true;
	}
	
	public void unblockInput() {
		inputBlock.blocked = false;
	}
	
	public void releaseFixedSprites() {
		spriteList.releaseFixedItems();
	}
	
	public void clearFixedSprites() {
		spriteList.clearFixedItems();
	}
}
