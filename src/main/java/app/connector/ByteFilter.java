package app.connector;

/**
 * Selects byte arrays.
 * @see Channel
 */
public interface ByteFilter {

	/**
	 * @param data the data to be examined
	 * @return <code>true</code> if the byte array is selected
	 */
	boolean accepts(final byte[] data);

}
