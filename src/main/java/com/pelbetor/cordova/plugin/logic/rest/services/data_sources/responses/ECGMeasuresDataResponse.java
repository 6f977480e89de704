/*
 * Decodes a page of ECG measurements: the "data" array goes to measureDTOS and the "meta"
 * pagination to the inherited field.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses;

import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ECGMeasureDTO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ECGMeasuresDataResponse extends PaginationDataResponse
{
    @SerializedName("data")
    private List<ECGMeasureDTO> measureDTOS;

    /**
     * Hands back the stored list itself, not a copy.
     */
    public List<ECGMeasureDTO> getMeasureDTOS() {
        return measureDTOS;
    }

    public void setMeasureDTOS(List<ECGMeasureDTO> measureDTOS) {
        this.measureDTOS = measureDTOS;
    }
}
