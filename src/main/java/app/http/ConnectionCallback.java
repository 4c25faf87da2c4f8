package app.http;

/**
 * A callback interface for a connection.
 */
public interface ConnectionCallback {
	
	/**
     * Called with the notifying connection.
     */
	void notifyIncomingMessage(HttpConnection con);
}
