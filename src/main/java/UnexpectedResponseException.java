/**
 * Thrown when an unexpected response from POP3 server occurs.
 */
public class UnexpectedResponseException extends Exception {

	/**
	 * Default exception constructor.
	 */
	public UnexpectedResponseException() {
	}

	/**
	 * Constructor with custom message to create exception.
	 */
	public UnexpectedResponseException(String message) {
		// The message is the full server line that failed the check.
		super(message);
	}
}
