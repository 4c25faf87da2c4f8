/*
 * Keeps two lists of floating sprites, free items and a fixed group, and moves, draws and ages
 * them all in drawForeground, since update does nothing. Finished items are dropped after each
 * pass, and when the fixed group empties that way the static completionListener is told. The add
 * methods copy the given point, so callers may reuse it.
 */
package engine.effect.impl;

import app.core.Painter;
import app.core.Point;
import engine.camera.Camera;
import engine.data.LevelAssets;
import engine.effect.Effect;
import engine.sound.GameUtils;

import java.util.Vector;

public final class SpriteListEffect extends Effect {
	
	private Vector activeItems = new Vector();
	/**
	 * Holds at most one group: a base sprite with right-aligned digits, fixed to the screen.
	 */
	private Vector fixedItems = new Vector();
	public static CompletionListener completionListener;

	/**
	 * Each item falls by speed, is shifted into screen space if relative, then drawn. Overlay
	 * items end when hitTest fails and updateAnimation reports done; other items end when
	 * drawAndUpdate returns true.
	 */
	private void updateItems(Painter graphics, Vector items) {
		Point cameraPos = Camera.getInstance().position;
		int[] finished = new int[items.size()];
		byte finishedCount = 0;

		for (int i = 0; i < items.size(); ++i) {
			EffectItem item = (EffectItem) items.elementAt(i);
			item.position.y += item.speed;
			Point drawPos = new Point(item.position.x, item.position.y);
			if (item.relative) {
				drawPos = drawPos.minus(cameraPos);
			}

			if (item.overlay) {
				LevelAssets.instance().drawAnimation(graphics, item.kind,
						item.frame, drawPos, item.frameData, false);
				if (!LevelAssets.instance().hitTest(item.kind, item.frame,
						item.frameData)
						&& LevelAssets.instance().updateAnimation(item.kind,
								item.frame, item.frameData)) {
					finished[finishedCount++] = i;
				}
			} else if (LevelAssets.instance().drawAndUpdate(graphics, item.kind,
					item.frame, drawPos, item.frameData, false)) {
				finished[finishedCount++] = i;
			}
		}

		// Each earlier removal shifts the remaining indices down by one
		for (int i = 0; i < finishedCount; ++i) {
			// For finished indices 1 and 3, this removes element 1, then element 2.
			items.removeElementAt(finished[i] - i);
		}

	}
	
	@Override
	public void update() {
	}

	public void addItem(int kind, int frame, Point position) {
		Point copy = new Point(position.x, position.y);
		EffectItem item = new EffectItem((byte) frame, copy, (byte) 0, kind);
		activeItems.insertElementAt(item, activeItems.size());
	}
	
	public void addDigits(int kind, int value, Point position, byte speed) {
		DigitItem[] digits = DigitItem.createLeftAligned(kind, value, position, speed);

		for (int i = 0; i < digits.length; ++i) {
			activeItems.insertElementAt(digits[i], activeItems.size());
		}

	}
	
	public void addSprite(int frame, Point position) {
		Point copy = new Point(position.x, position.y);
		EffectItem item = new EffectItem((byte) frame, copy, (byte) 0);
		activeItems.insertElementAt(item, activeItems.size());
	}
	
	public void addRandomSprite(Point position) {
		Point copy = new Point(position.x, position.y);
		EffectItem item = new EffectItem(
				(byte) (GameUtils.randomInt(5) + 2), copy, (byte) 0);
		activeItems.insertElementAt(item, activeItems.size());
	}
	
	/**
	 * A live item with the same kind and frame restarts its animation in place and keeps its
	 * position and speed; otherwise a new item is appended.
	 */
	public EffectItem findOrAddItem(int kind, int frame, Point position, byte speed) {
		EffectItem item;

		for (int i = 0; i < activeItems.size(); ++i) {
			item = (EffectItem) activeItems.elementAt(i);
			if (item.kind == kind && item.frame == frame) {
				item.clearFrame();
				return item;
			}
		}

		Point copy = new Point(position.x, position.y);
		item = new EffectItem((byte) frame, copy, speed, kind);
		activeItems.insertElementAt(item, activeItems.size());
		return item;
	}
	
	/**
	 * Replaces any previous group. The digits of value end just left of position, and every part
	 * stays overlay and screen-fixed until releaseFixedItems.
	 */
	public void addFixedItem(int value, Point position) {
		fixedItems.removeAllElements();
		Point copy = new Point(position.x, position.y);
		EffectItem item = new EffectItem((byte) 0, copy, (byte) 0);
		item.overlay = true;
		item.relative = false;
		fixedItems.insertElementAt(item, fixedItems.size());
		DigitItem[] digits = DigitItem.createRightAligned(0, value, copy, (byte) 0);

		for (int i = 0; i < digits.length; ++i) {
			digits[i].overlay = true;
			digits[i].relative = false;
			fixedItems.insertElementAt(digits[i], fixedItems.size());
		}

	}

	@Override
	public void drawForeground(Painter graphics) {
		if (activeItems.size() > 0) {
			updateItems(graphics, activeItems);
		}

		if (fixedItems.size() > 0) {
			updateItems(graphics, fixedItems);
			// Fires only on the pass that empties the list, not when clearFixedItems clears it.
			if (fixedItems.size() == 0 && completionListener != null) {
				completionListener.onComplete();
			}
		}

	}

	@Override
	public void revert() {
	}

	@Override
	public void reset() {
	}
	
	/**
	 * Turning overlay off moves the group onto the drawAndUpdate path, so its parts can finish and
	 * fire completionListener.
	 */
	public void releaseFixedItems() {
		if (fixedItems.size() > 0) {
			for (int i = 0; i < fixedItems.size(); ++i) {
				((EffectItem) fixedItems.elementAt(i)).overlay = false;
			}

		}
	}
	
	public void clearFixedItems() {
		if (this.fixedItems.size() > 0) {
			this.fixedItems.removeAllElements();
		}

	}
}
