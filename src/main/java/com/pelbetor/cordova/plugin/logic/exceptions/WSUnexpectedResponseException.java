package com.pelbetor.cordova.plugin.logic.exceptions;

/**
 * Checked and message-only; outside the PelbetorException hierarchy.
 */
public class WSUnexpectedResponseException  extends Exception{
    public WSUnexpectedResponseException(String message) {
        super(message);
    }
}
