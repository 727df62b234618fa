/*
 * Holds the fields of one server message. msg_id and msg_format can only be set, while type, body
 * and action also have getters.
 */
package cz.telnevio.iptv.models;

/**
 * One server message.
 */
public class MessageModel {
    /**
     * Written by setMsg_id; no getter for it exists in this class.
     */
    private int msg_id;
    private String msg_type;
    private String msg_body;
    private String msg_format;
    private String msg_action;

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getMsg_body() {
        return msg_body;
    }

    public void setMsg_body(String msg_body) {
        this.msg_body = msg_body;
    }

    public void setMsg_format(String msg_format) {
        this.msg_format = msg_format;
    }

    public String getMsg_action() {
        return msg_action;
    }

    public void setMsg_action(String msg_action) {
        this.msg_action = msg_action;
    }
}
