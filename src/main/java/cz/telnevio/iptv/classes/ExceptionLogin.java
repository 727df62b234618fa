/*
 * Checked exception carrying a message, optionally wrapping an underlying cause.
 */
package cz.telnevio.iptv.classes;

public class ExceptionLogin extends Exception {

    public ExceptionLogin(String msg) {
        super(msg);
    }
    /**
     * Keeps the triggering throwable as the cause.
     */
    public ExceptionLogin(String msg, Throwable t) {
        super(msg, t);
    }
}
