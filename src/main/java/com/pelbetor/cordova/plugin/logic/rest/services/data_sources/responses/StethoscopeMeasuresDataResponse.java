/*
 * Decodes a page of stethoscope measurements: "data" fills the list and "meta" the inherited
 * pagination. Gson sets both fields without using the setters.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses;

import com.pelbetor.cordova.plugin.logic.rest.dto.measures.StethoscopeMeasureDTO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StethoscopeMeasuresDataResponse extends PaginationDataResponse
{
    @SerializedName("data")
    private List<StethoscopeMeasureDTO> measureDTOS;

    public List<StethoscopeMeasureDTO> getMeasureDTOS() {
        return measureDTOS;
    }

    public void setMeasureDTOS(List<StethoscopeMeasureDTO> measureDTOS) {
        this.measureDTOS = measureDTOS;
    }
}
