/*
 * Holds one floating sprite: its animation frame, position, fall speed per draw and a two-short
 * frameData animation state. Relative items are drawn offset by the camera, and overlay items take
 * a separate draw path.
 */
package engine.effect.impl;

import app.core.Point;

public class EffectItem {
	
	public boolean overlay;
	public boolean relative = true;
	public int kind = 3;
	public byte frame;
	public Point position;
	public byte speed;
	public short[] frameData;

	public EffectItem() {
	}

	public EffectItem(byte frame, Point position, byte speed) {
		this(frame, position, speed, 3);
	}

	public EffectItem(byte frame, Point position, byte speed, int kind) {
		this.frame = frame;
		this.position = position;
		this.speed = speed;
		frameData = new short[2];
		this.kind = kind;
	}

	public void clearFrame() {
		frameData[1] = 0;
		frameData[0] = 0;
	}

}
