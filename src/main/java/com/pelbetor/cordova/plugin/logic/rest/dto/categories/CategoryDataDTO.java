/*
 * Wraps one CategoryDTO under a JSON "data" key, taken from Gson, the convenience constructor or a
 * Parcel, and writes it back as a nested Parcelable.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.categories;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CategoryDataDTO implements Parcelable {

    @SerializedName("data")
    private CategoryDTO categoryDTO;

    public CategoryDTO getCategoryDTO() {
        return categoryDTO;
    }

    public void setCategoryDTO(CategoryDTO categoryDTO) {
        this.categoryDTO = categoryDTO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.categoryDTO, flags);
    }

    /**
     * Wraps an already built category, storing the reference as given without copying it.
     */
    public CategoryDataDTO(CategoryDTO categoryDTO) {
        this.categoryDTO = categoryDTO;
    }

    public CategoryDataDTO() {
    }

    /**
     * Public, so code besides CREATOR can rebuild an instance from a Parcel positioned at the
     * written category.
     */
    public CategoryDataDTO(Parcel in) {
        this.categoryDTO = in.readParcelable(CategoryDTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<CategoryDataDTO> CREATOR = new Parcelable.Creator<CategoryDataDTO>() {
        @Override
        public CategoryDataDTO createFromParcel(Parcel source) {
            return new CategoryDataDTO(source);
        }

        @Override
        public CategoryDataDTO[] newArray(int size) {
            return new CategoryDataDTO[size];
        }
    };
}
