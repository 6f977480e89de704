package com.pelbetor.cordova.plugin.logic.exceptions;

/**
 * Subclass of PelbetorException, so handlers catching the base type also receive it.
 */
public class PelbetorIllegalStateException extends PelbetorException {

    public PelbetorIllegalStateException(String message) {
        super(message);
    }
}
