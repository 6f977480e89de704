/*
 * Gson target for the oximetry readers: the "data" array fills measureDTOS and the inherited field
 * takes "meta", so a caller reads both the items and the paging.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses;

import com.pelbetor.cordova.plugin.logic.rest.dto.measures.OximetryMeasureDTO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OximetryMeasuresDataResponse extends PaginationDataResponse
{
    @SerializedName("data")
    private List<OximetryMeasureDTO> measureDTOS;

    public List<OximetryMeasureDTO> getMeasureDTOS() {
        return measureDTOS;
    }

    public void setMeasureDTOS(List<OximetryMeasureDTO> measureDTOS) {
        this.measureDTOS = measureDTOS;
    }
}
