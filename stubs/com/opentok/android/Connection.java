package com.opentok.android;

import java.util.UUID;

/**
 * Stand-in for the video service's Connection: one party's link to a session (this device's own,
 * or the other party's that Session.otherPartyJoins makes).
 */
public class Connection {

    private final String connectionId = UUID.randomUUID().toString();
    private final String data;
    private final long creationTime = System.currentTimeMillis();

    Connection(String data) {
        this.data = data;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public String getData() {
        return data;
    }

    public long getCreationTime() {
        return creationTime;
    }
}
