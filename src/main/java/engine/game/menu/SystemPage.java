/*
 * Runs an in-game system menu page. Taps turn music and sound on or off through MusicHelper, a tap
 * on item 3 plays a close effect and holds a key mask, and items 9 and 10 lead through a
 * confirmation dialog either to MainMenuScene or to a LevelSelectScreen shown inside this page.
 * onPointer sends each tap to one of three layers chosen by subScreenOpen and confirmingExit, and
 * paintContent and isOpaque follow the same flags. musicOn and soundOn are shared between the tap
 * handler and onUpdate, which copies them onto the two ItemPager toggles every frame.
 */
package engine.game.menu;

import app.core.Painter;
import engine.data.UiLayout;
import engine.input.KeyState;
import engine.input.MusicHelper;
import engine.pager.BaseScreen;
import engine.pager.HudPainter;
import engine.pager.ItemPager;
import engine.scene.SceneManager;
import engine.scene.MainMenuScene;
import engine.script.ObjectCounters;
import engine.session.MessageBanner;

public class SystemPage extends BaseScreen {

	public static final short SCREEN_ID = 19;
	public static final short ITEM_1 = 1;
	public static final short ITEM_2 = 2;
	public static final short ITEM_3 = 3;
	public static final short ITEM_4 = 4;
	public static final short ITEM_5 = 5;
	public static final short ITEM_6 = 6;
	public static final short ITEM_7 = 7;
	public static final short ITEM_8 = 8;
	public static final short ITEM_9 = 9;
	public static final short ITEM_10 = 10;
	public static final short DIALOG_ITEM_6 = 6;
	public static final short DIALOG_ITEM_3 = 3;
	public static final short DIALOG_SCREEN_ID = 25;
	public static final short SOUND_ON_ITEM = 1;
	public static final short SOUND_OFF_ITEM = 2;
	public static final short MUSIC_ON_ITEM = 3;
	public static final short MUSIC_OFF_ITEM = 4;
	public static final short ITEM_5_ALT = 5;
	/**
	 * True while the yes/no title from HudPainter is shown. Only a second tap on item 9 or 10 sets
	 * it; either dialog answer or onEnter clears it.
	 */
	private boolean confirmingExit;
	/**
	 * Picks the dialog's outcome: true when item 10 opened it (main menu), false when item 9 did
	 * (level selection).
	 */
	private boolean exitToMenu;
	ItemPager musicToggle;
	ItemPager soundToggle;
	/**
	 * A new one is made on each confirmed level-selection answer, and the reference is kept after
	 * it closes, so onLeave can still deactivate it.
	 */
	LevelSelectScreen subScreen;
	private boolean soundOn = true;
	private boolean musicOn = true;
	/**
	 * While true, taps and updates go to subScreen, and its opacity is reported instead of this
	 * page's own.
	 */
	boolean subScreenOpen = false;
	/**
	 * The item, 9 or 10, that has had the first of its two taps; -1 means no item is waiting for a
	 * second tap.
	 */
	int selectedItem = -1;

	/**
	 * Calls onEnter here so both toggle pagers exist before the first onPointer or onUpdate; both
	 * dereference them unguarded.
	 */
	public SystemPage() {
		super(SCREEN_ID);
		onEnter();
	}

	@Override
	public void onPointer(int x, int y) {
		super.onPointer(x, y);

		// Each tap goes to exactly one layer: the open sub-screen first, then the confirmation
		// dialog, then the menu itself.
		if(subScreenOpen) {
			// Only this item closes the sub-screen; every other tap is passed through to it.
			if(UiLayout.getInstance().getBounds(SystemPage.DIALOG_ITEM_6, SystemPage.DIALOG_ITEM_3).contains(x, y)) {
				subScreenOpen = false;
				HudPainter.clearSelection();
			} else
				subScreen.onPointer(x, y);

		} else if(confirmingExit) {
			// Item 2 of the dialog confirms and item 3 cancels; a tap anywhere else leaves the
			// dialog open.
			if(UiLayout.getInstance().getBounds(DIALOG_SCREEN_ID, ITEM_2).contains(x, y)) {
				confirmingExit = false;
				// exitToMenu was fixed when the dialog was opened and picks the target: a new
				// scene, or the level selection sub-screen.
				if(exitToMenu)
					SceneManager.getInstance().setScene(new MainMenuScene());
				else {
					subScreen = new LevelSelectScreen();
					subScreenOpen = true;
				}
			} else if(UiLayout.getInstance().getBounds(DIALOG_SCREEN_ID, ITEM_3).contains(x, y))
				confirmingExit = false;
		}

		else {
			// This is not part of an else chain, so the same tap is still tested against every
			// item below.
			if(UiLayout.getInstance().getBounds(SystemPage.SCREEN_ID, SystemPage.ITEM_3).contains(x, y)) {
				MusicHelper.playEffect(MusicHelper.MENU_CLOSE);
				KeyState.holdMask(131072);
			}

			/////////////////////////////////////  toggle on off 
			if(UiLayout.getInstance().getBounds(SystemPage.SCREEN_ID, SystemPage.ITEM_5).contains(x, y)) {
				musicOn = true;
				selectedItem = -1;
				MusicHelper.enableMusic();
			} else if(UiLayout.getInstance().getBounds(SystemPage.SCREEN_ID, SystemPage.ITEM_6).contains(x, y)) {
				musicOn = false;
				selectedItem = -1;
				MusicHelper.disableMusic();
			}

			// ITEM_1 + 6 and ITEM_1 + 7 are items 7 and 8, the pair spanned by soundToggle.
			if(UiLayout.getInstance().getBounds(SystemPage.SCREEN_ID, SystemPage.ITEM_1 + 6).contains(x, y)) {
				soundOn = true;
				selectedItem = -1;
				MusicHelper.enableEffects();
			} else if(UiLayout.getInstance().getBounds(SystemPage.SCREEN_ID, SystemPage.ITEM_1 + 7).contains(x, y)) {
				soundOn = false;
				MusicHelper.disableEffects();
			}
			//////////////////////////////////////
			soundToggle.pickAt(x, y);
			// The pagers also receive the tap, but onUpdate overwrites their index from musicOn
			// and soundOn on the next frame.
			musicToggle.pickAt(x, y);
			// Items 9 and 10 need two taps. The first highlights the item, a second tap on the
			// same item acts, and a tap elsewhere clears its highlight.
			for(int i = 0; i < 2; i++) {

				// i = 0 tests item 9 and i = 1 tests item 10. Example: a first tap on item 10 sets
				// selectedItem to 10, and a second tap on it opens the "Back to Menu?" dialog and
				// sets selectedItem back to -1.
				if(UiLayout.getInstance().getBounds(SystemPage.SCREEN_ID, SystemPage.ITEM_1 + 8 + i).contains(x, y)) {
					if(selectedItem != (SystemPage.ITEM_1 + 8 + i)) {
						selectedItem = SystemPage.ITEM_1 + 8 + i;
						UiLayout.getInstance().setAlternate(SCREEN_ID, SystemPage.ITEM_1 + 8 + i, true);
					} else {
						if(selectedItem == SystemPage.ITEM_1 + 8) {
							// With counter 12 at zero, level selection is refused with a banner
							// and no dialog opens.
							if(ObjectCounters.getCounter(12) == 0) {
								MessageBanner.show("This function is invalid at teaching level");
							} else {
								confirmingExit = true;
								exitToMenu = false;
								HudPainter.setTitles("Back to level selection?", "");
							}

						} else if(selectedItem == SystemPage.ITEM_1 + 9) {
							confirmingExit = true;
							exitToMenu = true;
							HudPainter.setTitles("Back to Menu?", "");
						}
						// After acting, the highlight and selectedItem are reset so the next tap
						// starts a fresh selection.
						UiLayout.getInstance().setAlternate(SCREEN_ID, SystemPage.ITEM_1 + 8 + i, false);
						selectedItem = -1;
					}

				} else
					UiLayout.getInstance().setAlternate(SCREEN_ID, SystemPage.ITEM_1 + 8 + i, false);
			}
		}
	}

	@Override
	protected void paintContent(Painter render) {
		if(subScreen != null && subScreenOpen)
			subScreen.paint(render);
		// The dialog is drawn through HudPainter, using the titles that onPointer set when it
		// raised confirmingExit.
		if(confirmingExit)
			HudPainter.drawTitle(render);
	}

	@Override
	public int getScreenId() {
		return 6;
	}

	@Override
	public boolean isOpaque() {
		// While the sub-screen is open, its opacity replaces this screen's own.
		return subScreenOpen ? subScreen.isOpaque() : super.isOpaque();
	}

	@Override
	protected void onEnter() {
		// Each pager spans two consecutive items (music 5 to 6, sound 7 to 8). onUpdate uses index
		// 0 for on and 1 for off.
		musicToggle = new ItemPager(SCREEN_ID, ITEM_5, 2, null, false);
		soundToggle = new ItemPager(SCREEN_ID, ITEM_7, 2, null, false);
		// Read from MusicHelper, so the toggles show the current audio state rather than the field
		// defaults of true.
		musicOn = MusicHelper.isMusicEnabled();
		soundOn = MusicHelper.isSoundEnabled();
		// Any open dialog is dropped on entry. subScreenOpen and selectedItem are not reset here.
		confirmingExit = false;
		exitToMenu = false;
	}

	@Override
	protected void onLeave() {
		// The reference is not cleared after deactivation, so the same instance stays held.
		if(subScreen != null) {
			subScreen.deactivate();
		}
	}

	@Override
	protected void onUpdate() {
		// The sub-screen is updated only while it is open.
		if(subScreen != null && subScreenOpen)
		{
			subScreen.onUpdate();
		}
		// Rewritten every frame from the flags, so whatever pickAt chose is overridden on the next
		// update.
		if(musicOn)
			musicToggle.setIndex(0);
		else
			musicToggle.setIndex(1);
		if(soundOn)
			soundToggle.setIndex(0);
		else
			soundToggle.setIndex(1);
	}
}
