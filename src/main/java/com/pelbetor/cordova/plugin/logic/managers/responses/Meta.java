/*
 * Carries a response status code and an optional error body. The factories set the success code
 * "0" or the failure code "-1", and isOK compares the stored code with "0".
 */
package com.pelbetor.cordova.plugin.logic.managers.responses;

import com.pelbetor.cordova.plugin.logic.rest.errors.ErrorBodyDTO;

public class Meta {

    public static final String CODE_OK = "0";
    public static final String CODE_KO = "-1";

    private static final String LOG_TAG = Meta.class.getSimpleName();

    private String code;
    /**
     * Null unless built through createKO(ErrorBodyDTO) or the public two-argument constructor.
     */
    private ErrorBodyDTO errorBody;

    public static Meta createOk() {
        return new Meta(CODE_OK);
    }

    public static Meta createKO() {
        return new Meta(CODE_KO);
    }

    public static Meta createKO(ErrorBodyDTO errorBody) {
        return new Meta(CODE_KO, errorBody);
    }

    private Meta(String code) {
        this.code = code;
    }

    public Meta(String code, ErrorBodyDTO errorBody) {
        this.code = code;
        this.errorBody = errorBody;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ErrorBodyDTO getErrorBody() {
        return errorBody;
    }

    public boolean isOK() {
        // Calling equals on the constant means a null code gives false rather than throwing.
        return Meta.CODE_OK.equals(code);
    }

}
