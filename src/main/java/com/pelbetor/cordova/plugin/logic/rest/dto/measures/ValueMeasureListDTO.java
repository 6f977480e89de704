/*
 * Pairs a page of value measures with its pagination data, without Parcel support; isEndList
 * reports the last page when pagination is absent.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import com.pelbetor.cordova.plugin.logic.rest.dto.PaginationDTO;

import java.util.List;

public class ValueMeasureListDTO {

    private List<ValueMeasureDTO> measureDTOs;
    private PaginationDTO paginationDTO;

    public ValueMeasureListDTO(List<ValueMeasureDTO> valuemeasuresDTOs, PaginationDTO paginationDTO) {
        this.measureDTOs = valuemeasuresDTOs;
        this.paginationDTO = paginationDTO;
    }

    public List<ValueMeasureDTO> getMeasuresDTOs() {
        return measureDTOs;
    }

    /**
     * A null pagination object counts as the end of the list, so no further page is assumed.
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
