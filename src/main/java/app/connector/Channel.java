package app.connector;

/**
 * Supplies the byte arrays of a {@link RecordStore}.
 */
public interface Channel {

	/**
	 * @return the total number of byte arrays
	 */
	int getLimit();

	/**
	 * @param value whether the data supply is enabled
	 */
	void setEnabled(final boolean value);

	/**
	 * @return the head of the data queue
	 */
	byte[] readHeader() throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException;

	/**
	 * @return the current offset
	 */
	int getOffset() throws InvalidRecordIDException;

	/**
	 * @return the next byte array
	 */
	byte[] readBody() throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException;

	/**
	 * @return the number of byte arrays not processed yet
	 */
	int getCount() throws InvalidRecordIDException;

	/**
	 * @return whether this channel is open
	 */
	boolean isOpen();

	/**
	 * @return whether the next data is ready
	 */
	boolean isReady();

	/**
	 * Stops this channel.
	 */
	void close();

	/**
	 * Restores this channel to its start state.
	 */
	void reset();

	/**
	 * @return whether this channel is closed
	 */
	boolean isClosed();

	/**
	 * Removes every byte array stored.
	 */
	void flush();
}
