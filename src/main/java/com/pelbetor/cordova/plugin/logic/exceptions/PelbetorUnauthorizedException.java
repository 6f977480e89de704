/*
 * PelbetorException subtype that carries a message plus a Long hint; the hint may be null.
 */
package com.pelbetor.cordova.plugin.logic.exceptions;

public class PelbetorUnauthorizedException extends PelbetorException {

    private Long hint;
    public PelbetorUnauthorizedException(Long hint, String message) {
        super(message);
        this.hint = hint;
    }

    public Long getHint() {
        return hint;
    }
}
