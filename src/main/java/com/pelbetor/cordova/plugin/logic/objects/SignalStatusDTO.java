/*
 * Gson-mapped pair of status and status-time strings, under the JSON keys "status" and
 * "status_at".
 */
package com.pelbetor.cordova.plugin.logic.objects;

import com.google.gson.annotations.SerializedName;

public class SignalStatusDTO {
    @SerializedName("status")
    private String status;
    @SerializedName("status_at")
    private String statusAt;

    public SignalStatusDTO(String status, String statusAt) {
        this.status = status;
        this.statusAt = statusAt;
    }
}
