/*
 * Gson writes this body as a JSON object holding one integer array, files.
 */
package com.torlarel.network.requests.v2

import com.google.gson.annotations.SerializedName

data class DeleteWavRequest(
    @SerializedName("files")
    val files: List<Int>
)
