package app.http;

import java.util.Date;

/**
 * Defines header information.
 */
public interface MessageHeaders {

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
