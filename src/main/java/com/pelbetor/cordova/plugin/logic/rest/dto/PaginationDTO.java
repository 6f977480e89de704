/*
 * Holds the pagination block that Gson reads from a list reply, and carries it between Android
 * components as a Parcelable. Only total and the next link can be read. The parcel stores the five
 * counters plus the next URL as a flat string, so a round trip rebuilds the links object holding
 * just that URL.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The "pagination" object of a list's "meta". The list goes on while links.next holds a URL.
 */
public class PaginationDTO implements Parcelable {

    @SerializedName("total")
    private int total;
    @SerializedName("count")
    private int count;
    @SerializedName("per_page")
    private int perPage;
    @SerializedName("current_page")
    private int currentPage;
    @SerializedName("total_pages")
    private int totalPages;
    @SerializedName("links")
    private LinksDTO links;

    public PaginationDTO() {
    }

    public int getTotal() {
        return total;
    }

    /**
     * True when there is no next page link.
     */
    public boolean isEndList() {
        // Also true when the reply had no links object at all.
        return getLink() == null;
    }

    /**
     * The absolute URL of the next page, or null on the last one.
     */
    public String getLink() {
        return links != null ? links.next : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeInt(this.count);
        dest.writeInt(this.perPage);
        dest.writeInt(this.currentPage);
        dest.writeInt(this.totalPages);
        // getLink gives null when links is absent. writeString accepts null, and readString
        // returns null for it.
        dest.writeString(getLink());
    }

    protected PaginationDTO(Parcel in) {
        // Reads in the same order that writeToParcel writes. Changing only one side shifts every
        // later field.
        this.total = in.readInt();
        this.count = in.readInt();
        this.perPage = in.readInt();
        this.currentPage = in.readInt();
        this.totalPages = in.readInt();
        // A LinksDTO is always created, even when next is null, so getLink and isEndList behave as
        // they did before parcelling.
        this.links = new LinksDTO();
        this.links.next = in.readString();
    }

    public static final Parcelable.Creator<PaginationDTO> CREATOR = new Parcelable.Creator<PaginationDTO>() {
        @Override
        public PaginationDTO createFromParcel(Parcel source) {
            return new PaginationDTO(source);
        }

        @Override
        public PaginationDTO[] newArray(int size) {
            return new PaginationDTO[size];
        }
    };

    private static class LinksDTO {
        @SerializedName("next")
        private String next;
    }
}
