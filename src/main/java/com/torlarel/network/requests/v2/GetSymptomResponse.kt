/*
 * Gson maps a symptom reply onto this class, and description may be null; the @Expose marks only
 * take effect when Gson excludes unannotated fields.
 */
package com.torlarel.network.requests.v2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetSymptomResponse(
    @SerializedName("id")
    val id: Int,

    @Expose(serialize = true)
    @SerializedName("type")
    val type: String,

    @Expose(serialize = true)
    @SerializedName("description")
    val description: String?

)
