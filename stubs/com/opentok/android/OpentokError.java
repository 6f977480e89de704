package com.opentok.android;

/**
 * Stand-in for the video service's error: where it happened, what and a message.
 */
public class OpentokError {

    public enum ErrorDomain {
        SessionErrorDomain,
        PublisherErrorDomain,
        SubscriberErrorDomain
    }

    public enum ErrorCode {
        /** connect was refused: no API key, session id or token */
        ConnectionFailed,
        /** the connected session lost its connection (Session.dropConnection) */
        ConnectionDropped,
        /** publish, subscribe or a signal without a connected session */
        NotConnected,
        /** subscribe to a stream that has left the session */
        StreamNotFound
    }

    private final ErrorDomain errorDomain;
    private final ErrorCode errorCode;
    private final String message;

    OpentokError(ErrorDomain errorDomain, ErrorCode errorCode, String message) {
        this.errorDomain = errorDomain;
        this.errorCode = errorCode;
        this.message = message;
    }

    public ErrorDomain getErrorDomain() {
        return errorDomain;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return errorDomain + " " + errorCode + ": " + message;
    }
}
