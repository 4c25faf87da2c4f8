/*
 * Builds one sprite item per character of a number's decimal text, laid out to the left or right
 * of a point.
 */
package engine.effect.impl;

import app.core.Point;

public class DigitItem extends EffectItem {
	
	public static final int KIND_ZERO = 0;
	public static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;
	
	public static final byte[] DIGIT_FRAMES = new byte[] { 10, 20, 30 };
	public static final byte[] DIGIT_STEPS = new byte[] { 20, 10, 20 };
	
	public DigitItem() {
	}

	/**
	 * kind picks the frame base and the step. The frame is DIGIT_FRAMES[kind] plus the digit, so
	 * kind 1 and '7' give frame 27. The inherited kind field keeps its default of 3.
	 */
	public DigitItem(int kind, char digit, Point position, byte speed) {
        this.frame = (byte) (DIGIT_FRAMES[kind] + (byte)(digit - 48));
        this.position = position;
        this.speed = speed;
        this.frameData = new short[2];
	}
	
	public static DigitItem[] createLeftAligned(int kind, int value, Point position, byte speed) {
		String text = String.valueOf(value);
		DigitItem[] items = new DigitItem[text.length()];

		for (int i = 0; i < text.length(); ++i) {
			Point pos = new Point(position.x + DIGIT_STEPS[kind]
					* i, position.y);
			items[i] = new DigitItem(kind, text.toCharArray()[i], pos, speed);
		}

		return items;
	}
	
	/**
	 * Digits end just left of position. The value 42 with kind 0 puts '4' at x - 40 and '2' at x -
	 * 20.
	 */
	public static DigitItem[] createRightAligned(int kind, int value, Point position, byte speed) {
		String text = String.valueOf(value);
		DigitItem[] items = new DigitItem[text.length()];

		for (int i = 0; i < text.length(); ++i) {
			Point pos = new Point(position.x - (text.length() - i)
					* DIGIT_STEPS[kind], position.y);
			items[i] = new DigitItem(kind, text.toCharArray()[i], pos, speed);
		}

		return items;
	}
}
