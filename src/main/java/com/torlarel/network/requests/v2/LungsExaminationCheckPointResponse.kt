/*
 * Describes one checkpoint result of a lung examination as Gson reads it from JSON, with each
 * field bound to the key in its SerializedName annotation. The nested Traits and ErsPhenomenas
 * classes map nested JSON objects, and isComplete turns the free-text status into a flag.
 */
package com.torlarel.network.requests.v2

import com.google.gson.annotations.SerializedName

data class LungsExaminationCheckPointResponse(
    @SerializedName("point")
    val point: String?,
    @SerializedName("quality")
    val quality: Double?,
    @SerializedName("respiratory_rate")
    val respiratoryRate: Double?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("ers_phenomenas")
    val ersPhenomenas: ErsPhenomenas,
    @SerializedName("valid")
    val valid: Boolean,
    @SerializedName("traits")
    val traits: Traits
) {
    /**
     * Matches case-insensitively, so COMPLETE and Completed both count; a null status gives false.
     */
    val isComplete: Boolean
        get() = status.equals("complete", ignoreCase = true) || status.equals("completed", ignoreCase = true)

    data class Traits(
        @SerializedName("breathing_cycle_present")
        val breathingCyclePresent: Boolean?,
        @SerializedName("noise_present")
        val noisePresent: Boolean?
    )

    data class ErsPhenomenas(
        @SerializedName("coarse crackles")
        val coarseCrackles: Int?,
        @SerializedName("fine crackles")
        val fineCrackles: Int?,
        @SerializedName("rhonchi")
        val rhonchi: Int?,
        @SerializedName("wheeze")
        val wheeze: Int?
    )
}
