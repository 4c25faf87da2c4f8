/*
 * A single callback that carries the player, the event name and any data that goes with the event.
 */
package midp.api.media;

/**
 * Receives player events such as "started", "stopped", "endOfMedia", "closed" and "error".
 */
public interface SoundPlayerListener {

	void onPlayerEvent(Player player, String event, Object eventData);
}
