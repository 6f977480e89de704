/*
 * Holds the id returned after an upload, or null when the reply has none.
 */
package com.torlarel.network.requests.v2

import com.google.gson.annotations.SerializedName

data class HeartExaminationUploadResponse(
    @SerializedName("id") val id: String?
)
