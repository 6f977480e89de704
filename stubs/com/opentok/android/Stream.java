package com.opentok.android;

import java.util.UUID;

/**
 * Stand-in for the video service's Stream: the media one party publishes into a session.
 */
public class Stream {

    /**
     * The id is a random UUID made here, not one the service assigns.
     */
    private final String streamId = UUID.randomUUID().toString();
    private final Connection connection;
    private final String name;
    boolean hasAudio = true;
    boolean hasVideo = true;

    Stream(Connection connection, String name) {
        this.connection = connection;
        this.name = name;
    }

    public String getStreamId() {
        return streamId;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getName() {
        return name;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public boolean hasVideo() {
        return hasVideo;
    }
}
