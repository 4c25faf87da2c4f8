/*
 * Declared by the RecordStore instance methods for a store that is not open. It adds no fields,
 * and both constructors just forward to RecordStoreException, with or without a message.
 */
package app.connector;

/**
 * A {@link RecordStoreException} for a record store that is not open.
 */
public class RecordStoreNotOpenException extends RecordStoreException {

	/**
	 * Fixed serialization version; RecordStoreException handlers also catch this subclass.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a <code>RecordStoreNotOpenException</code> with no detail message.
	 */
	public RecordStoreNotOpenException() {
		super();
	}

	/**
	 * Constructs a <code>RecordStoreNotOpenException</code> with the specified detail
	 * message.
	 * @param s the detail message
	 */
	public RecordStoreNotOpenException(final String s) {
		super(s);
	}

}
