/*
 * A checked exception that only forwards a message, a cause, or both to Exception through its
 * three constructors.
 */
package io.melterio.speech.api.exception;

public class SetupAppException extends Exception {

	private static final long	serialVersionUID	= 6895589724249369135L;

    public SetupAppException(String message) {
        super(message);
    }

    public SetupAppException(Throwable cause) {
        super(cause);
    }

    public SetupAppException( String message, Throwable cause) {
        super(message, cause);
    }

}
