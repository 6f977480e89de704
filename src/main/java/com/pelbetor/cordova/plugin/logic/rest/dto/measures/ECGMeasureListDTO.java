/*
 * Holds one page of ECG measurements together with its pagination data. A null pagination makes
 * isEndList return true, while getNextLink needs a non-null pagination, so paging code should test
 * isEndList first. Parceling writes the typed list and then the pagination, and the Parcel
 * constructor reads them in that order.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.PaginationDTO;

import java.util.List;

public class ECGMeasureListDTO implements Parcelable {

    private List<ECGMeasureDTO> measureDTOs;
    private PaginationDTO paginationDTO;

    public ECGMeasureListDTO(List<ECGMeasureDTO> valuemeasuresDTOs, PaginationDTO paginationDTO) {
        this.measureDTOs = valuemeasuresDTOs;
        this.paginationDTO = paginationDTO;
    }

    public List<ECGMeasureDTO> getMeasuresDTOs() {
        return measureDTOs;
    }

    /**
     * True when there is no pagination object; otherwise the pagination object decides.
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

    /**
     * Precondition: paginationDTO is non-null, as the call is made on it directly.
     */
    public String getNextLink() {
        return paginationDTO.getLink();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.measureDTOs);
        dest.writeParcelable(this.paginationDTO, flags);
    }

    protected ECGMeasureListDTO(Parcel in) {
        // createTypedArrayList reads the length and then each element through
        // ECGMeasureDTO.CREATOR, returning a new ArrayList.
        this.measureDTOs = in.createTypedArrayList(ECGMeasureDTO.CREATOR);
        this.paginationDTO = in.readParcelable(PaginationDTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<ECGMeasureListDTO> CREATOR = new Parcelable.Creator<ECGMeasureListDTO>() {
        @Override
        public ECGMeasureListDTO createFromParcel(Parcel source) {
            return new ECGMeasureListDTO(source);
        }

        @Override
        public ECGMeasureListDTO[] newArray(int size) {
            return new ECGMeasureListDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
