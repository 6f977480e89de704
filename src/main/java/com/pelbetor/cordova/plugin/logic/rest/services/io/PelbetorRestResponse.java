/*
 * Holds either a successful body or an HTTP status code with its parsed error body, depending on
 * which factory builds it; RestExecutor uses the one-argument factory on success and the
 * two-argument one for non-401 failures.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.io;

import com.pelbetor.cordova.plugin.logic.rest.errors.ErrorBodyDTO;

/**
 * Pelbetor response that could contain a response or a error body
 */

public class PelbetorRestResponse<T> {

    private T response;
    private ErrorBodyDTO errorBodyDTO;
    private String code;

    public static <T> PelbetorRestResponse<T> create(T response) {
        return new PelbetorRestResponse<T>(response);
    }

    public static <T> PelbetorRestResponse<T> create(String code, ErrorBodyDTO errorBodyDTO) {
        return new PelbetorRestResponse<T>(code, errorBodyDTO);
    }

    public T getResponse() {
        return response;
    }

    public ErrorBodyDTO getErrorBody() {
        return errorBodyDTO;
    }

    public String getCode() {
        return code;
    }

    private PelbetorRestResponse(T response) {
        this.response = response;
    }

    private PelbetorRestResponse(String code, ErrorBodyDTO errorBodyDTO) {
        this.code = code;
        this.errorBodyDTO = errorBodyDTO;
    }

    /**
     * Success depends only on the code being absent, so a successful call with a null body still
     * counts as success, while a failure with no error body fails with a null getErrorBody.
     */
    public boolean isSuccess() {
        return this.code == null;
    }

}
