/*
 * Wraps a REST PaginationDTO so that list classes can ask for the total count and whether the last
 * page has been reached. It parcels itself by writing that DTO as a nested Parcelable.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.PaginationDTO;

public class Pagination implements Parcelable {

    public static final Creator<Pagination> CREATOR = new Creator<Pagination>() {
        @Override
        public Pagination createFromParcel(Parcel in) {
            return new Pagination(in);
        }

        @Override
        public Pagination[] newArray(int size) {
            return new Pagination[size];
        }
    };

    /**
     * Returns null for a null DTO instead of an empty pagination, so holders must check for null
     * before calling isEndList or getTotal.
     */
    public static Pagination createFromDTO(PaginationDTO pag){
        if (pag != null)
         return new Pagination(pag);
        else return null;
    }

    /**
     * Both queries pass straight through to the wrapped DTO.
     */
    public boolean isEndList() {
        return paginationDTO.isEndList();
    }

    public int getTotal(){
        return paginationDTO.getTotal();

    }

    public PaginationDTO getPaginationDTO() {
        return paginationDTO;
    }

    private PaginationDTO paginationDTO;

    private Pagination(PaginationDTO paginationDTO) {
        this.paginationDTO = paginationDTO;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(paginationDTO, flags);
    }

    protected Pagination(Parcel in) {
        // Reads the DTO with its own class loader, mirroring the single write above.
        this.paginationDTO = in.readParcelable(PaginationDTO.class.getClassLoader());
    }
}
