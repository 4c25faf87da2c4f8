package app.connector;

/**
 * Receives events of a <code>Connector</code>.
 * @see Connector
 */
public interface Listener {

	/**
	 * @param connector the connector
	 * @param mode access mode
	 */
	void onOpen(final Connector connector, final int mode);

	/**
	 * @param connector the connector
	 * @param mode access mode
	 */
	void onClose(final Connector connector, final int mode);

	/**
	 * @param connector the connector
	 * @param mode access mode
	 */
	void onError(final Connector connector, final int mode);

}
