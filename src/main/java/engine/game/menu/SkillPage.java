/*
 * Lets the player place skills into a ten-cell grid and preview the highlighted skill's animation.
 * Taps arrive through onPointer. A grid-cell tap picks the target cell and previews the skill
 * stored there. A first tap on a skill button highlights it and previews it, and a second tap on
 * the same button equips it into the selected cell. The confirm button clears the selected cell
 * after two taps. selectedCell and equippedSkill hold tile ids, and cursorFrame gates the preview
 * that onUpdate advances and paintContent draws.
 */
package engine.game.menu;

import app.core.Painter;
import app.core.Point;
import app.core.Rect;
import engine.GameEngine;
import engine.data.GameData;
import engine.data.UiLayout;
import engine.particle.ParticleManager;
import engine.save.SaveData;
import engine.sprite.AnimationPlayer;
import engine.sprite.SpriteData;
import engine.input.KeyState;
import engine.input.MusicHelper;
import engine.session.MessageBanner;
import engine.pager.BaseScreen;
import engine.pager.HudPainter;

/**
 * Skill selection screen controller.
 *
 * <p>Assigns unlocked skills to the 2x5 skill grid and previews the highlighted skill.</p>
 */
public class SkillPage extends BaseScreen {
	// tile ids
    private static final short SKILL_BUTTON_1 = 17;
    private static final short SKILL_BUTTON_2 =
                                                 18;
    private static final short SKILL_BUTTON_3 = 19;
    private static final short SKILL_BUTTON_4 = 20;
    private static final short SKILL_BUTTON_5 = 21;
    private static final short SKILL_BUTTON_6 = 22;
    private static final short SKILL_BUTTON_7 =    23;
    private static final short SKILL_BUTTON_8 = 24;
    private static final short SKILL_BUTTON_9 = 25;
    private static final short CONFIRM_BUTTON = 26;
    private static final short SKILL_LIST_1 = 27;
    private static final short SKILL_LIST_2 = 28;        
    private static final short SKILL_LIST_3 = 29;
    private static final short SKILL_LIST_4 = 30;
    private static final short SKILL_LIST_5 = 31;
    private static final short SKILL_LIST_6 = 32;
    private static final short SKILL_LIST_7 = 33;
    private static final short SKILL_LIST_8 = 34;
    private static final short SKILL_LIST_9 = 35;
    private static final short SKILL_LIST_10 =  36;
    /**
     * Added to a skill offset to pick that skill's preview sequence in the player's sprite, so
     * skill 2 plays sequence 10.
     */
    private static final short DEFAULT_CURSOR = 8;
    private static final short GROUP_TREE = 2;
    private static final short        GROUP_HEADER = 1;
    private static final short      GROUP_PANEL = 2;
    private static final short BACK_BUTTON =3;
    private static final short             GROUP_DETAIL = 4;
    private static final short      SKILL_DETAIL = 5;
    /**
     * Grid cells 6 to 15 map to row (id - 6) / 5 and column (id - 6) % 5, so cell 12 is row 1,
     * column 1.
     */
    private static final short    GRID_CELL_1 =        6;
    private static final short GRID_CELL_2 = 7;
    private static final short                    GRID_CELL_3 = 8;                                                                                 
    private static final short       GRID_CELL_4 = 9;                                                                                                             
    private static final short  GRID_CELL_5 =10;
    private static final short GRID_CELL_6 =   11;
    private static final short                                                                     GRID_CELL_7 = 12;
    private static final short                 GRID_CELL_8 =      13;         
    private static final short    GRID_CELL_9 = 14;                                                    
    private static final short                                               GRID_CELL_10 = 15;                    
    /**
     * Skill buttons 16 to 25 map to skill offset id - 16, the index used for both unlock bits and
     * grid entries.
     */
    private static final short SKILL_BUTTON_0 =    16;                    
	/* ----------------------------------------------------------------◢
		◤                          Data members                           */

	/** Bounds of the skill preview slot. */
	Rect origin;
	/** Preview animation of the highlighted skill. */
	private   AnimationPlayer skillCursor;
	/** Skill offset that the skill buttons do not re-activate; -1 for none. */
	private short hoveredSkill   = -1;
	/** Tile id of the selected grid cell; -1 for none. */
	private int selectedCell   = -1;
	/** Tile id of the highlighted skill button; -1 for none. */
	private int equippedSkill = -1;
	/** Preview sequence offset; -1 hides the preview. */
	private int cursorFrame = DEFAULT_CURSOR;
	/** Set on the first tap of the clear button; the second tap clears the cell. */
	boolean confirming = false;
	/**
	 * onEnter runs here so the preview player and the first cell selection exist before any
	 * pointer event or frame.
	 */
	public SkillPage() {
		super(GROUP_TREE);
		onEnter();
	}
	/* ----------------------------------------◢
	◤              Event handlers                 */

	// ====================================================================
	private void selectCell(int button) {
		// Moving to a different cell drops a pending skill highlight, so the next button tap only
		// highlights again instead of equipping into the new cell.
		if ((selectedCell != -1) && selectedCell != button && equippedSkill != -1) {
			UiLayout.getInstance().setAlternate(GROUP_TREE, equippedSkill, false);
			equippedSkill = -1;
		}
		selectedCell = button;
		final short haveskill = GameEngine.level.player.skillBook.getGrid((selectedCell - GRID_CELL_1) / 5, (selectedCell - GRID_CELL_1) % 5);
		// A result of -1 marks an empty cell, which hides the detail slot and stops the preview.
		if (haveskill != -1) {
			cursorFrame = haveskill;
			// The sequence is the skill offset plus DEFAULT_CURSOR, the same one activateSkill
			// picks for that skill's button.
			skillCursor.setSequence(cursorFrame + DEFAULT_CURSOR);
			UiLayout.getInstance().setHidden(GROUP_TREE, SKILL_DETAIL, false);

		} else {
			cursorFrame = -1;
			UiLayout.getInstance().setHidden(GROUP_TREE, SKILL_DETAIL, true);

		}
		HudPainter.select(GROUP_TREE, selectedCell);
	}

	private void equipSkill(int id, int button) {
		final SaveData book = GameEngine.level.player.skillBook;
		final int row = (button - GRID_CELL_1) / 5, col = (button - GRID_CELL_1) % 5;
		final short skillID = (short) (id - SKILL_BUTTON_0);
		// An occupied cell is cleared first. removeFromGrid runs on every call, whatever its
		// indentation, before the skill is written at this row and column.
		if (book.getGrid(row, col) > -1)
			book.clearGrid(row, col);
			book.removeFromGrid(skillID);
		book.setGrid(row, col, skillID);
	}

	private void drawSkills(final Painter g) {
		final SaveData book = GameEngine.level.player.skillBook;
		int i = 0;
		// Counter i follows row * 5 + column, matching the cell formula. It advances on empty
		// cells too, so later icons stay on their own tiles.
		for (int r = 0; r < 2; r++) {
			for (int c = 0; c < 5; c++) {
				int j = book.getGrid(r, c);

				if (j != -1)
					UiLayout.getInstance().drawIcon(g, GameData.tileStats[j][GameData.tileSlot0], GROUP_TREE, i + GRID_CELL_1);
				i++;
			}
		}
	}

	/**
	 * Highlights a skill button; tapping the highlighted button again equips the skill
	 * into the selected grid cell when it is unlocked.
	 * @param button skill button tile id
	 */
	private void activateSkill(int button) {
		UiLayout.getInstance().setAlternate(GROUP_TREE, button, true);

		// With another button pending, that one is unhighlighted and this one becomes pending. A
		// repeat tap on the pending button equips it only if its unlock bit is set.
		if (equippedSkill != -1) {
			if (equippedSkill != button)
				UiLayout.getInstance().setAlternate(GROUP_TREE, equippedSkill, false);
			else {
				if (GameEngine.level.player.skillBook.isBitSet((short)(button-SKILL_BUTTON_0))) {
					equipSkill(equippedSkill, selectedCell);
					UiLayout.getInstance().setAlternate(GROUP_TREE, equippedSkill, false);
					equippedSkill = -1;

					return;
				}
				// A locked skill falls through, so the button stays highlighted and pending.
				MessageBanner.show("This skill is not unlocked");
			}
		}
		UiLayout.getInstance().setAlternate(GROUP_TREE, button, true);
		equippedSkill = button;
		// For example, SKILL_BUTTON_2 (18) gives 18 + 8 - 16 = 10, the sequence for skill offset
		// 2.
		cursorFrame = button + DEFAULT_CURSOR - SKILL_BUTTON_0;
		skillCursor.setSequence(cursorFrame);
	}

	@Override
	public void onPointer(final int screenX, final int screenY) {
		super.onPointer(screenX, screenY);

		/* ---------- skill button hotspots ---------- */
		for (short i = SKILL_BUTTON_0; i <= SKILL_BUTTON_9; i++) {
			// A button whose offset equals hoveredSkill is skipped; any other hit goes to
			// activateSkill.
			if (UiLayout.getInstance().getBounds(GROUP_TREE, i).contains(screenX,  screenY) && hoveredSkill != i - SKILL_BUTTON_0)
				activateSkill(i);
		}
		for (short i = GRID_CELL_1; i <= GRID_CELL_10; i++) {
			if (UiLayout.getInstance().getBounds(GROUP_TREE, i).contains(screenX,  screenY))
				selectCell(i);

		}
		if (UiLayout.getInstance().getBounds(GROUP_TREE, BACK_BUTTON).contains(screenX,  screenY)) {
			MusicHelper.playEffect(MusicHelper.MENU_CLOSE);
			HudPainter.clearSelection();
			// The highlight is removed visually, but equippedSkill keeps its value here.
			if (equippedSkill != -1)
				UiLayout.getInstance().setAlternate(GROUP_TREE, equippedSkill, false);

			// Same mask value the shop page passes for its back button.
			KeyState.holdMask(131072);
		}
		if ((UiLayout.getInstance().getBounds(GROUP_TREE, CONFIRM_BUTTON).contains(screenX, screenY))) {
			if (selectedCell != -1) {
				if (equippedSkill != -1)
					UiLayout.getInstance().setAlternate(GROUP_TREE, equippedSkill, false);
				final int row = (selectedCell - GRID_CELL_1) / 5, col = (selectedCell - GRID_CELL_1) % 5;

				// On the first tap, confirming is armed and the button is highlighted. On the
				// second tap, the selected cell is cleared and the preview is hidden.
				if (!confirming) {
					confirming = true;
					UiLayout.getInstance().setAlternate(GROUP_TREE, CONFIRM_BUTTON, true);
				} else {

					UiLayout.getInstance().setAlternate(GROUP_TREE, CONFIRM_BUTTON, false);
					GameEngine.level.player.skillBook.clearGrid(row, col);
					cursorFrame = -1;
					confirming = false;
				}
			}
		}
	}

	@Override
	protected void paintContent(final Painter g) {
		if (cursorFrame > -1 && skillCursor != null)
			skillCursor.draw(g);
		
		if (selectedCell == -1)
			selectedCell = 100;

		drawSkills(g);

	}

	@Override
	protected void onEnter() {
		
		if (equippedSkill != -1)
			UiLayout.getInstance().setAlternate(GROUP_TREE, equippedSkill, false);
		equippedSkill = -1;
		origin =UiLayout.getInstance().getBounds(GROUP_TREE, SKILL_DETAIL);
		skillCursor = new AnimationPlayer(GameEngine.level.player.getSprite(), origin.getCenterX(), origin.getCenterY(), 3);
		// Starts on GRID_CELL_1 (6). Because selectedCell already equals the button, selectCell
		// skips its highlight-drop branch.
		selectedCell = 6;
		selectCell(selectedCell);
	}

	@Override
	protected void onLeave() {
	}

	@Override
	protected void onUpdate() {
		if (cursorFrame > -1 && skillCursor != null) {
			skillCursor.advance();
			// Particle spawning reads the preview's current frame, so it runs only while a preview
			// is shown.
			applySkillEffect();
		}
		refreshSkillList();
	}

	protected void applySkillEffect() {
		SpriteData spriteData = skillCursor.data;
		final int seq = skillCursor.sequenceIndex;
		final int sFrame = skillCursor.frame;

		/* a frame command of 9 on the first tick spawns a particle group */
		if (spriteData.getHighNibble(seq, sFrame) == 9) {
			// Spawning only on tick 0 keeps a frame held for several ticks from adding the group
			// repeatedly.
			if (skillCursor.tick == 0) {
				final byte nibble = spriteData.getLowNibble(seq, sFrame);

				// The low nibble becomes bits 4 to 7 of the id. Low nibble 2 and C nibble 3 give 2
				// * 16 | 3 = 35.
				short effectID = (short) (spriteData.getNibbleC(seq, sFrame) | nibble * 16);

				ParticleManager.getInstance().addGroup(
						effectID,
						new Point(origin.getCenterX(), origin.getCenterY()), false);
			}
		}
	}

	private void refreshSkillList(){
		final SaveData skillbook = GameEngine.level.player.skillBook;
		final short skillBookSize = skillbook.getSize();
		// Each skill index below the book size toggles tile SKILL_LIST_1 + i. The tile is hidden
		// once its unlock bit is set and shown while it is clear. Those tile ids run from 27 to
		// 36.
		for (short i =0; i<skillBookSize;i++) {
			if (skillbook.isBitSet(i)) {
				UiLayout.getInstance().setHidden(GROUP_TREE, SKILL_LIST_1 + i, true);
			} else {
				UiLayout.getInstance().setHidden(GROUP_TREE, SKILL_LIST_1 + i, false);
			}
		}
    }
}
