/*
 * Carries the "meta" block of paged replies. Only its "pagination" object is read, and Gson skips
 * any other keys in it.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses;

import com.pelbetor.cordova.plugin.logic.rest.dto.PaginationDTO;
import com.google.gson.annotations.SerializedName;

public class MetaDTO
{
    @SerializedName("pagination")
    private PaginationDTO pagination;

    public PaginationDTO getPagination() {
        return pagination;
    }

    public void setPagination(PaginationDTO pagination) {
        this.pagination = pagination;
    }
}
