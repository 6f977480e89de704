/*
 * Wraps a measurement payload with a type string and a time string for Gson, under
 * "measurement_type", "data" and "measurement_at". Because data is typed Object, Gson serializes
 * it by its runtime class.
 */
package com.pelbetor.cordova.plugin.logic.health_monitor.models;

import com.google.gson.annotations.SerializedName;

public class MeasureDTO {

    @SerializedName("measurement_type")
    private String measurementType;

    @SerializedName("data")
    private Object data;

    @SerializedName("measurement_at")
    private String measurementAt;

    public MeasureDTO(String measurementType, Object data, String measurementAt) {
        this.measurementType = measurementType;
        this.data = data;
        this.measurementAt = measurementAt;
    }
}
