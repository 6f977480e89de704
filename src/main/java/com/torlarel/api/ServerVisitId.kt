/*
 * Identifies a server visit by id, API version and auscultation type. It converts to and from JSON
 * with one shared Gson instance, so fromString(x.toString()) rebuilds a value equal to x.
 */
package com.torlarel.api

import com.google.gson.Gson
import com.torlarel.api.SMManager.AuscultationTypes

data class ServerVisitId(
    val id: String,
    val apiVersion: ApiVersions,
    val auscultationType: AuscultationTypes
) {
    companion object {

        private val gson = Gson()

        fun fromString(string: String): ServerVisitId {
            return gson.fromJson(string, ServerVisitId::class.java)
        }
    }

    override fun toString(): String {
        return gson.toJson(this)
    }

    override fun equals(other: Any?): Boolean {
        return this === other ||
            other is ServerVisitId &&
            id == other.id &&
            apiVersion == other.apiVersion &&
            auscultationType == other.auscultationType
    }

    /**
     * Gson writes and reads these constants by their names, such as "v2".
     */
    enum class ApiVersions {
        unsupported,
        v1,
        v2,
    }
}
