/*
 * Raised for a record store name that does not exist; both open and deleteRecordStore in
 * RecordStore declare it. The constructors only forward to RecordStoreException, with or without a
 * message.
 */
package app.connector;

/**
 * A {@link RecordStoreException} for a record store that does not exist.
 */
public class RecordStoreNotFoundException extends RecordStoreException {

	/**
	 * Fixed serialization version; RecordStoreException handlers also catch this subclass too.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a <code>RecordStoreNotFoundException</code> with no detail message.
	 */
	public RecordStoreNotFoundException() {
		super();
	}

	/**
	 * Constructs a <code>RecordStoreNotFoundException</code> with the specified detail
	 * message.
	 * @param s the String that contains a detailed message
	 */
	public RecordStoreNotFoundException(final String s) {
		super(s);
	}

}
