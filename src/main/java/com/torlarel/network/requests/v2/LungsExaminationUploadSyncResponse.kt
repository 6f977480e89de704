/*
 * Describes the JSON result of a lungs examination upload, and Gson maps each key onto a Kotlin
 * property through @SerializedName, including keys with underscores or spaces. The top-level
 * response holds one Meta, with optional device and patient details, and a list of Point records,
 * each carrying phenomena, tags and traits. Patient weight passes through FractionalIntAdapter, so
 * a number with a fraction can still fill an Int field.
 */
package com.torlarel.network.requests.v2

import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import kotlin.math.roundToInt

data class LungsExaminationUploadSyncResponse(
    @SerializedName("alarm")
    val alarm: Int,
    @SerializedName("confidence")
    val confidence: Double,
    @SerializedName("confident")
    val confident: Boolean,
    @SerializedName("id")
    val id: String,
    @SerializedName("meta")
    val meta: Meta,
    @SerializedName("points")
    val points: List<Point>,
    @SerializedName("status")
    val status: String
) {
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
         * Age keeps its fraction as a Double, while weight is rounded on read, so a JSON weight of
         * 72.6 becomes 73.
         */
        data class Patient(
            @SerializedName("age")
            val age: Double?,
            @SerializedName("sex")
            val sex: String?,
            @SerializedName("weight")
            @JsonAdapter(FractionalIntAdapter::class)
            val weight: Int?
        )
    }

    data class Point(
        @SerializedName("ers_alarm")
        val ersAlarm: Any,
        @SerializedName("ers_phenomenas")
        val ersPhenomenas: ErsPhenomenas,
        @SerializedName("meta")
        val meta: Any?,
        @SerializedName("point")
        val point: Int,
        @SerializedName("quality")
        val quality: Double,
        @SerializedName("respiratory_rate")
        val respiratoryRate: Double,
        @SerializedName("status")
        val status: String,
        @SerializedName("tags")
        val tags: Tags,
        @SerializedName("traits")
        val traits: Traits,
        @SerializedName("valid")
        val valid: Boolean
    ) {
        /**
         * Gson reads values typed Any by their JSON shape, so a number arrives as a Double and an
         * object as a map.
         */
        data class ErsPhenomenas(
            @SerializedName("coarse crackles")
            val coarseCrackles: Any,
            @SerializedName("fine crackles")
            val fineCrackles: Any,
            @SerializedName("rhonchi")
            val rhonchi: Any,
            @SerializedName("wheeze")
            val wheeze: Any
        )

        data class Tags(
            @SerializedName("ccg")
            val ccg: Int,
            @SerializedName("cfg")
            val cfg: Int,
            @SerializedName("whg")
            val whg: Int,
            @SerializedName("wrg")
            val wrg: Int
        )

        data class Traits(
            @SerializedName("breathing_cycle_present")
            val breathingCyclePresent: Boolean,
            @SerializedName("noise_present")
            val noisePresent: Boolean
        )
    }
}

/**
 * Reads a JSON number that may carry a fraction into an Int, rounding to the nearest whole value.
 */
private class FractionalIntAdapter : TypeAdapter<Int?>() {
    /**
     * A null weight is written as JSON null and any other value as a whole number, so a fraction
     * dropped on read does not come back on write.
     */
    override fun write(out: JsonWriter, value: Int?) {
        if (value == null) out.nullValue() else out.value(value.toLong())
    }

    override fun read(reader: JsonReader): Int? {
        // The null token is consumed with nextNull, which moves the reader past it before
        // returning.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        // roundToInt rounds ties upward, so 70.5 becomes 71 and -70.5 becomes -70, and a value
        // beyond the Int range is clamped to Int.MAX_VALUE or Int.MIN_VALUE.
        return reader.nextDouble().roundToInt()
    }
}
