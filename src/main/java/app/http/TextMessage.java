package app.http;

/**
 * A message that carries text.
 */
public interface TextMessage extends Message {
	
	/**
	 * @return the text of this message
	 */
	String getPayloadText();
	
	/**
	 * Sets the text of this message.
	 */
	void setPayloadText(String text);
}
