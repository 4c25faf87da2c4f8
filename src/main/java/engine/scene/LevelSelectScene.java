/*
 * Runs a LevelSelectScreen as a scene. onEnter builds the panel, and painting, ticking and taps
 * are passed through to it. The short constants name control ids in two numbered groups.
 */
package engine.scene;

import app.core.Painter;
import engine.game.menu.LevelSelectScreen;

/**
 * Stage select screen.
 */
public class LevelSelectScene extends SceneBase {
	/**
	 * Values 16-37 run in order, and the second group runs 1-15. CTRL_K2 repeats 6, the same as
	 * CTRL_Q2, so a value cannot be mapped back to a single name.
	 */
	public static final short CTRL_A = 16;
	public static final short CTRL_B = 17;
	public static final short CTRL_C = 18;
	public static final short CTRL_D = 19;
	public static final short CTRL_E = 20;
	public static final short CTRL_F = 21;
	public static final short CTRL_G = 22;
	public static final short CTRL_H = 23;
	public static final short CTRL_I = 24;
	public static final short CTRL_J = 25;
	public static final short CTRL_K = 26;
	public static final short CTRL_L = 27;
	public static final short CTRL_M = 28;
	public static final short CTRL_N = 29;
	public static final short CTRL_O = 30;
	public static final short CTRL_P = 31;
	public static final short CTRL_Q = 32;
	public static final short CTRL_R = 33;
	public static final short CTRL_S = 34;
	public static final short CTRL_T = 35;
	public static final short CTRL_U = 36;
	public static final short CTRL_V = 37;
	public static final short CTRL_K2 = 6;
	public static final short CTRL_L2 = 1;
	public static final short CTRL_M2 = 2;
	public static final short CTRL_N2 = 3;
	public static final short CTRL_O2 = 4;
	public static final short CTRL_P2 = 5;
	public static final short CTRL_Q2 = 6;
	public static final short CTRL_R2 = 7;
	public static final short CTRL_S2 = 8;
	public static final short CTRL_T2 = 9;
	public static final short CTRL_U2 = 10;
	public static final short CTRL_V2 = 11;
	public static final short CTRL_W2 = 12;
	public static final short CTRL_X2 = 13;
	public static final short CTRL_Y2 = 14;
	public static final short CTRL_Z2 = 15;
	/**
	 * Replaced on every onEnter, so coming back to this scene starts with a new panel. onLeave
	 * does not release it.
	 */
	LevelSelectScreen panel;

	@Override
	protected void onEnter() {
		// A new panel is made on each entry. render, onTick and onPointerPressed assume onEnter
		// has already run.
		panel = new LevelSelectScreen();
	}

	@Override
	protected void onLeave() {
	}

	@Override
	protected void render(Painter g) {
		// Only the panel is drawn; nothing from the level is painted under it.
		panel.paint(g);
	}

	@Override
	protected void onTick() {
		panel.tick();
	}

	@Override
	public void onPointerPressed(int x, int y) {
		// The base handler runs before the panel sees the tap.
		super.onPointerPressed(x, y);
		panel.onPointer(x, y);
	}

}
