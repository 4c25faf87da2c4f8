package engine.input;

import app.core.SoundManager;
import com.dravovex.host.MidletActivity;

import android.util.Log;

import java.util.Random;

/**
 * Central interface for game audio (music and sound effects).
 * <p>
 * Provides methods to load bundled audio assets and play by integer id.
 * Sound effects use IDs {@code 45..59}; music uses IDs {@code 1..7}.
 * Delegates to {@link app.core.SoundManager} and {@link engine.sound.SoundManager}.
 * </p>
 */
public final class MusicHelper {
    /**
     * playNormalAct and playCritHit pick from 45..48 and 52..53 by literal range, so these values
     * and those ranges must change together.
     */
    public static final int TOUCH_1 = 45;
    public static final int TOUCH_2 = 46;
    public static final int TOUCH_3 = 47;
    public static final int TOUCH_4 = 48;
    public static final int BASH_1 = 52;
    public static final int BASH_2 = 53;
    public static final int START = 54;
    public static final int MENU_ITEM_CHANGE = 55;
    public static final int MENU_CLOSE = 56;
    public static final int MENU_OPEN = 57;
    public static final int PRINTER = 58;
    public static final int NHWAN_START = 59;
    /**
     * These are music ids, registered with loadMusicAsset rather than loadEffectAsset, and they
     * are the ids playMusic expects.
     */
    public static final int MUSIC_UI = 1;
    public static final int MUSIC_LEVEL_0_1 = 2;
    public static final int MUSIC_LEVEL_2_15 = 3;
    public static final int MUSIC_LEVEL_17_30 = 4;
    public static final int MUSIC_LEVEL_32_45 = 5;
    public static final int MUSIC_LEVEL_47_60 = 6;
    public static final int MUSIC_LEVEL_16_61 = 7;

    /**
     * Loads all sound bank and audio assets into the sound manager.
     */
    public static void loadSounds() {
        // Effect ids 49..51 are not loaded here, so the random pickers and playEffect should
        // stay within the ids registered below.
        engine.sound.SoundManager.getInstance().loadSoundBank(MidletActivity.getInstance(), "/res/soundEffect.bin");
        engine.sound.SoundManager.getInstance().loadMusicAsset(MidletActivity.getInstance(), MUSIC_UI, "sounds/fm_ui_62_65.ogg");
        engine.sound.SoundManager.getInstance().loadMusicAsset(MidletActivity.getInstance(), MUSIC_LEVEL_0_1, "sounds/level_0_1.ogg");
        engine.sound.SoundManager.getInstance().loadMusicAsset(MidletActivity.getInstance(), MUSIC_LEVEL_2_15, "sounds/level_2_15.ogg");
        engine.sound.SoundManager.getInstance().loadMusicAsset(MidletActivity.getInstance(), MUSIC_LEVEL_17_30, "sounds/level_17_30.ogg");
        engine.sound.SoundManager.getInstance().loadMusicAsset(MidletActivity.getInstance(), MUSIC_LEVEL_32_45, "sounds/level_32_45.ogg");
        engine.sound.SoundManager.getInstance().loadMusicAsset(MidletActivity.getInstance(), MUSIC_LEVEL_47_60, "sounds/level_47_60.ogg");
        engine.sound.SoundManager.getInstance().loadMusicAsset(MidletActivity.getInstance(), MUSIC_LEVEL_16_61, "sounds/level_16_31_46_61_66.ogg");
        engine.sound.SoundManager.getInstance().loadEffectAsset(MidletActivity.getInstance(), TOUCH_1, "sounds/touch1.ogg");
        engine.sound.SoundManager.getInstance().loadEffectAsset(MidletActivity.getInstance(), TOUCH_2, "sounds/touch2.ogg");
        engine.sound.SoundManager.getInstance().loadEffectAsset(MidletActivity.getInstance(), TOUCH_3, "sounds/touch3.ogg");
        engine.sound.SoundManager.getInstance().loadEffectAsset(MidletActivity.getInstance(), TOUCH_4, "sounds/touch4.ogg");
        engine.sound.SoundManager.getInstance().loadEffectAsset(MidletActivity.getInstance(), BASH_1, "sounds/bash1.ogg");
        engine.sound.SoundManager.getInstance().loadEffectAsset(MidletActivity.getInstance(), BASH_2, "sounds/bash2.ogg");
        engine.sound.SoundManager.getInstance().loadEffectAsset(MidletActivity.getInstance(), MENU_ITEM_CHANGE, "sounds/menu_item_change.ogg");
        engine.sound.SoundManager.getInstance().loadEffectAsset(MidletActivity.getInstance(), START, "sounds/start.ogg");
        engine.sound.SoundManager.getInstance().loadEffectAsset(MidletActivity.getInstance(), MENU_OPEN, "sounds/menu_open.ogg");
        engine.sound.SoundManager.getInstance().loadEffectAsset(MidletActivity.getInstance(), MENU_CLOSE, "sounds/menu_close.ogg");
        engine.sound.SoundManager.getInstance().loadEffectAsset(MidletActivity.getInstance(), PRINTER, "sounds/printer.ogg");
        engine.sound.SoundManager.getInstance().loadEffectAsset(MidletActivity.getInstance(), NHWAN_START, "sounds/nhwan_start.ogg");
    }

    /**
     * Starts playing the music track with the given id.
     *
     * @param music music id ({@code 1..7})
     */
    public static void playMusic(int music) {
        engine.sound.SoundManager.getInstance().playMusic(music, true);
    }

    /**
     * Plays a random bash sound effect (IDs 52-53) when the flag is set.
     *
     * @param notiOnly if true, a bash sound is played; otherwise nothing happens
     */
    public static void playCritHit(boolean notiOnly) {
        if (notiOnly){
			// nextDouble is in [0, 1), so the result is 52 or 53 with equal odds; e.g. 0.7 gives
			// 53.4, truncated to 53.
			final int sound = (int) (52 + ((double) 2 * new Random().nextDouble()));
		    Log.d("MusicHelper","crit:"+ sound);
            engine.sound.SoundManager.getInstance().playEffect(sound);
        }
    }

    /**
     * Plays a random touch sound effect from IDs 45-48.
     */
    public static void playNormalAct() {
    	// This gives 45..48 with equal odds, e.g. 0.3 gives 46.2, truncated to 46, and 49 is never
    	// reached.
    	final int sound = (int) (45 + ((double) 4 * new Random().nextDouble()));
        engine.sound.SoundManager.getInstance().playEffect(sound);
        Log.d("MusicHelper","normal act:"+ sound);
    }

    /**
     * Plays the given sound effect directly.
     *
     * @param sound sound effect id
     */
    public static void playEffect(int sound) {
        // There is no range check, and the id goes straight to the engine sound manager.
        engine.sound.SoundManager.getInstance().playEffect(sound);
    }

    /**
     * Sound for a skill cast. Intentionally empty: no effect id is assigned to it.
     */
    public static void playSkill() {
    }

    /**
     * Sound for a level-up. Intentionally empty: no effect id is assigned to it.
     */
    public static void playLevelUp() {

}
    
    /**
     * Sound for a dash. Intentionally empty: no effect id is assigned to it.
     */
    public static void playDash() {
    } 

    /**
     * Enables the platform sound manager.
     */
    public static void startBackground() {
        // This toggles app.core.SoundManager, not the engine.sound.SoundManager queried by
        // isSoundEnabled and isMusicEnabled.
        SoundManager.enable();
    }

    /**
     * Disables the platform sound manager.
     */
    public static void stopBackground() {
        // This is the same platform manager as startBackground, not the engine one.
        SoundManager.disable();
    }

    /**
     * Checks if sound effects are currently enabled.
     *
     * @return true when sound effects are active
     */
    public static boolean isSoundEnabled() {
        return engine.sound.SoundManager.getInstance().isEffectsEnabled();
    }

    /**
     * Checks if background music is currently enabled.
     *
     * @return true when music is active
     */
    public static boolean isMusicEnabled() {
        return engine.sound.SoundManager.getInstance().isMusicEnabled();
    }

    /**
     * Enables sound effects playback.
     */
    public static void enableEffects() {
        engine.sound.SoundManager.getInstance().enableEffects();
    }

    /**
     * Disables sound effects playback.
     */
    public static void disableEffects() {
        engine.sound.SoundManager.getInstance().disableEffects();
    }

    /**
     * Enables background music playback.
     */
    public static void enableMusic() {
        engine.sound.SoundManager.getInstance().enableMusic();
    }

    /**
     * Disables background music playback.
     */
    public static void disableMusic() {
        engine.sound.SoundManager.getInstance().disableMusic();
    }
}
