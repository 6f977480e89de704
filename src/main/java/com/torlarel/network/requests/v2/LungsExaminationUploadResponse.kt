/*
 * Reads the upload reply, keeping only the nullable id string from the JSON key id.
 */
package com.torlarel.network.requests.v2

import com.google.gson.annotations.SerializedName

data class LungsExaminationUploadResponse(
    @SerializedName("id")
    val id: String?
)
