package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a measure POST. measure holds the family's REST payload, one of the MeasureData*DTO
 * classes (or the otoscope/stethoscope upload DTOs); measurement_at is "yyyy-MM-dd'T'HH:mm:ssZ".
 */
public class MeasureRequest {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("type")
    private String type;
    @SerializedName("source")
    private String source;
    @SerializedName("device_serial")
    private String deviceSerial;
    @SerializedName("measurement_at")
    private String measurementAt;
    @SerializedName("measure")
    private Object measure;

    public MeasureRequest(String userId, String type, String source, String deviceSerial, String measurementAt, Object measure) {
        this.userId = userId;
        this.type = type;
        this.source = source;
        this.deviceSerial = deviceSerial;
        this.measurementAt = measurementAt;
        this.measure = measure;
    }
}
