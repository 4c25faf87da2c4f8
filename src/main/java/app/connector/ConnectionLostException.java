package app.connector;

/**
 * A {@link ConnectorException} for a connection that is not available.
 */
public class ConnectionLostException extends ConnectorException {

	/**
	 * Fixed serialization version; ConnectorException handlers also catch this subclass.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a <code>ConnectionLostException</code> with no detail
	 * message.
	 */
	public ConnectionLostException() {
		super();
	}

	/**
	 * Constructs a <code>ConnectionLostException</code> with the specified
	 * detail message.
	 * @param s the detail message
	 */
	public ConnectionLostException(final String s) {
		super(s);
	}

}
