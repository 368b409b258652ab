/*
 * A checked exception with no extra fields or behaviour. Its constructors take a message, a cause,
 * or both and hand them to Exception.
 */
package io.melterio.speech.api.exception;

/**
 * A checked exception
 *
 *
 */
public class ProcessAsyncMessageException extends Exception {

	private static final long	serialVersionUID	= -2334941271812926145L;

    public ProcessAsyncMessageException(String message) {
        super(message);
    }

    public ProcessAsyncMessageException(Throwable cause) {
        super(cause);
    }

    public ProcessAsyncMessageException( String message, Throwable cause) {
        super(message, cause);
    }

}
