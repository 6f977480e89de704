/*
 * Base of the paged measures replies. The subclasses add a "data" list, while this class reads
 * "meta".
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses;

import com.google.gson.annotations.SerializedName;

public class PaginationDataResponse
{
    @SerializedName("meta")
    private MetaDTO metaDTO;

    public MetaDTO getMetaDTO() {
        return metaDTO;
    }

    public void setMetaDTO(MetaDTO metaDTO) {
        this.metaDTO = metaDTO;
    }
}
