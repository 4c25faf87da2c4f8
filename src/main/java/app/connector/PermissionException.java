package app.connector;

/**
 * A {@link RecordStoreException} for a missing permission.
 */
public class PermissionException extends RecordStoreException {

	/**
	 * Fixed serialization version; RecordStoreException handlers also catch this subclass.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a <code>PermissionException</code> with no detail message.
	 */
	public PermissionException() {
		super();
	}

	/**
	 * Constructs a <code>PermissionException</code> with the specified detail
	 * message.
	 * @param s the detail explanation
	 */
	public PermissionException(final String s) {
		super(s);
	}

}
