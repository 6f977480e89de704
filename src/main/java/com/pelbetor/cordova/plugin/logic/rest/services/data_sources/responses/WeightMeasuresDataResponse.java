/*
 * Decodes one page of weight measurements from the "data" array, with paging details in the
 * inherited "meta" field. A missing key leaves its field null.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses;

import com.pelbetor.cordova.plugin.logic.rest.dto.measures.WeightMeasureDTO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeightMeasuresDataResponse extends PaginationDataResponse
{
    @SerializedName("data")
    private List<WeightMeasureDTO> measureDTOS;

    public List<WeightMeasureDTO> getMeasureDTOS() {
        return measureDTOS;
    }

    public void setMeasureDTOS(List<WeightMeasureDTO> measureDTOS) {
        this.measureDTOS = measureDTOS;
    }
}
