/*
 * A common contract for operation results: a success flag, a payload, an error code and an error
 * body.
 */
package com.pelbetor.cordova.plugin.logic.managers.responses;

import com.pelbetor.cordova.plugin.logic.rest.errors.ErrorBodyDTO;

public interface PelbetorResponse<ResponseType> {
    boolean isSuccess();
    ResponseType getResponseData();
    String getErrorCode();
    ErrorBodyDTO getErrorBody();
}
