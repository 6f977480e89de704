/*
 * Pairs an optional payload with a Meta. Success depends only on the Meta code being "0". The
 * error code and body are read through the Meta and are null when there is no Meta.
 */
package com.pelbetor.cordova.plugin.logic.managers.responses;

import com.pelbetor.cordova.plugin.logic.rest.errors.ErrorBodyDTO;

public class PelbetorOkResponse<ResponseType> implements PelbetorResponse<ResponseType> {

    private final ResponseType data;
    private final Meta meta;

    public PelbetorOkResponse(ResponseType data) {
        // The data-only constructor always attaches an OK Meta, so for such a response
        // getErrorCode returns "0" rather than null.
        this.meta = Meta.createOk();
        this.data = data;
    }

    public PelbetorOkResponse(Meta errorMeta) {
        this.data = null;
        this.meta = errorMeta;
    }

    public PelbetorOkResponse(Meta errorMeta, ResponseType responseType) {
        this.data = responseType;
        this.meta = errorMeta;
    }

    @Override
    public boolean isSuccess() {
        // A null Meta counts as failure, and so does any code other than "0", including "-1".
        return meta != null && Meta.CODE_OK.equals(meta.getCode());
    }

    @Override
    public ResponseType getResponseData() {
        return data;
    }

    @Override
    public String getErrorCode() {
        return meta != null ? meta.getCode() : null;
    }

    @Override
    public ErrorBodyDTO getErrorBody() {
        return meta != null ? meta.getErrorBody() : null;
    }

}
