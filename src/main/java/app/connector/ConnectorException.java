package app.connector;

/**
 * Base exception of the connector package.
 */
public class ConnectorException extends Exception {

	/**
	 * Fixed serialization version; each subclass in this package declares its own.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a <code>ConnectorException</code> with no detail message.
	 */
	public ConnectorException() {
		super();
	}

	/**
	 * Constructs a <code>ConnectorException</code> with the specified detail
	 * message.
	 * @param s the detail message
	 */
	public ConnectorException(final String s) {
		super(s);
	}

}
