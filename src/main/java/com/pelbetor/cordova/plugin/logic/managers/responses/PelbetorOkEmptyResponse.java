/*
 * A success result with no payload. isSuccess returns true and every other accessor throws
 * RuntimeException, so callers must test isSuccess first and then read nothing else from it.
 */
package com.pelbetor.cordova.plugin.logic.managers.responses;

import com.pelbetor.cordova.plugin.logic.rest.errors.ErrorBodyDTO;

public class PelbetorOkEmptyResponse implements PelbetorResponse<Void>{

    @Override
    public Void getResponseData() {
        throw new RuntimeException("PelbetorOkEmptyResponse does not have responseData!");
    }

    @Override
    public String getErrorCode() {
        throw new RuntimeException("PelbetorOkEmptyResponse does not have errorCode!");
    }

    @Override
    public ErrorBodyDTO getErrorBody() {
        throw new RuntimeException("PelbetorOkEmptyResponse does not have errorBody!");
    }

    @Override
    public boolean isSuccess() {
        return true;
    }

}
