package app.http;

/**
 * A message with a character encoding.
 */
public interface TextHeaders extends MessageHeaders {
	
	/**
	 * @return the character encoding
	 */
	String getEncoding();
	
	/**
	 * Sets the character encoding.
	 */
	void setEncoding(String encoding);
}
