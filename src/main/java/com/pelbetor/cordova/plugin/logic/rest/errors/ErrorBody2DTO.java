package com.pelbetor.cordova.plugin.logic.rest.errors;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Error body of every status but 422: {"status_code","message","error","exception","hint"}.
 */
public class ErrorBody2DTO {
    @SerializedName("status_code")
    private Long statusCode;
    private String message;
    private String error;
    private String exception;
    /**
     * Kept as read, since a server may send the hint as a number or a string.
     */
    private JsonElement hint;

    public String getError() {
        return error;
    }

    public Long getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getException() {
        return exception;
    }

    /**
     * The hint as a number; null when it is missing or not numeric.
     */
    public Long getHint() {
        try {
            return hint != null && !hint.isJsonNull() ? hint.getAsLong() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
