/*
 * Unchecked exception for file failures, with or without a message.
 */
package file.connection;

public class FileRuntimeException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;

	public FileRuntimeException() {
		
	}

	public FileRuntimeException(String s) {
		super(s);
	}

}
