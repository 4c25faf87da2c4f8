/*
 * SoundControl that stores no level of its own. Every level read and write goes to the device
 * reached through DeviceLoader.device, and only the mute flag is kept in the object.
 */
package com.evrarex.runtime.platform.droid.impl;

import com.dravovex.host.DeviceLoader;

import midp.api.media.SoundControl;

/**
 * Volume control handed out by MidpPlayer. The level is the device's media volume, so every
 * control changes the same volume.
 */
public class VolumeControlImpl implements SoundControl {

	/**
	 * Kept per object while the device state is shared, so two controls can report different mute
	 * flags.
	 */
	private boolean muted;

	/**
	 * Sets the media volume and returns the level now in effect. While muted the device keeps the
	 * old level.
	 */
	public int setLevel(int level) {
		DeviceLoader.device.setVolumeLevel(level);
		return DeviceLoader.device.getVolumeLevel();
	}

	public int getLevel() {
		return DeviceLoader.device.getVolumeLevel();
	}

	/**
	 * Mutes, or unmutes and restores the current level.
	 */
	public void setMute(boolean mute) {
		if (mute) {
			DeviceLoader.device.mute();
		} else {
			DeviceLoader.device.unmute();
		}
		muted = mute;
	}

	public boolean isMuted() {
		return muted;
	}
}
