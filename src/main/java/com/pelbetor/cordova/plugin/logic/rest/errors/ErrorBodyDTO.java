/*
 * Models an error reply body, with the status code mapped from the JSON key "status_code" through
 * Gson's SerializedName. It is built either from a hint and message or by copying an
 * ErrorBody2DTO. getError reduces everything to one string: the explicit error text first, then
 * the message when there are no per-key errors, else a flattened form of the errors map.
 */
package com.pelbetor.cordova.plugin.logic.rest.errors;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErrorBodyDTO {
    @SerializedName("status_code")
    private Long statusCode;
    private String exception;
    private String message;
    private String error;
    private Long hint;

    /**
     * Maps a field or key name to its messages; it stays null after the copy constructor, and
     * getError allows for that.
     */
    private HashMap<String, List<String>> errors;

    /**
     * error is set to the message too, so getError returns the message here.
     */
    public ErrorBodyDTO(Long hint, String message) {
        this.hint = hint;
        this.message = message;
        this.error = message;
        this.errors = new HashMap<>();
    }

    /**
     * errors is not set here and stays null, so getError falls back to the message when the copied
     * error is null.
     */
    public ErrorBodyDTO(ErrorBody2DTO errorBody2DTO) {
        this.error = errorBody2DTO.getError();
        this.statusCode = errorBody2DTO.getStatusCode();
        this.message = errorBody2DTO.getMessage();
        this.exception = errorBody2DTO.getException();
        this.hint = errorBody2DTO.getHint();
    }

    public HashMap<String, List<String>> getErrors() {
        return errors;
    }

    public void setErrors(HashMap<String, List<String>> errors) {
        this.errors = errors;
    }

    public Long getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Long statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getError() {
        if (this.error != null) return this.error;
        if (this.errors == null || this.errors.isEmpty()) return message;

        // For {"email": ["bad","taken"]} the loop builds "email:\nbad,taken\n". Key order follows
        // HashMap iteration, which is unspecified.
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, List<String>> entry : this.errors.entrySet()) {
            String key = entry.getKey();
            List<String> list = entry.getValue();

            String comma = "";
            sb.append(key).append(":").append("\n");
            for (String e : list) {
                sb.append(comma).append(e);
                comma = ",";
            }
            sb.append("\n");
        }

        // Drops the last newline, giving "email:\nbad,taken". The map is known to be non-empty
        // here, so the builder always holds at least "key:\n\n".
        sb.setLength(sb.length() - 1);

        return sb.toString();
    }

    public void setError(String error) {
        this.error = error;
    }

    public Long getHint() {
        return hint;
    }

    public void setHint(Long hint) {
        this.hint = hint;
    }
}
