package com.pelbetor.cordova.plugin.logic.exceptions;

public class PelbetorServiceException extends PelbetorException {

    public PelbetorServiceException(String message) {
        super(message);
    }

    /**
     * Passes the URL on to PelbetorException along with the message.
     */
    public PelbetorServiceException(String message, String url) {
        super(message, url);
    }
}
