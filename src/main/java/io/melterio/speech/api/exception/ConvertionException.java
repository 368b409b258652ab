/*
 * Checked exception that only wraps a cause; the converter service's convert throws it on input it
 * cannot convert.
 */
package io.melterio.speech.api.exception;

/**
 * A checked exception
 *
 *
 */
public class ConvertionException extends Exception {

	private static final long	serialVersionUID	= 4120857934462367251L;

    public ConvertionException(Throwable cause) {
        super(cause);
    }

}
