/*
 * Describes the JSON body of a lung examination result so Gson can map it onto Kotlin objects,
 * with each wire key given by its @SerializedName annotation. The response holds summary
 * respiratory-rate figures, a status, a list of per-point readings and a Meta block about the
 * client, device and patient. Nested classes mirror nested JSON objects. Every property except
 * meta is nullable, so callers must handle absent values.
 */
package com.torlarel.network.requests.v2

import com.google.gson.annotations.SerializedName

/**
 * Some Kotlin names shorten their wire keys, such as rrAverage for respiratoryRateAverage, so JSON
 * lookups must use the annotated key. isComplete is recomputed on each read: it is false when
 * status is null and true for "Completed" or "COMPLETE".
 */
data class LungsCheckExamResponse(
    @SerializedName("alarm")
    val alarm: Double?,
    @SerializedName("respiratoryRateAverage")
    val rrAverage: Double?,
    @SerializedName("respiratoryRateStandardDeviation")
    val rrStandardDeviation: Double?,
    @SerializedName("confidence")
    val confidence: Double?,
    @SerializedName("confident")
    val confident: Boolean?,
    @SerializedName("points")
    val points: List<Point>?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("createdAtTs")
    val createdAt: Long?,
    @SerializedName("meta")
    val meta: Meta
) {
    /**
     * True when the status reads "complete" or "completed", ignoring case.
     */
    val isComplete: Boolean get() = status.equals("complete", ignoreCase = true)
            || status.equals("completed", ignoreCase = true)

    /**
     * Tags is deprecated in favour of ersPhenomenas, but both stay mapped, so whichever key a
     * payload carries is still read.
     */
    data class Point(
        @SerializedName("ers_phenomenas")
        val ersPhenomenas: ErsPhenomenas?,

        @SerializedName("point")
        val point: String?,

        @SerializedName("quality")
        val quality: Double?,

        @SerializedName("ers_alarm")
        val ersAlarm: Int?,

        @SerializedName("respiratory_rate")
        val respiratoryRate: Double?,

        @Deprecated("Use ErsPhenomenas instead")
        @SerializedName("tags")
        val tags: Tags?,

        @SerializedName("traits")
        val traits: Traits?,

        @SerializedName("valid")
        val valid: Boolean?,
    ) {
        data class Tags(
            @SerializedName("ccg")
            val ccg: Int?,
            @SerializedName("cfg")
            val cfg: Int?,
            @SerializedName("whg")
            val whg: Int?,
            @SerializedName("wrg")
            val wrg: Int?,
        )

        data class Traits(
            @SerializedName("breathing_cycle_present")
            val breathingCyclePresent: Boolean?,
            @SerializedName("noise_present")
            val noisePresent: Boolean?,
        )

        // These wire keys contain spaces, which Kotlin property names cannot, so only the
        // annotations link, for example, "fine crackles" to fineCrackles.
        data class ErsPhenomenas(
            @SerializedName("coarse crackles")
            val coarseCrackles: Int?,
            @SerializedName("fine crackles")
            val fineCrackles: Int?,
            @SerializedName("rhonchi")
            val rhonchi: Int?,
            @SerializedName("wheeze")
            val wheeze: Int?,
        )
    }

    /**
     * custom is typed Any?, so the caller must inspect or cast its contents.
     */
    data class Meta(
        @SerializedName("ageGroup")
        val ageGroup: String?,
        @SerializedName("auscultationType")
        val auscultationType: String?,
        @SerializedName("clientId")
        val clientId: String?,
        @SerializedName("custom")
        val custom: Any?,
        @SerializedName("device")
        val device: Device?,
        @SerializedName("patient")
        val patient: Patient?,
    ) {
        data class Device(
            @SerializedName("serial")
            val serial: String?,
            @SerializedName("type")
            val type: String?
        )

        /**
         * birthDate is the only var in the file, so it alone can be reassigned after parsing.
         */
        data class Patient(
            @SerializedName("age")
            val age: Double?,
            @SerializedName("birthDateTs")
            var birthDate: Long?,
            @SerializedName("sex")
            val sex: String?,
            @SerializedName("weight")
            val weight: Double?,
            @SerializedName("height")
            val height: Double?,
        )
    }
}
