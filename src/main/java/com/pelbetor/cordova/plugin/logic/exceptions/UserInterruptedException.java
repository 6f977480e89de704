/*
 * Checked exception outside PelbetorException, optionally wrapping a cause it passes along.
 */
package com.pelbetor.cordova.plugin.logic.exceptions;

public class UserInterruptedException extends Exception {
    public UserInterruptedException(Throwable throwable) {
        super(throwable);
    }
    public UserInterruptedException() {
        super();
    }
}
