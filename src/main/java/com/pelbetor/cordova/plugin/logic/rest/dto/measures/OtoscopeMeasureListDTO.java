/*
 * Holds one page of otoscope measurements together with its pagination data, and makes the pair
 * Parcelable. isEndList tells whether more pages remain, and getNextLink passes on the link held
 * in paginationDTO.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.PaginationDTO;

import java.util.List;

public class OtoscopeMeasureListDTO implements Parcelable {

    public static final Creator<OtoscopeMeasureListDTO> CREATOR = new Creator<OtoscopeMeasureListDTO>() {
        @Override
        public OtoscopeMeasureListDTO createFromParcel(Parcel source) {
            return new OtoscopeMeasureListDTO(source);
        }

        @Override
        public OtoscopeMeasureListDTO[] newArray(int size) {
            return new OtoscopeMeasureListDTO[size];
        }
    };
    //region Private vars
    private List<OtoscopeMeasureDTO> measureDTOs;
    private PaginationDTO paginationDTO;
    //endregion

    //region Constructor
    public OtoscopeMeasureListDTO(List<OtoscopeMeasureDTO> valuemeasuresDTOs, PaginationDTO paginationDTO) {
        this.measureDTOs = valuemeasuresDTOs;
        this.paginationDTO = paginationDTO;
    }
    //endregion

    //region Gettres and Setters
    public List<OtoscopeMeasureDTO> getMeasuresDTOs() {
        return measureDTOs;
    }

    /**
     * A missing paginationDTO counts as the last page, so a response without pagination data reads
     * as complete. Otherwise PaginationDTO gives the answer.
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

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores no element class names, so the reader has to know the element
        // type. The constructor supplies OtoscopeMeasureDTO.CREATOR and reads the list before
        // paginationDTO, matching this order.
        dest.writeTypedList(this.measureDTOs);
        dest.writeParcelable(this.paginationDTO, flags);
    }

    protected OtoscopeMeasureListDTO(Parcel in) {
        this.measureDTOs = in.createTypedArrayList(OtoscopeMeasureDTO.CREATOR);
        this.paginationDTO = in.readParcelable(PaginationDTO.class.getClassLoader());
    }
    //endregion
}
