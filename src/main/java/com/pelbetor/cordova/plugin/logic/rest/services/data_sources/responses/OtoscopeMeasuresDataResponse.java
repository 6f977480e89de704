/*
 * Decodes one page of otoscope measurements from "data" and inherits the "meta" pagination field.
 * Either field stays null when its key is absent from the reply.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses;

import com.pelbetor.cordova.plugin.logic.rest.dto.measures.OtoscopeMeasureDTO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OtoscopeMeasuresDataResponse extends PaginationDataResponse
{
    @SerializedName("data")
    private List<OtoscopeMeasureDTO> measureDTOS;

    public List<OtoscopeMeasureDTO> getMeasureDTOS() {
        return measureDTOS;
    }

    public void setMeasureDTOS(List<OtoscopeMeasureDTO> measureDTOS) {
        this.measureDTOS = measureDTOS;
    }
}
