package app.http;

/**
 * A callback interface for a connection.
 */
public interface ConnectionCallback {
	
	/**
     * Called with the notifying connection.
     */
	void onConnected(HttpConnection con);
}
