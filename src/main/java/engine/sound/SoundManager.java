/*
 * Plays short effects through one shared SoundPool and music tracks through one MediaPlayer per
 * id, behind a lazily created singleton. A sound bank asset supplies effect file names, which are
 * loaded as effects numbered by list position, plus a per-id trigger table that getTriggerValue
 * reads. The static enable flags start false, so playEffect does nothing and playMusic only
 * records its track until enableEffects or enableMusic runs. currentMusicId ties playMusic,
 * loopMusic, pauseMusic and resumeMusic together, and every MediaPlayer lookup locks musicPlayers.
 */
package engine.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.app.engine.AssetStreams;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

public class SoundManager {

	private static final String TAG = "SoundManager";

	/**
	 * Number of effect streams the SoundPool can play at the same time.
	 */
	private static final int MAX_STREAMS = 5;
	private static final float DEFAULT_VOLUME_LEFT = 1.0f;
	private static final float DEFAULT_VOLUME_RIGHT = 1.0f;
	private static SoundManager instance = null;
	/**
	 * The two flags are static, so they are shared by every instance, and each constructor run
	 * resets both to false.
	 */
	private static boolean effectsEnabled = false;
	private static boolean musicEnabled = false;

	private SparseArray musicPlayers;
	/**
	 * Effect id to the stream id of its latest play, so stopEffect can halt only the most recent
	 * instance of an effect.
	 */
	private SparseIntArray playingStreams;
	/**
	 * Effect id to SoundPool sample id; a missing key reads as 0, which playEffect treats as not
	 * loaded.
	 */
	private SparseIntArray loadedEffects;

	private SoundPool soundPool;

	private float effectVolume;
	private float musicVolume;
	/**
	 * -1 means no track has been chosen yet.
	 */
	private int currentMusicId;

	private String[] soundNames;
	private HashMap triggerTable;

	public SoundManager() {

		this.musicPlayers = new SparseArray();
		this.playingStreams = new SparseIntArray();
		this.loadedEffects = new SparseIntArray();
		this.soundPool = new SoundPool(MAX_STREAMS,
				AudioManager.STREAM_MUSIC, 0);
		this.effectVolume = 1;
		this.musicVolume = 1;
		this.currentMusicId = -1;
		this.soundNames = null;
		resetState();
	}

	/**
	 * The instance is created under the class lock, so concurrent first calls get the same object.
	 */
	public static SoundManager getInstance() {
		synchronized (SoundManager.class) {
			if (instance == null) {
				instance = new SoundManager();
			}
		}
		return instance;
	}

	private void resetState() {
		effectsEnabled = false;
		musicEnabled = false;
	}

	public String getSoundName(int index) {
		if (index >= 0 && index < soundNames.length) {
			return soundNames[index];
		} else {
			return null;
		}
	}

	/**
	 * Looks up the table by the boxed soundID, then by type in the upper 16 bits and param in the
	 * lower, e.g. type 2, param 5 gives 0x20005; returns -1 when either level is absent.
	 */
	public short getTriggerValue(int soundID, int type, int param) {
		HashMap table = (HashMap) triggerTable.get(soundID);
		if (table != null) {
			Short value = (Short) table.get((type << 16) | param);
			if (value != null) {
				return value.shortValue();
			}
		}
		return -1;
	}

	public void loadEffect(int effectID, AssetFileDescriptor descriptor) {
		// The returned sample id, not effectID, is what the pool plays; the pool decodes the
		// sample asynchronously after this call returns.
		int load = soundPool.load(descriptor, 0);
		loadedEffects.put(effectID, load);
		try {
			if (descriptor != null) {
				descriptor.close(); // the pool keeps its own copy
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "loadEffect:effectID " + effectID + " load success.");

	}

	public void playMusic(int soundId, boolean loop) {
		// While music is disabled only remember which track should play later
		if (!musicEnabled) {
			currentMusicId = soundId;
			return;
		}
		// Pauses the previous track before currentMusicId moves on.
		if (currentMusicId != -1) {
			pauseMusic();
		}
		currentMusicId = soundId;
		synchronized (musicPlayers) {
			MediaPlayer mp = (MediaPlayer) musicPlayers.get(soundId);
			if (mp != null) {

				try {
					// A player that is already prepared or paused throws IllegalStateException
					// here; it is caught so start still runs and resumes it.
					mp.prepare();
				} catch (IllegalStateException e) {

					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				mp.start();
				// A volume of 0 is not applied, so the player keeps its earlier volume.
				if (musicVolume > 0) {
					mp.setVolume(musicVolume, musicVolume);
				}
				if (loop) {
					mp.setLooping(true);
				}
			}
		}
	}

	public void loadEffectAsset(Context context, int effectID, String assetName) {
		loadEffect(effectID, AssetLoader.loadAsset(context, assetName));
	}

	/**
	 * Reads the sound bank: a list of sound file names followed by a table
	 * mapping each id to (short, short) keys and short values. Every listed
	 * sound is then loaded as an effect from the "sounds/" folder.
	 */
	public void loadSoundBank(Context context, String soundBankName) {
		try {
			// Only the first call reads the bank; once the table exists, later calls do nothing,
			// even if the earlier read failed partway.
			if (triggerTable == null) {
				triggerTable = new HashMap();
				DataInputStream dis = new DataInputStream(
						AssetStreams.openAsset(soundBankName));
				// Layout: a short count of UTF names, a short count of groups, then per group an
				// int id, a short entry count and three shorts per entry.
				short soundCount = dis.readShort();
				soundNames = new String[soundCount];
				for (int i = 0; i < soundCount; i++) {
					soundNames[i] = dis.readUTF();
				}
				int tableSize = dis.readShort();
				for (int i = 0; i < tableSize; i++) {
					int soundID = dis.readInt();
					int entryCount = dis.readShort();
					HashMap table = new HashMap();
					for (int k = 0; k < entryCount; k++) {
						short clip = dis.readShort();
						short type = dis.readShort();
						short num2 = dis.readShort();
						// Packs the first short into the upper 16 bits and the second into the
						// lower, the same key that getTriggerValue builds from type and param.
						table.put((clip << 16) | type, Short.valueOf(num2));
					}

					triggerTable.put(soundID, table);
				}
				dis.close();
				// Effect ids equal positions in soundNames, so getSoundName(i) names effect i.
				for (int i = 0; i < soundNames.length; i++) {
					loadEffect(i, AssetLoader.loadAsset(context,
							"sounds/" + soundNames[i]));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loopMusic() {
		if (!musicEnabled) {
			return;
		}
		if (currentMusicId != -1) {
			pauseMusic();
		}
		synchronized (musicPlayers) {
			MediaPlayer mediaPlayer = (MediaPlayer) musicPlayers
					.get(currentMusicId);
			if (mediaPlayer != null) {

				try {
					mediaPlayer.prepare();
				} catch (IllegalStateException e) {

					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				mediaPlayer.start();
				if (musicVolume > 0) {
					mediaPlayer.setVolume(musicVolume, musicVolume);
				}

				mediaPlayer.setLooping(true);
			}
		}
	}

	public void playEffect(int effectID) {

		if (!effectsEnabled) {
			return;
		}
		int loadedID = loadedEffects.get(effectID);
		if (loadedID <= 0) {
			return;
		}
		if (effectsEnabled) {
			// Plays at full volume, priority 0, no loop and rate 1.0, then scales the stream to
			// effectVolume.
			int streamID = soundPool.play(loadedID, DEFAULT_VOLUME_LEFT,
					DEFAULT_VOLUME_RIGHT, 0, 0, 1.0f);
			if (streamID > 0) {
				soundPool.setVolume(streamID, effectVolume, effectVolume);
				// Replaces any earlier stream id for this effect.
				playingStreams.put(effectID, streamID);
			}
		}
	}

	public void loadMusic(int soundId, AssetFileDescriptor descriptor) {
		synchronized (musicPlayers) {
			try {
				MediaPlayer player = new MediaPlayer();
				player.setDataSource(descriptor.getFileDescriptor(),
						descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close(); // the player keeps its own copy

				musicPlayers.put(soundId, player);
				Log.d(TAG, "loadSound:SoundId " + soundId + " load success.");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public void loadMusicAsset(Context context, int soundId, String assetName) {
		try {
			loadMusic(soundId, context.getAssets().openFd(assetName));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void pauseMusic() {
		if (this.currentMusicId == -1) {
			return;
		}
		synchronized (musicPlayers) {
			MediaPlayer mp = (MediaPlayer) musicPlayers.get(currentMusicId);

			if (mp != null && mp.isPlaying()) {
				mp.pause();
			}
		}
	}

	public void stopEffect(int effectID) {
		int streamID = playingStreams.get(effectID);
		if (streamID > 0) {
			soundPool.stop(streamID);
		}
	}

	public void resumeMusic() {
		if (currentMusicId == -1) {
			return;
		}

		synchronized (musicPlayers) {
			MediaPlayer mp = (MediaPlayer) musicPlayers.get(currentMusicId);

			if (mp != null) {
				if (!mp.isPlaying()) {
					mp.start();
				}
			}
		}
	}

	public void resumeAll() {
		if (effectsEnabled) {
			// autoResume only restarts streams that autoPause paused.
			soundPool.autoResume();
		}
		if (musicEnabled) {
			resumeMusic();
		}
	}

	public void pauseAll() {
		if (effectsEnabled) {
			soundPool.autoPause();
		}
		if (musicEnabled) {
			pauseMusic();
		}
	}

	public void enableEffects() {
		effectsEnabled = true;
		soundPool.autoResume();
	}

	public void disableEffects() {
		effectsEnabled = false;
		soundPool.autoPause();
	}

	public void enableMusic() {
		musicEnabled = true;
		// Starts whatever track playMusic recorded while music was off, always looping, whatever
		// loop flag that call passed.
		loopMusic();
	}

	public void setMusicVolumeHigh() {
		// The volume setters change only the stored value; it is applied at the next play call.
		musicVolume = 1.0f;
	}

	public void setMusicVolumeLow() {
		musicVolume = 0.3f;
	}

	public void setEffectVolumeHigh() {
		effectVolume = 1.0f;
	}

	public void setEffectVolumeLow() {
		effectVolume = 0.5f;
	}

	public void disableMusic() {
		musicEnabled = false;
		pauseMusic();
	}

	public boolean isMusicEnabled() {
		return musicEnabled;
	}

	public boolean isEffectsEnabled() {
		return effectsEnabled;
	}
}
