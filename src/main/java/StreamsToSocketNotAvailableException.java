/**
 * Thrown when streams cannot be established from POP3 socket.
 */
public class StreamsToSocketNotAvailableException extends Exception {

	/**
	 * Default exception constructor.
	 */
	public StreamsToSocketNotAvailableException() {
	}

	/**
	 * Constructor with custom message to create exception.
	 */
	public StreamsToSocketNotAvailableException(String message) {
		// Thrown by POP3.connect when either socket stream is null.
		super(message);
	}
	
}
