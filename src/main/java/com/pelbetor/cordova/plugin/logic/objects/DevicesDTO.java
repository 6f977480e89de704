/*
 * Gson-mapped wrapper that serializes a string array under the JSON key "devices".
 */
package com.pelbetor.cordova.plugin.logic.objects;

import com.google.gson.annotations.SerializedName;

public class DevicesDTO {
    @SerializedName("devices")
    private String[] devices;

    public DevicesDTO(String[] devices) {
        this.devices = devices;
    }
}
