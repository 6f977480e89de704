/*
 * Holds one page of weight measures and the pagination returned with it; unlike the stethoscope
 * list it is not Parcelable.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import com.pelbetor.cordova.plugin.logic.rest.dto.PaginationDTO;

import java.util.List;

public class WeightMeasureListDTO {

    private List<WeightMeasureDTO> measureDTOs;
    private PaginationDTO paginationDTO;

    public WeightMeasureListDTO(List<WeightMeasureDTO> weightMeasureDTOS, PaginationDTO paginationDTO) {
        this.measureDTOs = weightMeasureDTOS;
        this.paginationDTO = paginationDTO;
    }

    public List<WeightMeasureDTO> getMeasuresDTOs() {
        return measureDTOs;
    }

    /**
     * Returns true when pagination is null, otherwise defers to the pagination object's own end
     * flag.
     */
    public boolean isEndList() {
        if (paginationDTO == null) {
            return true;
        }
        return paginationDTO.isEndList();
    }

    public PaginationDTO getPaginationDTO() {
        return paginationDTO;
    }

    public String getNextLink() {
        return paginationDTO.getLink();
    }

}
