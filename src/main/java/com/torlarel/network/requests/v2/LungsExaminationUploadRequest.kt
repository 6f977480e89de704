/*
 * Builds the body of an upload of lung examination recordings, which Gson writes as JSON using the
 * SerializedName keys. A request holds the recording files, an id, a sync flag and a Meta block
 * that nests device, patient and custom data objects.
 */
package com.torlarel.network.requests.v2

import com.google.gson.annotations.SerializedName

data class LungsExaminationUploadRequest(
    @SerializedName("files")
    val files: List<File>?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("sync")
    val sync: Boolean?
) {
    /**
     * The position field is a non-null Int, so every entry carries a number, while data may be
     * null.
     */
    data class File(
        @SerializedName("data")
        val data: String?,
        @SerializedName("position")
        val position: Int
    )

    data class Meta(
        @SerializedName("device")
        val device: Device?,
        @SerializedName("patient")
        val patient: Patient?,
        @SerializedName("clientId")
        val clientId: String?,
        @SerializedName("ageGroup")
        val ageGroup: String?,
        @SerializedName("auscultationType")
        val auscultationType: String?,
        @SerializedName("custom")
        val custom: CustomData?,
    ) {
        data class Device(
            @SerializedName("serial")
            val serial: String?,
            @SerializedName("firmware")
            val firmware: String?,
            @SerializedName("type")
            val type: String?
        )

        data class Patient(
            @SerializedName("age")
            val age: Double?,
            @SerializedName("sex")
            val sex: String?,
            @SerializedName("weight")
            val weight: Double?,
            @SerializedName("height")
            val height: Double?
        )

        /**
         * Wraps one free-form string under the key data inside meta.custom.
         */
        data class CustomData(
            @SerializedName("data")
            val data: String?
        )
    }
}
