/*
 * Gson maps a user reply onto these classes, and each field is nullable, so callers must handle a
 * null for any key the JSON omits.
 */
package com.torlarel.network.requests.v2

import com.google.gson.annotations.SerializedName

data class GetUserResponse(
    @SerializedName("email")
    val email: String?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("institution")
    val institution: Institution?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("patients")
    val patients: List<Patient>?,
    @SerializedName("role")
    val role: String?,
    @SerializedName("surname")
    val surname: String?,
    @SerializedName("cardiacSurvey")
    val cardiacSurvey : Boolean?
) {
    /**
     * Only the id of each patient is read, and Gson skips any other keys in a patient object.
     */
    data class Patient(
        @SerializedName("id")
        val id: Int?
    )

    data class Institution(
        @SerializedName("id")
        val id: Int?
    )
}
