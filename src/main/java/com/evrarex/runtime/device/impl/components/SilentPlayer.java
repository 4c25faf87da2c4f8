/*
 * Player that keeps only an int state and a listener list. realize, prefetch, start, stop and
 * close move the state, and start, stop and close fire events to the listeners. Time, duration,
 * locator and controls report zero, null or empty values.
 */
package com.evrarex.runtime.device.impl.components;

import midp.api.media.Player;
import midp.api.media.SoundControl;
import midp.api.media.SoundPlayerListener;

import java.util.Vector;

/**
 * Player for media that cannot be played. It has no content and makes no sound, but moves through
 * the player states (100 unrealized, 200 realized, 300 prefetched, 400 started, 0 closed) and
 * sends "started", "stopped" and "closed" like a real player.
 */
public class SilentPlayer implements Player {

	private int state = 100;

	/**
	 * Holds each listener once, because addPlayerListener skips one already present. Events reach
	 * listeners in the order they were added.
	 */
	private Vector listeners = new Vector();

	private void notifyListeners(String event) {
		for (SoundPlayerListener l : (Vector<SoundPlayerListener>) listeners) {
			l.onPlayerEvent(this, event, null);
		}
	}

	@Override
	public long setMediaTime(long value) {
		return 0;
	}

	@Override
	public void close() {
		// Closing a started player sends "stopped" before "closed". From any other state only
		// "closed" is sent, and the state ends at 0 either way.
		if (state == 400) {
			notifyListeners("stopped");
		}
		notifyListeners("closed");
		state = 0;
	}

	@Override
	public void setLoopCount(int count) {
	}

	@Override
	public void addPlayerListener(SoundPlayerListener playerListener) {
		if (!listeners.contains(playerListener)) {
			listeners.add(playerListener);
		}
	}

	@Override
	public SoundControl getControl(String controlType) {
		return null;
	}

	@Override
	public void deallocate() {
	}

	@Override
	public void removePlayerListener(SoundPlayerListener playerListener) {
		listeners.remove(playerListener);
	}

	@Override
	public String getLocator() {
		return null;
	}

	@Override
	public long getDuration() {
		return 0;
	}

	@Override
	public long getMediaTime() {
		return 0;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void prefetch() {
		state = 300;
	}

	@Override
	public void realize() {
		if (state == 100) {
			state = 200;
		}
	}

	@Override
	public void start() {
		if (state == 100 || state == 200 || state == 300) {
			// The event is sent before the state changes, so a listener calling getState inside it
			// still sees 100, 200 or 300. Starting a player already at 400, or closed at 0, sends
			// nothing.
			notifyListeners("started");
			state = 400;
		}
	}

	@Override
	public void stop() {
		// Stopping returns the player to 300, not to 200.
		if (state == 400) {
			notifyListeners("stopped");
			state = 300;
		}
	}

	@Override
	public SoundControl[] getControls() {
		return new SoundControl[0];
	}
}
