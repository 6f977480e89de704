/*
 * Describes the JSON result of a heart examination as Gson maps it: overall bpm average, deviation
 * and alarm, a list of per-point results with optional cardiac phenomena, and a status string that
 * isComplete checks.
 */
package com.torlarel.network.requests.v2

import com.google.gson.annotations.SerializedName

data class HeartCheckExamResponse(
    @SerializedName("alarm") val alarm: Double?,
    @SerializedName("bpmAverage") val bpmAverage: Double?,
    @SerializedName("bpmStandardDeviation") val bpmStandardDeviation: Double?,
    @SerializedName("points") val points: List<Point>?,
    @SerializedName("status") val status: String?,
    @SerializedName("confident") val confident: Boolean
) {
    /**
     * True when status is "complete" or "completed" in any letter case; a null status gives false,
     * because null == true is false.
     */
    fun isComplete() = status?.equals("complete", ignoreCase = true) == true
            || status?.equals("completed", ignoreCase = true) == true

    data class Point(
        @SerializedName("bpm") val bpm: Double?,
        @SerializedName("cardiac_alarm") val cardiacAlarm: Int?,
        @SerializedName("cardiac_phenomenas") val cardiacPhenomenas: CardiacPhenomenas?,
        @SerializedName("meta") val meta: Any?,
        @SerializedName("point") val point: Int,
        @SerializedName("quality") val quality: Double?,
        @SerializedName("status") val status: String,
        @SerializedName("valid") val valid: Boolean
    ) {
        data class CardiacPhenomenas(
            @SerializedName("murmur_probability") val murmurProbability: Double?,
            @SerializedName("murmurs") val murmurs: Murmurs?
        ) {
            /**
             * Declares no properties, so nothing inside the "murmurs" JSON object is kept after
             * parsing.
             */
            class Murmurs
        }
    }
}
