package com.pelbetor.cordova.plugin.logic.exceptions;

/**
 * Message-only PelbetorException subtype; catching the base type covers it too.
 */
public class PelbetorNetworkException extends PelbetorException {

    public PelbetorNetworkException(String message) {
        super(message);
    }
}
