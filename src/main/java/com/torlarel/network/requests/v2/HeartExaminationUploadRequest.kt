/*
 * Models the JSON request body for uploading a heart examination: recordings in files, an id, a
 * sync flag and a meta block with device, patient, client and custom data. Every field is
 * nullable, and Gson by default leaves null fields out of the written JSON.
 */
package com.torlarel.network.requests.v2

import com.google.gson.annotations.SerializedName

data class HeartExaminationUploadRequest(
    @SerializedName("files") val files: List<File>?,
    @SerializedName("id") val id: String?,
    @SerializedName("meta") val meta: Meta?,
    @SerializedName("sync") val sync: Boolean?
) {
    /**
     * One recording: data carries it as a string, and position is an integer sent alongside it.
     */
    data class File(
        @SerializedName("data") val data: String?,
        @SerializedName("position") val position: Int?
    )

    data class Meta(
        @SerializedName("device") val device: Device?,
        @SerializedName("patient") val patient: Patient?,
        @SerializedName("clientId") val clientId: String?,
        @SerializedName("ageGroup") val ageGroup: String?,
        @SerializedName("auscultationType") val auscultationType: String?,
        @SerializedName("custom") val custom: CustomData?
    ) {
        /**
         * age, weight and height are Doubles, so fractional values are sent as JSON numbers.
         */
        data class Patient(
            @SerializedName("age") val age: Double?,
            @SerializedName("sex") val sex: String?,
            @SerializedName("weight") val weight: Double?,
            @SerializedName("height") val height: Double?
        )

        data class Device(
            @SerializedName("serial") val serial: String?,
            @SerializedName("firmware") val firmware: String?,
            @SerializedName("type") val type: String?
        )

        /**
         * Wraps a single free-form string, sent as meta.custom.data.
         */
        data class CustomData(
            @SerializedName("data") val data: String?
        )
    }
}
