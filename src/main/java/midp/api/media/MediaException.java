/*
 * A checked exception with no message, declared by the player's media-time and state-change
 * methods.
 */
package midp.api.media;

import java.io.IOException;

/**
 * Subclasses IOException, so player failures reach IOException handlers.
 */
public class MediaException extends IOException {

	private static final long serialVersionUID = 1L;

	public MediaException() {
	}
}
