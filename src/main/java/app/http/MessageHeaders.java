package app.http;

import java.util.Date;

/**
 * Defines header information.
 */
public interface MessageHeaders {

	/**
     * Sets the content type of this message.
     * @param value the content type
     */
	void setContentType(String value);
	
    /**
     * @return the content type of this message
     */
	String getContentType();
	
	/**
     * @return the date of this message
     */
	Date getExpiry();
}
