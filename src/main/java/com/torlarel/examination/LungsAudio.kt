/*
 * Models the analysis result for one recorded lung auscultation point. fromPoint builds it from a
 * server response point, and each richer server mode fills in more fields. The query methods take
 * a server mode and first check whether the point was recorded; the alarm checks also check
 * whether the recording was valid. They return false on failed guards and otherwise read ersAlarm
 * or traits, throwing IllegalAccessException for server modes they do not list. A point stays in a
 * mode that passes the guards is treated as not supported only after the guards pass.
 */
package com.torlarel.examination

import com.torlarel.api.ExaminationConfig
import com.torlarel.network.requests.v2.LungsCheckExamResponse
import kotlin.math.max

/**
 * Lungs audio data.
 */
data class LungsAudio(
    override val pointId: Int,
    override val isRecorded: Boolean,
    override val isRecordingValid: Boolean?,
    override val quality: Double?,
    val ersAlarm: Int?,
    val respiratoryRate: Double?,
    val ersPhenomenas: LungsExaminationResult.ErsPhenomenas?,
    val traits: LungsExaminationResult.Traits?
) : AudioBase(pointId, isRecorded, isRecordingValid, quality) {

    /**
     * Returns whether a valid recording of the point has ERS alarm level 0.
     */
    fun isErsAlarm0(serverMode: ExaminationConfig.ServerModes) =
        when {
            // A missing or false validity returns false before the mode is checked. For example, a
            // point built in UploadEnabled mode has null validity, so this returns false and does
            // not throw.
            !isRecorded
                    || isRecordingValid == null
                    || isRecordingValid == false ->
                false

            else -> when (serverMode) {
                // A null ersAlarm compares unequal to 0, so a valid point with no alarm value
                // returns false.
                ExaminationConfig.ServerModes.ExaminationResultSimple,
                ExaminationConfig.ServerModes.ExaminationResultFull -> ersAlarm == 0
                else -> throw IllegalAccessException("Alarm check for this server mode is not supported")
            }
        }

    /**
     * Returns whether a valid recording of the point has ERS alarm level 1.
     */
    fun isErsAlarm1(serverMode: ExaminationConfig.ServerModes) =
        when {
            !isRecorded
                    || isRecordingValid == null
                    || isRecordingValid == false ->
                false

            else -> when (serverMode) {
                // As with level 0, a null ersAlarm yields false rather than an error.
                ExaminationConfig.ServerModes.ExaminationResultSimple,
                ExaminationConfig.ServerModes.ExaminationResultFull -> ersAlarm == 1
                else -> throw IllegalAccessException("Alarm check for this server mode is not supported")
            }
        }

    /**
     * Returns whether a valid recording of the point has ERS alarm level 2.
     */
    fun isErsAlarm2(serverMode: ExaminationConfig.ServerModes) =
        when {
            !isRecorded
                    || isRecordingValid == null
                    || isRecordingValid == false ->
                false

            else -> when (serverMode) {
                // Only an exact value of 2 matches; values above 2 match none of the three level
                // checks.
                ExaminationConfig.ServerModes.ExaminationResultSimple,
                ExaminationConfig.ServerModes.ExaminationResultFull -> ersAlarm == 2
                else -> throw IllegalAccessException("Alarm check for this server mode is not supported")
            }
        }

    /**
     * Indicates whether no breathing cycle was detected in a recorded point.
     */
    fun isNoRRDetected(serverMode: ExaminationConfig.ServerModes) =
        when {
            // The recording's validity is not checked here, so an invalid but recorded point still
            // gets a trait answer.
            !isRecorded ->
                false

            else -> when (serverMode) {
                // A missing traits object counts as no breathing cycle, so any recorded point
                // returns true whenever traits were not parsed.
                ExaminationConfig.ServerModes.AudioQualityCheck,
                ExaminationConfig.ServerModes.ExaminationResultSimple,
                ExaminationConfig.ServerModes.ExaminationResultFull -> traits == null || traits.breathingCyclePresent == false
                else -> throw IllegalAccessException("Respiratory rate check for this server mode is not supported")
            }
        }

    /**
     * Indicates whether noise was detected in a recorded point.
     */
    fun isNoiseDetected(serverMode: ExaminationConfig.ServerModes) =
        when {
            !isRecorded ->
                false

            else -> when (serverMode) {
                // Unlike the breathing cycle check, a missing traits object or a null noise flag
                // counts as no noise.
                ExaminationConfig.ServerModes.AudioQualityCheck,
                ExaminationConfig.ServerModes.ExaminationResultSimple,
                ExaminationConfig.ServerModes.ExaminationResultFull -> traits != null && traits.noisePresent == true
                else -> throw IllegalAccessException("Noise check for this server mode is not supported")
            }
        }

    /**
     * deriveErsAlarm treats each missing phenomenon, or a missing phenomena block, as 0. For
     * example, with no server alarm, coarse crackles 1, fine crackles missing, wheeze 2 and
     * rhonchi 0, the result is max(max(1, 0), max(2, 0)) = 2. With no phenomena block at all, the
     * result is 0.
     */
    companion object {

        /**
         * Uses the server's alarm level, or else the highest level among the reported phenomena.
         */
        fun deriveErsAlarm(point: LungsCheckExamResponse.Point) =
            point.ersAlarm
                ?: max(
                    max(point.ersPhenomenas?.coarseCrackles ?: 0, point.ersPhenomenas?.fineCrackles ?: 0),
                    max(point.ersPhenomenas?.wheeze ?: 0, point.ersPhenomenas?.rhonchi ?: 0)
                )

        /**
         * Every branch marks the point as recorded and converts point.point with !!, so a response
         * point without an id throws. Fields a mode does not supply stay null.
         */
        fun fromPoint(point: LungsCheckExamResponse.Point, serverMode: ExaminationConfig.ServerModes) =
            when (serverMode) {
                // Upload modes carry only the id. Their null validity makes the alarm checks
                // return false.
                ExaminationConfig.ServerModes.UploadDisabled,
                ExaminationConfig.ServerModes.UploadEnabled -> LungsAudio(
                    pointId = point.point!!.toInt(),
                    isRecorded = true,
                    isRecordingValid = null,
                    quality = null,
                    ersAlarm = null,
                    respiratoryRate = null,
                    ersPhenomenas = null,
                    traits = null
                )
                // A missing valid flag becomes false here, unlike the null used in upload modes.
                ExaminationConfig.ServerModes.AudioQualityCheck -> LungsAudio(
                    pointId = point.point!!.toInt(),
                    isRecorded = true,
                    isRecordingValid = point.valid ?: false,
                    quality = point.quality,
                    ersAlarm = null,
                    respiratoryRate = null,
                    ersPhenomenas = null,
                    traits = null
                )
                // Adds the derived alarm and the respiratory rate, but no phenomena or traits.
                ExaminationConfig.ServerModes.ExaminationResultSimple -> LungsAudio(
                    pointId = point.point!!.toInt(),
                    isRecorded = true,
                    isRecordingValid = point.valid ?: false,
                    quality = point.quality,
                    ersAlarm = deriveErsAlarm(point),
                    respiratoryRate = point.respiratoryRate,
                    ersPhenomenas = null,
                    traits = null
                )
                // Phenomena and traits are parsed only when the server sent them; otherwise they
                // stay null.
                ExaminationConfig.ServerModes.ExaminationResultFull -> LungsAudio(
                    pointId = point.point!!.toInt(),
                    isRecorded = true,
                    isRecordingValid = point.valid ?: false,
                    quality = point.quality,
                    ersAlarm = deriveErsAlarm(point),
                    respiratoryRate = point.respiratoryRate,
                    ersPhenomenas = point.ersPhenomenas?.let { LungsExaminationResult.ErsPhenomenas.parse(it) },
                    traits = point.traits?.let { LungsExaminationResult.Traits.parse(it) }
                )
            }
    }
}
