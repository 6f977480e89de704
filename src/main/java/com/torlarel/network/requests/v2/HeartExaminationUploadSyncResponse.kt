/*
 * Describes the JSON shape of a heart examination upload reply for Gson: a top-level result with
 * summary bpm figures, a Meta block about the recording, device and patient, and a list of Point
 * entries. Gson fills the fields by reflection, matching each JSON key to the string in its
 * SerializedName, so property names may change but those strings must match the JSON keys.
 */
package com.torlarel.network.requests.v2

import com.google.gson.annotations.SerializedName

/**
 * Gson does not enforce Kotlin non-null types, so a missing key leaves such a field null at
 * runtime.
 */
data class HeartExaminationUploadSyncResponse(
    @SerializedName("alarm")
    val alarm: Int,
    @SerializedName("bpm_average")
    val bpmAverage: Double,
    @SerializedName("bpm_deviation")
    val bpmDeviation: Double,
    @SerializedName("id")
    val id: String,
    @SerializedName("meta")
    val meta: Meta,
    @SerializedName("points")
    val points: List<Point>,
    @SerializedName("status")
    val status: String
) {
    /**
     * All Meta fields are nullable; custom is untyped and holds whatever Gson builds for raw JSON,
     * such as maps, lists, strings or doubles.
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
        val patient: Patient?
    ) {
        data class Device(
            @SerializedName("serial")
            val serial: String?,
            @SerializedName("type")
            val type: String?
        )

        /**
         * Age is a Double but weight is an Int, so a fractional weight such as 72.5 fails to
         * parse.
         */
        data class Patient(
            @SerializedName("age")
            val age: Double?,
            @SerializedName("sex")
            val sex: String?,
            @SerializedName("weight")
            val weight: Int?
        )
    }

    /**
     * Each point has its own status and alarm, separate from the top-level ones; meta is untyped
     * like Meta.custom.
     */
    data class Point(
        @SerializedName("bpm")
        val bpm: Double,
        @SerializedName("cardiac_alarm")
        val cardiacAlarm: Int,
        @SerializedName("cardiac_phenomenas")
        val cardiacPhenomenas: CardiacPhenomenas,
        @SerializedName("meta")
        val meta: Any?,
        @SerializedName("point")
        val point: Int,
        @SerializedName("quality")
        val quality: Int,
        @SerializedName("status")
        val status: String,
        @SerializedName("valid")
        val valid: Boolean
    ) {
        data class CardiacPhenomenas(
            @SerializedName("murmur_probability")
            val murmurProbability: Double,
            @SerializedName("murmurs")
            val murmurs: Murmurs
        ) {
            /**
             * Murmurs declares no fields, so Gson builds an empty instance and ignores every key
             * inside that JSON object.
             */
            class Murmurs

        }
    }
}
