package engine.game.menu;

import app.core.Painter;
import app.core.Point;
import app.core.Rect;
import engine.GameEngine;
import engine.data.LevelAssets;
import engine.data.UiLayout;
import engine.progress.ProgressData;
import engine.ai.HeroUnit;
import engine.input.Persistent;
import engine.input.SaveManager;
import engine.scene.SceneManager;
import engine.scene.GameScene;
import engine.scene.LoadingScene;
import engine.scene.LevelSelectScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Screen-state controller for level result and reward pages.
 *
 * <p>This class owns the local level UI state, base painting, and simple save-backed
 * actions triggered from the level pages.</p>
 */
public class StageController implements Persistent {

	/**
	 * The same value 14 is used as ALT_GROUP. Both name the tile group that holds this page's
	 * buttons and the detail text slot.
	 */
	public static final short MAIN_GROUP = 14;

	public static final short DETAIL_SLOT = 4;

	/**
	 * Shared singleton instance.
	 */
	private static StageController instance;
	
	public static final short ALT_GROUP =	14;

	/**
	 * The tile ids SLOT_A and SLOT_B are the two buttons checked on every page in handleHit.
	 * DETAIL_SLOT is where statusText is drawn.
	 */
	public static final short SCOPE_LOCAL = 1;

	public static final short SLOT_A = 2;

	public static final short SLOT_B = 3;

	/* Page states handled by handleHit and draw. */
	public static final short STATE_START = 194;

	public static final short STATE_START_PASSED = 195;

	public static final short STATE_START_FAILED = 196;

	public static final short STATE_BONUS = 197;

	public static final short STATE_BONUS_PASSED = 198;
	
	public static final short STATE_BONUS_FAILED = 199;

	public static final short STATE_TRIAL = 200;

	public static final short STATE_TRIAL_PASSED = 201;

	public static final short STATE_TRIAL_FAILED = 202;

	public static final short STATE_REVIVE = 203;

	public static final short STATE_REVIVE_PASSED = 204;

	public static final short STATE_COIN = 205;

	public static final short STATE_COIN_DONE = 206;

	public static final short STATE_SKILL = 207;

	public static final short STATE_SKILL_DONE = 208;

	public static final short STATE_FINAL = 209;

	/**
	 * Action names matched by {@link #handleAction(int, String)}.
	 */
	public static final String ACTION_STAGE = "\u5173\u5361";

	public static final String ACTION_GOLD = "\u91d1\u94b1";

	public static final String ACTION_ABILITY = "\u7279\u6b8a\u6280\u80fd";

	public static final String ACTION_REVIVE = "\u6b7b\u4ea1\u590d\u6d3b";

	/**
	 * Action value that confirms in {@link #handleAction(int, String)}.
	 */
	public static final int MODE_ONE = 1;

	/**
	 * Action value that declines in {@link #handleAction(int, String)}.
	 */
	public static final int MODE_TWO = 2;

	private int currentState;
	private short[] slots;
	private Point pageFrame;
	private boolean completed;
	private boolean rewardClaimed;

	/**
	 * Stays -1 until enterStateAt stores a value. handleAction and handleHit cast it to short as a
	 * skill bit index.
	 */
	private int selectedSlot = -1;
	private String statusText = "";
	/**
	 * Creates the singleton instance.
	 */
	private StageController() {
		super();
	}
	/**
	 * Returns the shared instance, creating it on first use.
	 *
	 * @return the StageController used by this flow
	 */
	public static StageController getInstance(){
		// Created on the first call and kept afterwards, so the completed flag and the page fields
		// carry over between scenes.
		if (instance == null) {
			instance = new StageController();
		}
		return instance;
	}

	/**
	 * Page-state hook; this build does not change any state here.
	 *
	 * @param id state id
	 */
	public void enterState(int id) {
	}
	/**
	 * Stores the state-specific slot value and enters the given state.
	 *
	 * @param id state id used by the local-level state machine
	 * @param slot state-specific value passed through the local-level flow
	 */
	public void enterStateAt(int id, int slot){
		// The slot is stored before the state is entered, so the handlers for that state read the
		// new value.
		selectedSlot = slot;
		enterState(id);
	}
	/**
	 * Central dispatcher for local level actions.
	 *
	 * <p>The {@code action} value tells whether the action was confirmed. The
	 * {@code name} string selects the matching branch.</p>
	 *
	 * @param action action constant, {@code MODE_ONE} to confirm
	 * @param name action name used to choose the matching branch
	 */
	public void handleAction(int action, String name) {
		// Any value other than MODE_ONE, including MODE_TWO, takes the decline branch. The name
		// must not be null, because equals is called on it.
		if (MODE_ONE == action) {
			if (name.equals(ACTION_STAGE)) {
				// The completed flag is set before the three saves run. The new game then starts
				// from the highest level reached.
				markCompleted();
				SaveManager.saveLevel();
				SaveManager.saveGame();
				SaveManager.saveFee();
				LoadingScene.startSavedGame(ProgressData.getMaxLevel());
			}else if (name.equals(ACTION_GOLD)) {
				// Each confirm adds another 50 coins. There is no limit on how often this branch
				// adds them.
				GameEngine.level.player.gold +=50;
				SaveManager.saveGame();
			}else if (name.equals(ACTION_ABILITY)) {
				GameEngine.level.player.skillBook.setBit((short)selectedSlot);
				SaveManager.saveGame();
			}else if (name.equals(ACTION_REVIVE)) {
				// The revive sequence below is repeated for STATE_TRIAL_FAILED in handleHit. Both
				// copies reset stats to base before writing the fixed values, so keep the two in
				// the same order.
				HeroUnit player = GameEngine.level.player;
				player.autoPaused = true;
				player.autoEnabled=false;
				player.syncStatsToBase();
				player.getCombatState().clearFlag(24576);
				player.getCombatState().setFlag(24);
				player.setState((short) 18);
				// The game is saved before the scene switch, so the revived state is stored before
				// play resumes.
				SaveManager.saveGame();
				SceneManager.getInstance().setScene(new GameScene());
			}
		} else {
			// Declining the stage or the revive returns to the menu. Declining gold or an ability
			// does nothing.
			if (name.equals(ACTION_STAGE)) {
				SceneManager.getInstance().setScene(new LevelSelectScene());
			}else if (name.equals(ACTION_GOLD)) {
			}else if (name.equals(ACTION_ABILITY)) {
			}else if (name.equals(ACTION_REVIVE)) {
				SceneManager.getInstance().setScene(new LevelSelectScene());
			}
		}
	}

	
	
	/**
	 * Paints the current local level page and any state-specific text.
	 *
	 * @param fr font renderer used for screen text
	 */
	public void draw(Painter g){
		
		// The base page is drawn first, so the status text below is painted over it.
		LevelAssets.instance().drawAndUpdate(g, -1 , currentState, pageFrame, slots, false);
		
		// Only the four entry pages show statusText. The other listed states, and any unlisted
		// state, paint only the base page.
		switch (currentState) {
		case STATE_START:
		case STATE_BONUS:
		case STATE_TRIAL:
		case STATE_REVIVE:		
			// The text wraps within the width of the detail tile, starting at its top-left corner.
			Rect r = UiLayout.getInstance().getBounds(MAIN_GROUP, DETAIL_SLOT);
			g.getGraphics().setColor(-1);
			g.drawWrappedLines(new String[]{statusText}, r.getLeft(), r.getTop(), r.getWidth(), 20);
			break;
		
		
		
		case STATE_BONUS_FAILED:
		case STATE_BONUS_PASSED:
		case STATE_COIN_DONE:
		case STATE_SKILL_DONE:
		case STATE_REVIVE_PASSED:
		case STATE_COIN:
		case STATE_START_FAILED:
		case STATE_START_PASSED:
		case STATE_SKILL:
			break;
			
		}
		
	}
	 /**
     * Read game data from stream
     * @param os DataInputStream to read from
     * @throws IOException if read fails
     */
    @Override
    public void read(DataInputStream os) throws IOException {
    	// Fields are read in the same order write uses: completed, then rewardClaimed. The page
    	// state and slots are not stored.
    	completed = os.readBoolean();
    	rewardClaimed = os.readBoolean();
    }
	 /**
     * Write game data to stream
     * @param is DataOutputStream to write to
     * @throws IOException if write fails
     */
    @Override
    public void write(DataOutputStream is) throws IOException {
    	// Keep this order in step with read, or saved flags load into the wrong fields.
    	is.writeBoolean(completed);
    	is.writeBoolean(rewardClaimed);
    }
    /**
     * Handles tile hits for the current local level state.
     *
     * <p>Each branch checks the two button tiles of the visible page and routes to a
     * reward, completion, or scene change depending on the active state.</p>
     *
     * @param x screen x of the hit
     * @param y screen y of the hit
     */
    public void handleHit(int x, int y) {
		// Entry pages use SLOT_A to go on and SLOT_B to go back. The break inside the first test
		// stops one tap from acting on both buttons.
		switch (currentState) {
		case STATE_START:
			if (UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_A).contains(x, y)) {
				enterState(STATE_START_PASSED);
				break;
			}
			if (UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_B).contains(x, y)) {
				SceneManager.getInstance().setScene(new LevelSelectScene());
			}
			break;
		case STATE_START_FAILED:
			// On this page either button does the same thing.
			if (UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_A).contains(x, y) || UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_B).contains(x, y)) {
				markCompleted();
				SaveManager.saveLevel();
				SaveManager.saveGame();
				SaveManager.saveFee();
				// The loading scene is set before startSavedGame is called.
				SceneManager.getInstance().setScene(new LoadingScene());
				LoadingScene.startSavedGame(ProgressData.getMaxLevel());	
			}
			break;
		case STATE_BONUS:
			if (UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_A).contains(x, y)) {
				enterState(STATE_BONUS_PASSED);
				break;
			}
			UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_B).contains(x, y);
			break;
		case STATE_BONUS_FAILED:
			if (UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_A).contains(x, y) || UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_B).contains(x, y)) {
				// This applies the same skill bit as ACTION_ABILITY, taken from the slot stored by
				// enterStateAt.
				GameEngine.level.player.skillBook.setBit((short)selectedSlot);
				SaveManager.saveGame();
			}
			break;
		case STATE_TRIAL:
			if (UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_A).contains(x, y)) {
				enterState(STATE_TRIAL_PASSED);
				break;
			}
			if (UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_B).contains(x, y)) {
				SceneManager.getInstance().setScene(new LevelSelectScene());
			}
			break;
		case STATE_TRIAL_FAILED:
			if (UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_A).contains(x, y) ||
				UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_B).contains(x, y)) {
				HeroUnit player = GameEngine.level.player;
				player.autoPaused = true;
				player.autoEnabled=false;
				player.syncStatsToBase();
				player.getCombatState().clearFlag(24576);
				player.getCombatState().setFlag(24);
				player.setState((short) 18);
				SaveManager.saveGame();
				SceneManager.getInstance().setScene(new GameScene());
			}
			break;
		case STATE_REVIVE:
			if (UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_A).contains(x, y)) {
				enterState(STATE_REVIVE_PASSED);
				break;
			}
			UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_B).contains(x, y);
			break;
		case STATE_COIN:
			if (UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_A).contains(x, y) ||
				UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_B).contains(x, y)) {
				
				// The state does not change here, so every further hit on either button adds 50
				// coins again.
				GameEngine.level.player.gold += 50;
				SaveManager.saveGame();
			}		
			break;
		case STATE_COIN_DONE:
			if (UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_A).contains(x, y) || UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_B).contains(x, y)) {
				SceneManager.getInstance().setScene(new LevelSelectScene());
			}
			break;
		case STATE_SKILL:
			if (!UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_A).contains(x, y)) {
				UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_B).contains(x, y);
			}
			break;
		case STATE_SKILL_DONE:
			if (UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_A).contains(x, y) || UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_B).contains(x, y)) {
				SceneManager.getInstance().setScene(new LevelSelectScene());
			}
			break;
		// Unknown states, including the -1 set by reset, ignore hits.
		case STATE_FINAL:
			if (!UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_A).contains(x, y)) {
				UiLayout.getInstance().getBounds(MAIN_GROUP, SLOT_B).contains(x, y);
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * Returns whether the local level flow has been marked as completed.
	 *
	 * @return true when the condition applies
	 */
	public boolean isCompleted() {
		return completed;
	}
	/**
	 * Marks the local level flow as completed.
	 */
	public void markCompleted() {
		// Nothing in this class sets the flag back to false except loading through read.
		completed = true;
	}
	/**
	 * Returns the current local level state.
	 *
	 * @return state value currently used by the object
	 */
	public int getState() {
		return currentState;
	}
	/**
	 * Resets mutable state in the local level controller before another use.
	 */
	public void reset() {
		// A state of -1 matches no case, so hits are ignored and draw paints only the base page.
		// The completed and rewardClaimed flags are kept.
		slots = new short[2];
		currentState = -1;

	}
}
