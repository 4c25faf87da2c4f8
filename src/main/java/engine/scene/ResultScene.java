package engine.scene;

import app.core.Painter;
import engine.GameEngine;
import engine.camera.Camera;
import engine.data.UiLayout;
import engine.input.SaveManager;
import engine.pager.HudPainter;
import engine.progress.ProgressData;
import engine.sound.GameUtils;

/**
 * Stats shown after completing a stage.
 */
public class ResultScene extends SceneBase {
	public static final short ITEM_A = 21;
	public static final short ITEM_B = 22;
	public static final short ITEM_C = 23;
	public static final short ITEM_D = 24;
	public static final short ITEM_E = 25;
	public static final short ITEM_F = 26;
	public static final short ITEM_G = 27;
	public static final short ITEM_H = 28;
	/** Accumulated time value, shown as a duration. */
	private static long totalScore = 0L;
	/** Accumulated hit count. */
	private static int hitCount = 0;
	/** Highest combo value reached. */
	private static short maxCombo = 0;
	public static final short CTRL_J = 22;
	public static final short CTRL_K = 1;
	public static final short CTRL_L = 2;
	public static final short CTRL_M = 3;
	public static final short CTRL_N = 4;
	public static final short CTRL_O = 5;
	public static final short CTRL_P = 6;
	public static final short CTRL_Q = 7;
	public static final short CTRL_R = 8;
	public static final short CTRL_S = 9;
	public static final short CTRL_T = 10;
	public static final short CTRL_U = 15;
	public static final short CTRL_V = 16;
	public static final short CTRL_W = 17;
	public static final short CTRL_X = 18;
	public static final short CTRL_Y = 19;
	public static final short CTRL_Z = 20;
	private byte rank;
	private byte currentStage;
	private int bonus = 0;
	private boolean ready = false;

	/**
	 * Reveals element stage + 2 of layer 22, and from then on taps are accepted.
	 */
	private void showStage(byte stage) {
		currentStage = stage;
		UiLayout.getInstance().setHidden(22, currentStage + 2, false);
		ready = true;
	}

	/**
	 * Add to the accumulated time value.
	 * 
	 * @param amount
	 *            the amount to add
	 */
	public static void addScore(long amount) {
		totalScore += amount;
	}

	/**
	 * Record a combo value if it is the highest so far.
	 * 
	 * @param combo
	 *            the combo value
	 */
	public static void recordCombo(short combo) {
		if (combo > maxCombo) {
			maxCombo = combo;
		}
	}

	/**
	 * Add to the hit count.
	 * 
	 * @param hits
	 *            the number of hits
	 */
	public static void addHits(int hits) {
		hitCount += hits;
	}

	/**
	 * The stats are static and keep adding up across scenes until this is called.
	 */
	public static void resetStats() {
		totalScore = 0L;
		hitCount = 0;
		maxCombo = 0;
	}

	/**
	 * Evaluate the completed round and save the progress.
	 */
	@Override
	protected void onEnter() {
		// Elements 2-4 start hidden. onTick reveals one per tick up to rank, so rank 2 shows all
		// three.
		UiLayout.getInstance().markDone(22, 1);
		for (int i = 2; i <= 4; i++) {
			UiLayout.getInstance().setHidden(22, i, true);
		}
		// Starting at -1 makes the first tick reveal stage 0, which is element 2.
		currentStage = -1;
		GameEngine.level.accumulateTime();
		short[] marker = GameEngine.level.getMarkerData();
		if (marker == null) {
			throw new IllegalArgumentException("You are a foolish pig!");
		}
		// marker[15] is scaled by 1000 to compare with totalScore. marker[16] and marker[17] are
		// the reference hit count and combo.
		int referenceTime = marker[15] * 1000;
		short referenceHits = marker[16];
		short referenceCombo = marker[17];
		int totalPts = 0;
		// Each loop scans thresholds from 200% down and adds the score at the first index met. The
		// final 0 entry matches any non-negative stat, so each stat adds one entry. Example:
		// marker[15] = 60 gives 60000, and a totalScore of 35000 fails 120000 and 60000 but meets
		// 30000, adding timeScores[2] = 20. Integer division truncates, so 25 * 3 / 100 = 0.
		for (int i = 0; i < thresholds.length; i++) {
			if (totalScore >= thresholds[i] * referenceTime / 100) {
				totalPts += timeScores[i];
				break;
			}
		}
		for (int i = 0; i < thresholds.length; i++) {
			if (hitCount >= thresholds[i] * referenceHits / 100) {
				totalPts += hitScores[i];
				break;
			}
		}
		for (int i = 0; i < thresholds.length; i++) {
			if (maxCombo >= thresholds[i] * referenceCombo / 100) {
				totalPts += comboScores[i];
				break;
			}
		}
		// The highest possible total is 30 + 40 + 30 = 100.
		if (totalPts >= 90) {
			rank = 2;
			bonus = 3;
		} else if (60 <= totalPts && totalPts < 90) {
			rank = 1;
			bonus = 2;
		} else if (totalPts < 60) {
			rank = 0;
			bonus = 1;
		}
		int levelNumber = GameEngine.level.levelNumber;
		SaveManager.loadFee();
		// A level whose record is already above zero earns no bonus.
		if (ProgressData.getRecord(levelNumber) > 0) {
			bonus = 0;
		}
		GameEngine.level.player.gold += bonus;
		// Levels from 2 on store their score under levelNumber, where getRecord and the level
		// select read it back. Level 1 and below are not recorded.
		if (levelNumber > 1) {
			ProgressData.recordScore(levelNumber, totalPts);
		}
		SaveManager.saveLevel();
		GameEngine.level.player.syncStatsToBase();
		SaveManager.saveGame();
		if (levelNumber == 61) {
			ProgressData.markCompleted();
		}
		GameEngine.level.player.syncStatsToBase();
		// incrementCounter runs on every finish of level 66, and onPointerPressed shows
		// ClearTipScene only while the counter is at most 1.
		if (GameEngine.level.levelNumber == 67 - 1) {
			ProgressData.markFinished();
			ProgressData.incrementCounter();
		}
	}

	/**
	 * Paint the stage results.
	 */
	@Override
	protected void render(Painter g) {
		g.setClip(Painter.screenBounds);
		g.drawImageAt(GameEngine.level.tileMap.getCacheImage(), 0, 0, 0);
		UiLayout.getInstance().drawLayer(g, 22);
		if (UiLayout.getInstance().isAnimationDone(22, 1)) {
			HudPainter.drawLabel(g, 22, 5, GameUtils.formatDuration(totalScore), 3);
			HudPainter.drawValue(g, 22, 6, hitCount, 3);
			HudPainter.drawValue(g, 22, 7, maxCombo, 3);
			HudPainter.drawValue(g, 22, 8, bonus, 3);
		}
	}

	@Override
	protected void onTick() {
		if (UiLayout.getInstance().isAnimationDone(22, 1)) {
			if (currentStage < rank) {
				showStage((byte) (currentStage + 1));
			} else if (UiLayout.getInstance().isHidden(22, currentStage + 2)) {
				UiLayout.getInstance().setHidden(22, currentStage + 2, false);
			}
		}
	}

	@Override
	public void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		// ready is set only by showStage, so taps are ignored until the first rank element
		// appears.
		if (ready) {
			if (UiLayout.getInstance().getBounds(22, 9).contains(x, y)) {
				SceneManager.getInstance().setScene(new LevelSelectScene());
			} else if (GameEngine.level.levelNumber == 1) {
				if (UiLayout.getInstance().getBounds(22, 10).contains(x, y)) {
					LoadingScene.startSavedGame(GameEngine.level.levelNumber + 1);
				}
			} else if (UiLayout.getInstance().getBounds(22, 10).contains(x, y)) {
				if (GameEngine.level.levelNumber == 67 - 1) {
					if (ProgressData.getCounter() <= 1) {
						SceneManager.getInstance().setScene(new ClearTipScene());
					} else {
						SceneManager.getInstance().setScene(new MainMenuScene());
					}
				} else if (GameEngine.level.levelNumber == 61 && !ProgressData.isReached(62)) {
					SceneManager.getInstance().setScene(new LevelSelectScene());
				} else {
					LoadingScene.startSavedGame(GameEngine.level.levelNumber + 1);
				}
			}
		}
	}

	@Override
	protected void onLeave() {
		GameEngine.level.tileMap.updateView(Camera.getInstance().position, true);
	}

	/** 时间得分 */
	private static final int[] timeScores = new int[] { 0, 10, 20, 25, 30 };
	/** 命中得分 */
	private static final int[] hitScores = new int[] { 0, 10, 20, 30, 40 };
	/** 连击得分 */
	private static final int[] comboScores = new int[] { 30, 25, 20, 10, 0 };

	/**
	 * Percentage thresholds for the scores.
	 */
	private static final int[] thresholds = new int[] { 200, 100, 50, 25, 0 };
}
