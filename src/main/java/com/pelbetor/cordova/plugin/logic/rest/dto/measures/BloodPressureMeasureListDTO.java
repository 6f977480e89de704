/*
 * Holds one page of blood pressure measurements plus the pagination data that tells whether more
 * pages follow and where the next one is. isEndList treats a missing pagination object as the last
 * page, so callers should check it before getNextLink, which calls the pagination directly. The
 * list and then the pagination travel through a Parcel in that order.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.PaginationDTO;

import java.util.List;

public class BloodPressureMeasureListDTO implements Parcelable {

    private List<BloodPressureMeasureDTO> measureDTOs;
    private PaginationDTO paginationDTO;

    public BloodPressureMeasureListDTO(List<BloodPressureMeasureDTO> valuemeasuresDTOs, PaginationDTO paginationDTO) {
        this.measureDTOs = valuemeasuresDTOs;
        this.paginationDTO = paginationDTO;
    }

    public List<BloodPressureMeasureDTO> getMeasuresDTOs() {
        return measureDTOs;
    }

    /**
     * A null pagination counts as the end, so a response without paging data stops any paging
     * loop.
     */
    public boolean isEndList() {
        if (paginationDTO == null) {
            return true;
        } else {
            return paginationDTO.isEndList();
        }
    }

    public PaginationDTO getPaginationDTO() {
        return paginationDTO;
    }

    public String getNextLink() {
        return paginationDTO.getLink();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes elements without class names, so the reader must pass
        // BloodPressureMeasureDTO.CREATOR at this same position.
        dest.writeTypedList(this.measureDTOs);
        dest.writeParcelable(this.paginationDTO, flags);
    }

    protected BloodPressureMeasureListDTO(Parcel in) {
        this.measureDTOs = in.createTypedArrayList(BloodPressureMeasureDTO.CREATOR);
        this.paginationDTO = in.readParcelable(PaginationDTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<BloodPressureMeasureListDTO> CREATOR = new Parcelable.Creator<BloodPressureMeasureListDTO>() {
        @Override
        public BloodPressureMeasureListDTO createFromParcel(Parcel source) {
            return new BloodPressureMeasureListDTO(source);
        }

        @Override
        public BloodPressureMeasureListDTO[] newArray(int size) {
            return new BloodPressureMeasureListDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
