/*
 * Signals a record id that the store does not hold. Both constructors only forward to
 * RecordStoreException, so the class carries nothing beyond an optional message.
 */
package app.connector;

/**
 * A {@link RecordStoreException} for a record id the store does not hold.
 */
public class InvalidRecordIDException extends RecordStoreException {

	/**
	 * Fixed serialization version; RecordStoreException handlers also catch this subclass.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an <code>InvalidRecordIDException</code> with no detail
	 * message.
	 */
	public InvalidRecordIDException() {
		super();
	}

	/**
	 * Constructs an <code>InvalidRecordIDException</code> with the specified
	 * detail message.
	 * @param s the detail message
	 */
	public InvalidRecordIDException(final String s) {
		super(s);
	}

}
