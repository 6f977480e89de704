package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses;

import com.pelbetor.cordova.plugin.logic.rest.dto.measures.TorlarelMeasureDTO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Torlarel measures read from "data", with inherited "meta" pagination. The list stays null when
 * "data" is missing.
 */
public class TorlarelMeasuresDataResponse extends PaginationDataResponse
{
    @SerializedName("data")
    private List<TorlarelMeasureDTO> measureDTOS;

    public List<TorlarelMeasureDTO> getMeasureDTOS() {
        return measureDTOS;
    }

    public void setMeasureDTOS(List<TorlarelMeasureDTO> measureDTOS) {
        this.measureDTOS = measureDTOS;
    }
}
