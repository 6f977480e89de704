/*
 * Checked exception that holds only an int code, fixed at construction, with no message.
 */
package com.pelbetor.cordova.plugin.logic.exceptions;

public class WSUnexpectedCodeException extends Exception {

    private final int code;

    public WSUnexpectedCodeException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
