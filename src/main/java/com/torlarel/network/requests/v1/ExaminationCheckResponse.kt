/*
 * Gson maps an examination-check JSON reply onto these classes, with each measured point's
 * respiratory rate and validity flag nested in points.
 */
package com.torlarel.network.requests.v1

import com.google.gson.annotations.SerializedName

data class ExaminationCheckResponse(
    @SerializedName("alarm")
    val alarm: Int,

    @SerializedName("confident")
    val confident: Boolean,

    @SerializedName("points")
    val points: List<Point>,

    @SerializedName("status")
    val status: String
) {
    data class Point(
        @SerializedName("point")
        val point: String,

        @SerializedName("respiratory_rate")
        val respiratoryRate: Double,

        @SerializedName("valid")
        val valid: Boolean
    )

    /**
     * True only for status complete or completed in any letter case, so COMPLETED passes and
     * pending gives false.
     */
    val isComplete: Boolean
        get() = status.equals("complete", ignoreCase = true) || status.equals("completed", ignoreCase = true)
}
