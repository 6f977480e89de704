/*
 * Checked exception outside PelbetorException, created with or without a wrapped cause.
 */
package com.pelbetor.cordova.plugin.logic.exceptions;

public class NetworkUnavailableException extends Exception {
    public NetworkUnavailableException(Throwable throwable) {
        super(throwable);
    }

    public NetworkUnavailableException() {
        super();
    }
}
