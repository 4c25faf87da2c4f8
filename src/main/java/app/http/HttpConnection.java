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
	int numberOfSegments(MessageHeaders headers);
	
	/**
	 * Overload taking a type (TEXT_TYPE or BINARY_TYPE) and an address; the one below takes only
	 * the type. Both return MessageHeaders, the type numberOfSegments and send accept.
	 */
	MessageHeaders newMessage(String type, String address);
	
	MessageHeaders newMessage(String type);
	
	/**
	 * Sets the callback notified by this connection.
	 */
	void setMessageListener(ConnectionCallback obj) throws IOException;
	
    /**
     * @return the received message
     */
    MessageHeaders receive() throws IOException, InterruptedIOException;
    
    /**
     * Sends the given message.
     */
    public void send(MessageHeaders body)  throws IOException, InterruptedIOException; 
    
}
