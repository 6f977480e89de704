/*
 * Holds one page of blood pressure measurements decoded by Gson, with the pagination block
 * inherited from PaginationDataResponse.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses;

import com.pelbetor.cordova.plugin.logic.rest.dto.measures.BloodPressureMeasureDTO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BloodPressureMeasuresDataResponse extends PaginationDataResponse
{
    /**
     * Filled from the JSON "data" array, and stays null when that key is absent.
     */
    @SerializedName("data")
    private List<BloodPressureMeasureDTO> measureDTOS;

    public List<BloodPressureMeasureDTO> getMeasureDTOS() {
        return measureDTOS;
    }

    public void setMeasureDTOS(List<BloodPressureMeasureDTO> measureDTOS) {
        this.measureDTOS = measureDTOS;
    }
}
