/*
 * Wraps the list of CategoryDTO items under a JSON "data" key and parcels the list as a whole. The
 * read side rebuilds it in the same order inside a new ArrayList.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.categories;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CategoriesDataDTO implements Parcelable {

    @SerializedName("data")
    private List<CategoryDTO> categories;

    public List<CategoryDTO> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryDTO> categories) {
        this.categories = categories;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList sends each element through writeValue, which tags its type, so the reader
        // needs the element class loader.
        dest.writeList(this.categories);
    }

    public CategoriesDataDTO() {
    }

    protected CategoriesDataDTO(Parcel in) {
        // readList adds to the list it is given rather than creating one, so a fresh list must
        // exist first.
        this.categories = new ArrayList<CategoryDTO>();
        in.readList(this.categories, CategoryDTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<CategoriesDataDTO> CREATOR = new Parcelable.Creator<CategoriesDataDTO>() {
        @Override
        public CategoriesDataDTO createFromParcel(Parcel source) {
            return new CategoriesDataDTO(source);
        }

        @Override
        public CategoriesDataDTO[] newArray(int size) {
            return new CategoriesDataDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
