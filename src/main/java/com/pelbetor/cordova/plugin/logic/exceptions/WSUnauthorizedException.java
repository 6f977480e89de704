package com.pelbetor.cordova.plugin.logic.exceptions;

/**
 * Carries no message or cause; unrelated to PelbetorUnauthorizedException's type hierarchy.
 */
public class WSUnauthorizedException  extends Exception {
    public WSUnauthorizedException() {
        super();
    }
}
