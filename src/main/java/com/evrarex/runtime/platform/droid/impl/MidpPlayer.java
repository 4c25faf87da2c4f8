package com.evrarex.runtime.platform.droid.impl;

import android.media.MediaPlayer;
import android.util.Log;

import com.dravovex.host.AppController;

import midp.api.media.SoundControl;
import midp.api.media.MediaException;
import midp.api.media.Player;
import midp.api.media.SoundPlayerListener;

import java.util.Vector;

/**
 * Implements MIDP level player.
 * <p>
 * States: 100 unrealized, 200 realized, 300 prefetched, 400 started, 0 closed.
 * </p>
 */
public class MidpPlayer implements MediaPlayer.OnCompletionListener, Player {

	private static final String TAG = "MIDP player";

	/**
	 * Loop count.
	 * <p>
	 * this value can be -1 to represent infinite looping.
	 */
	private int loopCount;

	/**
	 * Android player.
	 */
	private MediaPlayer player;

	/**
	 * Media locator.
	 */
	private String locator;

	/**
	 * Player state.
	 */
	private int state = 100;

	/**
	 * Player listeners.
	 */
	private Vector listeners;

	/**
	 * Volume control.
	 */
	private VolumeControlImpl volumeControl;

	/**
	 * Play count.
	 */
	private int playCount;

	/**
	 * Constructor.
	 * 
	 * @param p
	 *            MediaPlayer
	 */
	public MidpPlayer(MediaPlayer p) {
		// Looping is off until setLoopCount enables it.
		player = p;
		player.setOnCompletionListener(this);
		listeners = new Vector();
		 player.setLooping(false);
	}

	/**
	 * Notify all the PlayerListeners.
	 * 
	 * @param event
	 *            event name
	 * @param eventData
	 *            event data
	 */
	private final void notifyListeners(String event, Object eventData) {
		for (SoundPlayerListener l : (Vector<SoundPlayerListener>) listeners) {
			l.onPlayerEvent(this, event, eventData);
		}
	}

	/**
	 * Set media time.
	 * 
	 * @param value
	 *            time
	 * @return actual media time
	 * @throws MediaException
	 *             If something went wrong
	 */
	@Override
	public long setMediaTime(long value) throws MediaException {

		Log.d(TAG, "setMediaTime " + value + ".");
		long duration = getDuration();
		// The target in microseconds is clamped to the duration and passed to seekTo in
		// milliseconds; the clamped value is returned.
		if (duration < value) {
			value = duration;
		}
		try {
			player.seekTo((int) (value / 1000));
		} catch (IllegalStateException e) {
			throw new MediaException();
		}
		return value;
	}

	/**
	 * Frees the resources used by this player. Listeners receive a "closed" event.
	 */
	@Override
	public void close() {

		Log.d(TAG, "close.");

		// "stopped" is sent before "closed" only when playing; release always happens.
		if (state == 400) {
			notifyListeners("stopped", null);
			player.stop();
		}
		player.release();
		notifyListeners("closed", null);

		state = 0;
	}

	/**
	 * Set the loop count. Only -1 (infinite) or values greater than 1 enable looping; a count above
	 * 1 replays on completion.
	 * 
	 * @param count
	 *            loop count to be set
	 */
	@Override
	public void setLoopCount(int count) {

		Log.d(TAG, "setLoopCount " + count + ".");

		// 0 and 1 change nothing, neither the looping flag nor loopCount.
		if (count == -1 || count > 1) {
			player.setLooping(count == -1);
			loopCount = count;
		}
	}

	/**
	 * Add a <code>PlayerListener</code> to this <code>Player</code>.
	 * <p>
	 * If the listener is already in the set of listeners, the set is unchanged. Listeners are
	 * notified in the order in which they were added.
	 * </p>
	 * 
	 * @param playerListener
	 *            a PlayerListener to be added
	 */
	@Override
	public void addPlayerListener(SoundPlayerListener playerListener) {

		Log.d(TAG, "Add a PlayerListener.");

		// Duplicates are ignored, so each listener gets each event once.
		if (!listeners.contains(playerListener)) {
			listeners.add(playerListener);
		}
	}

	public void setLocator(String s) {
		locator = s;
	}

	/**
	 * Obtain the requested control. Only a volume control is supported; for any other type
	 * <code>null</code> is returned.
	 * 
	 * @param controlType
	 *            the type of control requested
	 * @return the volume control if <code>controlType</code> contains "VolumeControl", else
	 *         <code>null</code>
	 */
	@Override
	public SoundControl getControl(String controlType) {
		SoundControl result = null;
		// Any type name containing "VolumeControl" matches; one instance is shared for the
		// player's lifetime.
		if (controlType.indexOf("VolumeControl") != -1) {
			if (volumeControl == null) {
				volumeControl = new VolumeControlImpl();
			}
			result = volumeControl;
		}
		return result;
	}

	/**
	 * Deallocates the resources used for this player. Only logs the call.
	 */
	@Override
	public void deallocate() {

		Log.d(TAG, "deallocate.");

	}

	/**
	 * Remove a listener on this player.
	 * 
	 * @param playerListener
	 *            a PlayerListener to be removed
	 */
	@Override
	public void removePlayerListener(SoundPlayerListener playerListener) {
		listeners.remove(playerListener);
	}

	/**
	 * Get the media locator.
	 * 
	 * @return locator
	 */
	@Override
	public String getLocator() {
		return locator;
	}

	/**
	 * Gets the duration of the media.
	 * 
	 * @return duration of this media in microseconds
	 */
	@Override
	public long getDuration() {
		return player.getDuration() * 1000L;
	}

	/**
	 * Get the media time.
	 * 
	 * @return media time.
	 */
	@Override
	public long getMediaTime() {
		// getCurrentPosition is in milliseconds; the result is scaled by 1000.
		return player.getCurrentPosition() * 1000L;
	}

	/**
	 * Get the state of this player.
	 * 
	 * @return the state of this player.
	 */
	@Override
	public int getState() {
		return state;
	}

	/**
	 * Realizes the player if needed and moves it to the prefetched state.
	 * 
	 * @throws MediaException
	 *             An exception occurred while realizing this player.
	 */
	@Override
	public void prefetch() throws MediaException {

		Log.d(TAG, "prefetch.");

		// A realized player becomes 300; a started or closed one keeps its state.
		if (state == 100) {
			realize();
		}
		if (state == 200) {
			state = 300;
		}
	}

	/**
	 * Prepares the media if the player is unrealized.
	 * 
	 * @throws MediaException
	 *             An exception occurred while trying to realize this player's media data.
	 */
	@Override
	public void realize() throws MediaException {

		Log.d(TAG, "realize.");

		try {
			// prepare runs only from the unrealized state; any failure becomes a MediaException
			// and the state stays 100.
			if (state == 100) {
				player.prepare();
				state = 200;
			}
		} catch (Exception e) {
			throw new MediaException();
		}
	}

	/**
	 * Start the player.
	 * <ul>
	 * <li>Does nothing if the application is paused or not started.
	 * <li>Calls <code>realize</code> if necessary.
	 * <li>Does nothing if the player is already started.
	 * <li>Sends a "started" event when started.
	 * </ul>
	 * 
	 * @throws MediaException
	 *             Thrown if playback could not start.
	 */
	@Override
	public void start() throws MediaException {

		Log.d(TAG, "start.");

		// While the app is paused or not started the call is dropped silently, with no event and
		// no state change.
		if (AppController.getInstance().isPaused() || AppController.getInstance().isNotStarted()) {
			Log.w(TAG, "Null call start.");
			return;
		}
		if (state == 100) {
			realize();
		}

		// Only a realized or prefetched player starts. playCount restarts so loop counting begins
		// anew, and "started" is sent only after player.start succeeds.
		if (state == 200 || state == 300) {
			playCount = 0;
			try {
				player.start();
			} catch (IllegalStateException e) {
				notifyListeners("error", e.getMessage());
				throw new MediaException();
			}
			notifyListeners("started", null);

			state = 400;
		}
	}

	/**
	 * Stop the player. The playback is paused and the state is changed to prefetched.
	 * <p>
	 * If the player is not playing, this method does nothing.
	 * </p>
	 * 
	 * @throws MediaException
	 *             An exception occurred while stopping this player.
	 */
	@Override
	public void stop() throws MediaException {

		Log.d(TAG, "stop.");

		if (state == 400) {
			try {
				// pause, not stop, so a later start continues from the current position.
				player.pause();
			} catch (IllegalStateException e) {
				notifyListeners("error", e.getMessage());
				throw new MediaException();
			}
			notifyListeners("stopped", null);
			state = 300;
		}

	}

	/**
	 * Get all the controls from this player.
	 * 
	 * @return an array holding the volume control, or a new one if none was requested yet.
	 */
	@Override
	public SoundControl[] getControls() {
		SoundControl[] controls = new SoundControl[1];
		// With no control requested yet, a new one is returned and not kept, so a later getControl
		// gives a different instance.
		controls[0] = volumeControl == null ? new VolumeControlImpl() : volumeControl;

		return controls;
	}

	/**
	 * Invoked when the end of the media has been reached. Once the loop count is reached,
	 * looping is turned off, an "endOfMedia" event is sent and the player becomes prefetched.
	 * 
	 * @param player
	 *            The Player to be completed.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		if (player == this.player) {
			playCount++;
			// With the default loopCount of 0 the first completion ends playback; -1 never ends it
			// here. Before the count is reached the media plays again.
			if (playCount >= loopCount && loopCount != -1) {
				player.setLooping(false);
				notifyListeners("endOfMedia", null);
				state = 300;
			} else {
				player.start();
			}

		}

	}
}
