package app.http;

import java.util.Date;

/**
 * A message with an address and a date.
 */
public interface Message {

	/**
     * Sets the address of this message.
     * @param value the address
     */
	void setAddress(String value);
	
    /**
     * @return the address of this message
     */
	String getAddress();
	
	/**
     * @return the date of this message
     */
	Date getExpiry();
}
