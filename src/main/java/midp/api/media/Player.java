/*
 * Declares a media player's life cycle. realize, prefetch and start move the state up, stop,
 * deallocate and close move it down, and getState reports the current value. Listeners added
 * through addPlayerListener receive its events, and controls are looked up by type name.
 */
package midp.api.media;

/**
 * Plays one media source. States: 100 unrealized, 200 realized, 300 prefetched, 400 started,
 * 0 closed.
 */
public interface Player {

	long setMediaTime(long value) throws MediaException;

	void close();

	void setLoopCount(int count);

	void addPlayerListener(SoundPlayerListener playerListener);

	SoundControl getControl(String controlType);

	void deallocate();

	void removePlayerListener(SoundPlayerListener playerListener);

	String getLocator();

	long getDuration();

	long getMediaTime();

	int getState();

	void prefetch() throws MediaException;

	void realize() throws MediaException;

	void start() throws MediaException;

	void stop() throws MediaException;

	SoundControl[] getControls();
}
