package com.bravirel.comm.protocol.session.model;

/**
 * The party of a text channel: its client type and user name.
 */
public class ClientInfo implements Responder {

    private int type;
    private String username = "";

    public ClientInfo() {
    }

    public ClientInfo(int type, String username) {
        this.type = type;
        this.username = username;
    }

    public int getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }
}
