package app.http;

/**
 * A message that carries binary data.
 */
public interface BinaryMessage extends Message{
	
	/**
     * Sets data of this message object.
     * @param data the data
     */
	void setPayloadData(byte[] data);

	/**
	 * Returns the binary data of this message; setPayloadData supplies it.
	 */
	byte[] getPayloadData();
	
}
