/*
 * Checked exception for a failed login; its four constructors pass the message and cause straight
 * to Exception, so callers must declare or catch it.
 */
package cz.telnevio.iptv.exceptions;

/**
 * Unable to Login Exception
 */
public class UnableToLoginException extends Exception {

    public UnableToLoginException() {
        super();
    }

    public UnableToLoginException(String message) {
        super(message);
    }

    public UnableToLoginException(Throwable cause) {
        super(cause);
    }

    public UnableToLoginException(String message, Throwable cause) {
        super(message, cause);
    }
}
