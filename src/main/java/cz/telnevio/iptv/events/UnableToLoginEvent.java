/*
 * Carries a login failure message, fixed at construction and read through getMessage.
 */
package cz.telnevio.iptv.events;

/**
 * Unable to Login Event
 */
public class UnableToLoginEvent {

    private final String message;

    public UnableToLoginEvent(String message){
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
