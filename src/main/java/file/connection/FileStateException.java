/*
 * Unchecked exception, built with or without a detail message, that callers need not declare.
 */
package file.connection;

public class FileStateException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;

	public FileStateException() {
        super();
    }
	
    public FileStateException(final String message) {
        super(message);
    }
    
}
