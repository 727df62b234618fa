/*
 * Holds one MessageModel, set at construction and read through getMessageModel; the reference is
 * never replaced.
 */
package cz.telnevio.iptv.events;

import cz.telnevio.iptv.models.MessageModel;

/**
 *
 * Event carrying a message
 */
public class MessageEvent {

    private final MessageModel messageModel;

    public MessageEvent(final MessageModel messageModel) {
        this.messageModel = messageModel;
    }

    public MessageModel getMessageModel() {
        return messageModel;
    }
}
