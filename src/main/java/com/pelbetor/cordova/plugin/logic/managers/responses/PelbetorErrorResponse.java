/*
 * A failure result built from a Meta and no data: isSuccess always returns false, and reading the
 * data throws.
 */
package com.pelbetor.cordova.plugin.logic.managers.responses;

public class PelbetorErrorResponse<ResponseType> extends PelbetorOkResponse<ResponseType> {

    public PelbetorErrorResponse(Meta errorMeta) {
        super(errorMeta, null);
    }

    @Override
    public ResponseType getResponseData() {
        throw new RuntimeException("PelbetorErrorResponse does not have response data!");
    }

    @Override
    public boolean isSuccess() {
        // Returns false even when the given Meta holds code "0", which the superclass would treat
        // as success.
        return false;
    }
}
