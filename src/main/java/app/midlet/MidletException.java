package app.midlet;

/**
 * Thrown by a MIDlet when it cannot change its state as requested.
 */
public class MidletException extends Exception {

	/**
	 * Fixed serialization version; keep it unless the serialized form of this class changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a <code>MidletException</code> with no detail message.
	 */
	public MidletException() {
		super();
	}

	/**
	 * Constructs a <code>MidletException</code> with the specified detail
	 * message.
	 * @param s the detail message
	 */
	public MidletException(final String s) {
		super(s);
	}

}
