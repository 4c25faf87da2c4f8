/*
 * Two name tables: eleven main keys in a fixed order, and SOFT3 listed apart from them.
 */
package com.app.engine;

/**
 * Names of the configurable keys; bin/device.bin gives each its code as key.NAME.
 */
public interface KeyCodes {
	/** UP, DOWN, LEFT, RIGHT, FIRE, GAME_A..GAME_D, then the left and right soft keys. */
	String[] KEY_NAMES = { "UP", "DOWN", "LEFT", "RIGHT", "SELECT", "GAME_A", "GAME_B", "GAME_C",
			"GAME_D", "SOFT1", "SOFT2" };

	String[] SOFT_KEY_NAMES = { "SOFT3" };
}
