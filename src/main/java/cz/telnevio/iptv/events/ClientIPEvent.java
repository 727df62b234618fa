package cz.telnevio.iptv.events;

/**
 *
 * Event with client IP address
 */
public class ClientIPEvent {

    /**
     * Set once in the constructor; the field is final, so the address cannot change after the
     * event is built.
     */
    public final String ip;

    public ClientIPEvent(final String ip){
        this.ip = ip;
    }
}
