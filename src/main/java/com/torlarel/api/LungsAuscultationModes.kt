/*
 * Maps lungs auscultation modes to and from the strings the server uses.
 */
package com.torlarel.api

import com.torlarel.api.interfaces.ExaminationStateListener
import unnamed.LogHub
import java.util.Locale

enum class LungsAuscultationModes {
    Simple,
    Extended,
    Pro;  //professional

    companion object {
        private val className: String = LungsAuscultationModes::class.java.toString()
        val TAG: String
            get() = className
        /**
         * Matching ignores case under Locale.US, and both "pro" and "professional" give Pro, so
         * toServerString output always parses back. Any other string, such as "basic", is logged
         * and rethrown as NetworkCommunicationError.
         */
        fun fromServerString( value:String): LungsAuscultationModes {
            try {
                return when (value.lowercase(Locale.US)) {
                    "simple" -> Simple
                    "extended" -> Extended
                    "pro" -> Pro
                    "professional" -> Pro

                    else -> {
                        throw IllegalArgumentException()
                    }
                }
            } catch (e: Throwable) {
                LogHub.devLogger.error(e, TAG,"Error while parsing gender from server: $value")
                throw ExaminationStateListener.NetworkCommunicationError(message = e.message)
            }
        }
    }
    /**
     * Pro is written as "professional", never "pro".
     */
    fun toServerString() = if (this == Simple) "simple" else if (this == Extended) "extended" else "professional"
}
