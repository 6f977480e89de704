package com.pelbetor.cordova.plugin.logic.exceptions;

/**
 * Checked and outside the PelbetorException hierarchy, so base-type handlers miss it.
 */
public class IllegalResponseException extends Exception {
    public IllegalResponseException(String message) {
        super(message);
    }
}
