/*
 * A checked exception with no state of its own. Its three constructors pass a message, a cause, or
 * both straight to Exception.
 */
package io.melterio.speech.api.exception;

/**
 * A checked exception
 *
 *
 */
public class AsyncProcessException extends Exception {

	private static final long	serialVersionUID	= -2334941271812926145L;

    public AsyncProcessException(String message) {
        super(message);
    }

    public AsyncProcessException(Throwable cause) {
        super(cause);
    }

    public AsyncProcessException(String message, Throwable cause) {
        super(message, cause);
    }

}
