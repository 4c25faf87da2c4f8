package app.http;

/**
 * A callback interface for a connection.
 */
public interface MessageListener {
	
	/**
     * Called with the notifying connection.
     */
	void notifyIncomingMessage(MessageConnection con);
}
