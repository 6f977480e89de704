package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.PaginationDTO;

import java.util.List;

/**
 * One page of Torlarel measurements with its pagination data.
 */
public class TorlarelMeasureListDTO implements Parcelable {

    public static final Creator<TorlarelMeasureListDTO> CREATOR = new Creator<TorlarelMeasureListDTO>() {
        @Override
        public TorlarelMeasureListDTO createFromParcel(Parcel source) {
            return new TorlarelMeasureListDTO(source);
        }

        @Override
        public TorlarelMeasureListDTO[] newArray(int size) {
            return new TorlarelMeasureListDTO[size];
        }
    };
    //region Private vars
    private List<TorlarelMeasureDTO> measureDTOs;
    private PaginationDTO paginationDTO;
    //endregion

    //region Constructor
    public TorlarelMeasureListDTO(List<TorlarelMeasureDTO> valuemeasuresDTOs, PaginationDTO paginationDTO) {
        this.measureDTOs = valuemeasuresDTOs;
        this.paginationDTO = paginationDTO;
    }
    //endregion

    //region Gettres and Setters
    public List<TorlarelMeasureDTO> getMeasuresDTOs() {
        return measureDTOs;
    }

    /**
     * Null pagination is treated as the final page, so callers end paging instead of requesting a
     * next link.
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
        // Elements are written without class names, so reading uses TorlarelMeasureDTO.CREATOR.
        // The list must be written before paginationDTO because the constructor reads it first.
        dest.writeTypedList(this.measureDTOs);
        dest.writeParcelable(this.paginationDTO, flags);
    }

    protected TorlarelMeasureListDTO(Parcel in) {
        this.measureDTOs = in.createTypedArrayList(TorlarelMeasureDTO.CREATOR);
        this.paginationDTO = in.readParcelable(PaginationDTO.class.getClassLoader());
    }
    //endregion
}
