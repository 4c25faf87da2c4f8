/*
 * Root of the record store exceptions: the not-found, not-open and invalid-record-id exceptions
 * extend it, so one catch of this type covers them all.
 */
package app.connector;

/**
 * Base exception of the record store classes.
 */
public class RecordStoreException extends Exception {

	/**
	 * Fixed serialization version; each subclass in this package declares its own.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a <code>RecordStoreException</code> with no detail message.
	 */
	public RecordStoreException() {
		super();
	}

	/**
	 * Constructs a <code>RecordStoreException</code> with the specified detail
	 * message.
	 * @param s the detail message
	 */
	public RecordStoreException(final String s) {
		super(s);
	}

}
