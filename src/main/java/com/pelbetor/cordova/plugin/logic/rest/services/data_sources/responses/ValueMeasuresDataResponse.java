/*
 * Decodes a page of value measurements, as returned by both getValueMeasures forms: "data" fills
 * the list and "meta" the inherited pagination.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses;

import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureDTO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ValueMeasuresDataResponse extends PaginationDataResponse
{
    @SerializedName("data")
    private List<ValueMeasureDTO> measureDTOS;

    public List<ValueMeasureDTO> getMeasureDTOS() {
        return measureDTOS;
    }

    public void setMeasureDTOS(List<ValueMeasureDTO> measureDTOS) {
        this.measureDTOS = measureDTOS;
    }
}
