/*
 * Immutable pair of a measurement type and an action, which Gson maps to the JSON keys
 * "measurement-type" and "action". The getters return the fields as stored.
 */
package com.pelbetor.cordova.plugin.logic.objects;

import com.google.gson.annotations.SerializedName;

public class MeasureLinkArg {

    @SerializedName("measurement-type")
    private String measurementType;

    @SerializedName("action")
    private String measurementAction;

    public MeasureLinkArg(String measurementType, String measurementAction) {
        this.measurementType = measurementType;
        this.measurementAction = measurementAction;
    }

    public String getMeasurementType() {
        return measurementType;
    }

    public String getMeasurementAction() {
        return measurementAction;
    }
}
