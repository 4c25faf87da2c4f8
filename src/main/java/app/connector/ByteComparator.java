package app.connector;

/**
 * Compares two byte arrays.
 */
public interface ByteComparator {

	/** The two byte arrays are identical. */
	int RESULT_SAME = 0;

	/** The two byte arrays are different. */
	int RESULT_DIFFERENT = 1;

	/** The two byte arrays are invalid. */
	int RESULT_INVALID = -1;

	/**
	 * Compares two byte arrays.
	 * @param r1 record 1
	 * @param r2 record 2
	 * @return <code>RESULT_SAME</code>, <code>RESULT_DIFFERENT</code> or
	 * <code>RESULT_INVALID</code>
	 */
	int compare(final byte[] r1, final byte[] r2);

}
