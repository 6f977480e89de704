/*
 * Unwraps the "data" envelope of the addMeasure reply, leaving the saved measurement in
 * measureResponse, or null when the key is missing.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses;

import com.google.gson.annotations.SerializedName;

public class MeasureResponseData
{
    @SerializedName("data")
    private MeasureResponse measureResponse;

    public MeasureResponse getMeasureResponse() {
        return measureResponse;
    }

    public void setMeasureResponse(MeasureResponse measureResponse) {
        this.measureResponse = measureResponse;
    }
}
