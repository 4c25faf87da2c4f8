/*
 * Contract for a message-based connection. newMessage makes a Message of TEXT_TYPE or BINARY_TYPE,
 * with or without an address. send transmits a message and receive returns one, and both can throw
 * InterruptedIOException. setMessageListener registers the MessageListener whose
 * notifyIncomingMessage is passed this connection, and release comes from Releasable.
 */
package app.http;

import app.net.Releasable;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * A connection that sends and receives messages.
 */
public interface MessageConnection extends Releasable {
	
	/** Text message type. */
    String TEXT_TYPE = "text";
   
    /** Binary message type. */
    String BINARY_TYPE = "binary";

	/**
	 * @param message the message
	 * @return the result of the request
	 */
	int numberOfSegments(Message message);
	
	/**
	 * Overload taking a type (TEXT_TYPE or BINARY_TYPE) and an address; the one below takes only
	 * the type. Both return Message, the type numberOfSegments and send accept.
	 */
	Message newMessage(String type, String address);
	
	Message newMessage(String type);
	
	/**
	 * Sets the callback notified by this connection.
	 */
	void setMessageListener(MessageListener listener) throws IOException;
	
    /**
     * @return the received message
     */
    Message receive() throws IOException, InterruptedIOException;
    
    /**
     * Sends the given message.
     */
    public void send(Message message)  throws IOException, InterruptedIOException; 
    
}
