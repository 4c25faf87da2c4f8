package app.http;

/**
 * A message that carries text.
 */
public interface TextHeaders extends MessageHeaders {
	
	/**
	 * @return the text of this message
	 */
	String getPayloadText();
	
	/**
	 * Sets the text of this message.
	 */
	void setPayloadText(String text);
}
