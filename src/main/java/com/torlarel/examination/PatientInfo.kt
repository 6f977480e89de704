/*
 * Holds a patient's dates, gender and body measurements, and converts between them and the string
 * and timestamp forms exchanged with the server. The age group is never stored. It is recomputed
 * from the gap between the examination and birth dates, using the same threshold function that the
 * server-date parser uses. The gender and age-group parsers lowercase their input and match it
 * against fixed tokens. Any failure is logged and rethrown as NetworkCommunicationError, so
 * callers see one exception type for bad server data.
 */
package com.torlarel.examination

import com.torlarel.api.interfaces.ExaminationStateListener
import unnamed.LogHub
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

data class PatientInfo(
    var birthDate: Date,
    var examinationDate: Date,

    var gender: Genders,

    var heightCm: Double,
    var weightKg: Double
)
{
    /**
     * Recomputed on every read, so changing either date changes the result; for example, a gap of
     * 7×365 days falls into Teenager.
     */
    val ageGroup: AgeGroups get(){
        val ageInMilliseconds = examinationDate.time - birthDate.time
        return getAgeGroupFromLifetimeMs(ageInMilliseconds)
    }

    companion object {
        val TAG = PatientInfo::class.java.toString()

        /**
         * Years are counted as 365 days with no leap days, so each threshold is reached a few days
         * before the matching calendar birthday.
         */
        val adultAgeMs =        TimeUnit.DAYS.toMillis(12 * 365)        // 12 years
        val teenagerAgeMs =     TimeUnit.DAYS.toMillis(6 * 365)         // 6 years
        val preschoolerAgeMs =  TimeUnit.DAYS.toMillis(365)             // 1 year

        /**
         * Each threshold is an inclusive lower bound: a gap of exactly preschoolerAgeMs gives
         * Preschooler, and a negative gap (birth after examination) falls into Baby.
         */
        fun getAgeGroupFromLifetimeMs(ageInMilliseconds: Long): AgeGroups{
            return if (ageInMilliseconds < preschoolerAgeMs)
                AgeGroups.Baby
            else if (preschoolerAgeMs <= ageInMilliseconds && ageInMilliseconds < teenagerAgeMs)
                AgeGroups.Preschooler
            else if (teenagerAgeMs <= ageInMilliseconds && ageInMilliseconds < adultAgeMs)
                AgeGroups.Teenager
            else
                AgeGroups.Adult
        }
    }

    enum class Genders {
        Male,
        Female
        ;
        companion object GenderParser{
            fun parse(value: String): Genders{
                try {
                    // Locale.US keeps lowercasing independent of the device locale; "M", "m" and
                    // "Male" all give Male.
                    return when (value.lowercase(Locale.US)) {
                        "m",
                        "male"
                        -> Genders.Male
                        "f",
                        "female"
                        -> Genders.Female
                        else -> throw IllegalArgumentException()
                    }
                }
                catch (e: Throwable) {
                    LogHub.devLogger.error(e, TAG, "Error while parsing gender from server: " + value)
                    throw ExaminationStateListener.NetworkCommunicationError(e.message)
                }
            }
        }
    }

    enum class AgeGroups{
        Baby,
        Preschooler,
        Teenager,
        Adult
        ;

        fun toServerString(): String {
            // Baby gives "baby-1", which AgeGroupParser.parse reads back to Baby.
            return name.lowercase(Locale.US) + "-1"
        }

        companion object AgeGroupParser{
            fun parse(value: String): AgeGroups{
                try {
                    // substringBefore returns the whole string when "-1" is absent, so both
                    // "adult" and "Adult-1" parse to Adult.
                    return when (value.lowercase(Locale.US).substringBefore("-1")) {
                        "baby"
                        -> AgeGroups.Baby
                        "preschooler"
                        -> AgeGroups.Preschooler
                        "teenager"
                        -> AgeGroups.Teenager
                        "adult"
                        -> AgeGroups.Adult
                        else -> throw IllegalArgumentException()
                    }
                }
                catch (e: Throwable) {
                    LogHub.devLogger.error(e, TAG, "Error while parsing age group from server: " + value)
                    throw ExaminationStateListener.NetworkCommunicationError(e.message)
                }
            }
            fun parseDates(examCreatedAtTs: Long?, birthDateTs: Long?): AgeGroups {
                try {
                    if (examCreatedAtTs == null || birthDateTs == null)
                        LogHub.devLogger.warn(TAG, "Null while parsing exam or birth dates - examCreatedAtTs=$examCreatedAtTs || birthDateTs=$birthDateTs")
                    // A missing timestamp becomes 0 after the warning, so the age is measured from
                    // epoch time instead of the call failing.
                    val examCreatedAt = Date(examCreatedAtTs ?: 0)
                    val birthDate = Date(birthDateTs ?: 0)
                    val msDiff = examCreatedAt.time - birthDate.time
                    return getAgeGroupFromLifetimeMs(msDiff)
                }
                catch (e: Throwable) {
                    LogHub.devLogger.error(e, TAG, "Error while parsing age group from server dates")
                    throw ExaminationStateListener.NetworkCommunicationError(e.message)
                }
            }
        }
    }
}
