package com.pelbetor.cordova.plugin.logic.exceptions;

/**
 * Message-only PelbetorException subtype, caught by handlers of the base type.
 */
public class PelbetorServiceNoImplemented extends PelbetorException {

    public PelbetorServiceNoImplemented(String message) {
        super(message);
    }
}
