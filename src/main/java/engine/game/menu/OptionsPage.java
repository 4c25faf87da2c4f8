package engine.game.menu;

import app.core.Painter;
import engine.data.UiLayout;
import engine.input.MusicHelper;
import engine.pager.BaseScreen;
import engine.pager.ItemPager;

/**
 * Options page controller.
 *
 * <p>This page owns the sound and music toggle widgets. The toggle item pages
 * map to the currently enabled setting index.</p>
 */
public class OptionsPage extends BaseScreen {
	// tile ids
    private static final short GROUP_ID = 5;
    /**
     * The group id and MUSIC_ON_ID share the value 5 but name different things: the group and a
     * tile within it.
     */
    private static final short MUSIC_ON_ID = 5;
    private static final short MUSIC_OFF_ID = 6;
    private static final short SOUND_ON_ID = 7;
    private static final short SOUND_OFF_ID = 8;
    private static final short BACK_ID = 9;
    private static final short EXIT_ID = 10;

	/* ------------ Pagers for the two toggles ----------- */
	/** Music on/off selector (2-state toggle). */
	ItemPager musicToggle;
	/** Sound on/off selector (2-state toggle). */
	ItemPager soundToggle;

	/* ----------------- Local state ---------------- */
	private boolean soundOn=true;   
	private boolean musicOn=true;
	private int activeIndex=0;

	/* ----------------------------------------◢
	◤                Constructor                 */
	public OptionsPage( ) {
		super(GROUP_ID);
		// Called here so both pagers exist before the first onPointer or onUpdate uses them.
		onEnter();
		MusicHelper.playMusic(MusicHelper.MUSIC_UI);
	}

	/* ------------- Map-interaction callback ---------◢
	◤                                                    */
	@Override
	public void onPointer(int screenX, int screenY) {
		super.onPointer(screenX, screenY);
		// The else-if chain lets only the first matching tile act on a tap.
		if (UiLayout.getInstance().getBounds(GROUP_ID, MUSIC_ON_ID).contains(screenX, screenY)) { //Music on
			musicOn = true;
			activeIndex = -1;
			MusicHelper.enableMusic();
		} else if (UiLayout.getInstance().getBounds(GROUP_ID, MUSIC_OFF_ID).contains(screenX, screenY)) { //Music off
			musicOn = false;
			activeIndex = -1;
			MusicHelper.disableMusic();
		}else if (UiLayout.getInstance().getBounds(GROUP_ID, SOUND_ON_ID).contains(screenX,	screenY)) {
			soundOn = true;
			activeIndex = -1;
			MusicHelper.enableEffects();
		} else if (UiLayout.getInstance().getBounds(GROUP_ID, SOUND_OFF_ID).contains(screenX, screenY)) {
			soundOn = false;
			MusicHelper.disableEffects();
		}
		// Both pagers receive every tap, whether or not a tile above matched.
		musicToggle.pickAt(screenX, screenY);
		soundToggle.pickAt(screenX, screenY);
	}

	/* ----------------------------------------◢
	◤                 Render the screen            */
	@Override
	public void paint(Painter g) {
		super.paint(g);
	}

	@Override
	protected void paintContent(Painter surface) {
	}
	@Override
	protected void onEnter() {
		musicToggle = new ItemPager(GROUP_ID, MUSIC_ON_ID, 2, null, false);
		soundToggle = new ItemPager(GROUP_ID, SOUND_ON_ID, 2, null, false);
		musicOn = MusicHelper.isMusicEnabled();
		soundOn = MusicHelper.isSoundEnabled();
		// Pager index 0 means on and 1 means off. onUpdate uses the same mapping.
		if (musicOn) {
			musicToggle.setIndex(0);
		}else{
			musicToggle.setIndex(1);
		}
		if (soundOn) {
			soundToggle.setIndex(0);
		}else{
			soundToggle.setIndex(1);
		}
	}
	@Override
	protected void onLeave() {}
	@Override
	protected void onUpdate() {
		// Re-applied on every update, so the pagers follow the flags changed in onPointer.
		if (musicOn) {
			musicToggle.setIndex(0);
		}else{
			musicToggle.setIndex(1);
		}
		if (soundOn) {
			soundToggle.setIndex(0);
		}else{
			soundToggle.setIndex(1);
		}
	}
}
