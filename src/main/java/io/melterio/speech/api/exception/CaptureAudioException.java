/*
 * A checked exception that adds nothing to Exception. Each constructor forwards a message, a
 * cause, or both to the superclass.
 */
package io.melterio.speech.api.exception;

/**
 * A checked exception
 *
 *
 */
public class CaptureAudioException extends Exception {

	private static final long	serialVersionUID	= -8882188640469857905L;

    public CaptureAudioException(String message) {
        super(message);
    }

    public CaptureAudioException(Throwable cause) {
        super(cause);
    }

    public CaptureAudioException(String message, Throwable cause) {
        super(message, cause);
    }

}
