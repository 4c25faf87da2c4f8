package app.connector;

/**
 * A {@link ConnectorException} for an operation invoked in an inappropriate
 * state.
 */
public class StateException extends ConnectorException {

	/**
	 * Fixed serialization version; ConnectorException handlers also catch this subclass too.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an <code>StateException</code> with no detail message.
	 */
	public StateException() {
		super();
	}

	/**
	 * Constructs an <code>StateException</code> with the specified detail
	 * message.
	 * @param s the String that contains a detailed message
	 */
	public StateException(final String s) {
		super(s);
	}

}
