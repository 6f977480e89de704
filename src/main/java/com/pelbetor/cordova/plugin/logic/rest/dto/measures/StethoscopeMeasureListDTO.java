/*
 * Holds one page of stethoscope measures together with the pagination data returned with it, and
 * can be flattened into an Android Parcel and rebuilt from one. writeToParcel and the Parcel
 * constructor must keep the same field order: the typed list first, then the pagination object.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.PaginationDTO;

import java.util.List;

public class StethoscopeMeasureListDTO implements Parcelable {

    private List<StethoscopeMeasureDTO> measureDTOs;
    private PaginationDTO paginationDTO;

    public StethoscopeMeasureListDTO(List<StethoscopeMeasureDTO> valuemeasuresDTOs, PaginationDTO paginationDTO) {
        this.measureDTOs = valuemeasuresDTOs;
        this.paginationDTO = paginationDTO;
    }

    public List<StethoscopeMeasureDTO> getMeasuresDTOs() {
        return measureDTOs;
    }

    /**
     * Returns true when no pagination object is present, so a list that came without pagination
     * reads as the last page.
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.measureDTOs);
        dest.writeParcelable(this.paginationDTO, flags);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; the list is rebuilt through
     * StethoscopeMeasureDTO.CREATOR, which matches the writeTypedList call on the writing side.
     */
    protected StethoscopeMeasureListDTO(Parcel in) {
        this.measureDTOs = in.createTypedArrayList(StethoscopeMeasureDTO.CREATOR);
        this.paginationDTO = in.readParcelable(PaginationDTO.class.getClassLoader());
    }

    public static final Creator<StethoscopeMeasureListDTO> CREATOR = new Creator<StethoscopeMeasureListDTO>() {
        public StethoscopeMeasureListDTO createFromParcel(Parcel source) {
            return new StethoscopeMeasureListDTO(source);
        }

        public StethoscopeMeasureListDTO[] newArray(int size) {
            return new StethoscopeMeasureListDTO[size];
        }
    };

}
