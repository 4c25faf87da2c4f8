package app.connector;

/**
 * A {@link ConnectorException} for a failed data transfer.
 */
public class TransferException extends ConnectorException {

	/**
	 * Fixed serialization version; ConnectorException handlers also catch this subclass.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a <code>TransferException</code> with no detail message.
	 */
	public TransferException() {
		super();
	}

	/**
	 * Constructs a <code>TransferException</code> with the specified detail
	 * message.
	 * @param s the detail message
	 */
	public TransferException(final String s) {
		super(s);
	}

}
