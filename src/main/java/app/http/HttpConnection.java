package app.http;

import app.net.Releasable;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * A connection that sends and receives messages.
 */
public interface HttpConnection extends Releasable {
	
	/** Text message type. */
    String TEXT_TYPE = "text";
   
    /** Binary message type. */
    String BINARY_TYPE = "binary";

	/**
	 * @param headers the message
	 * @return the result of the request
	 */
	int sendRequest(MessageHeaders headers);
	
	/**
	 * Overload taking an address and a body; the one below takes only msisdn. Both return
	 * MessageHeaders, the type sendRequest and writeHeaders accept.
	 */
	MessageHeaders openUrl(String address, String body);
	
	MessageHeaders openUrl(String msisdn);
	
	/**
	 * Sets the callback notified by this connection.
	 */
	void setHandler(ConnectionCallback obj) throws IOException;
	
    /**
     * @return the received message
     */
    MessageHeaders openStream() throws IOException, InterruptedIOException;
    
    /**
     * Sends the given message.
     */
    public void writeHeaders(MessageHeaders body)  throws IOException, InterruptedIOException; 
    
}
