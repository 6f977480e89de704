package com.pelbetor.cordova.plugin.logic.exceptions;

/**
 * Checked base of the Pelbetor service errors. The URL, when given, names the request that failed.
 */
public class PelbetorException extends Exception {

    private String url;

    public PelbetorException(String message) {
        super(message);
    }

    public PelbetorException(String message, String url) {
        super(message);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
