package app.connector;

/**
 * Receives events of a <code>RecordStore</code>.
 * @see RecordStore
 */
public interface Listener {

	/**
	 * @param store the record store
	 * @param mode access mode
	 */
	void onOpen(final RecordStore store, final int mode);

	/**
	 * @param store the record store
	 * @param mode access mode
	 */
	void onClose(final RecordStore store, final int mode);

	/**
	 * @param store the record store
	 * @param mode access mode
	 */
	void onError(final RecordStore store, final int mode);

}
