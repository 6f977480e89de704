/*
 * Pairs one page of oximetry measurements with its pagination data and tells whether more pages
 * follow.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import com.pelbetor.cordova.plugin.logic.rest.dto.PaginationDTO;

import java.util.List;

public class OximetryMeasureListDTO {

    //region Private vars
    private List<OximetryMeasureDTO> measureDTOs;
    private PaginationDTO paginationDTO;
    //endregion

    //region Constructor
    public OximetryMeasureListDTO(List<OximetryMeasureDTO> valuemeasuresDTOs, PaginationDTO paginationDTO) {
        this.measureDTOs = valuemeasuresDTOs;
        this.paginationDTO = paginationDTO;
    }
    //endregion

    //region Gettres and Setters
    public List<OximetryMeasureDTO> getMeasuresDTOs() {
        return measureDTOs;
    }

    /**
     * With no pagination data the list is treated as finished and true is returned; otherwise
     * PaginationDTO decides.
     */
    public boolean isEndList() {
        if (paginationDTO == null) return true;
        return paginationDTO.isEndList();
    }

    public PaginationDTO getPaginationDTO() {
        return paginationDTO;
    }

    public String getNextLink() {
        return paginationDTO.getLink();
    }
    //endregion
}
