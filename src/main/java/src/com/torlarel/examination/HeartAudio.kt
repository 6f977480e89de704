/*
 * Turns one point of a server heart-check response into a HeartAudio. fromPoint switches over
 * ServerModes, and each richer mode fills more fields. The upload modes keep only the point id.
 * The quality-check mode adds validity and quality. The simple result mode adds bpm and a
 * two-valued alarm. The full mode also parses cardiac phenomena. Any field a mode does not supply
 * is left null, so callers should read null as "not reported" and not as a measured value.
 */
package com.torlarel.examination

import com.torlarel.api.ExaminationConfig.ServerModes
import com.torlarel.examination.HeartExaminationResult.CardiacPhenomenas
import com.torlarel.examination.HeartExaminationResult.HeartExaminationAlarms
import com.torlarel.examination.HeartExaminationResult.HeartExaminationAlarms.Alarm
import com.torlarel.examination.HeartExaminationResult.HeartExaminationAlarms.None
import com.torlarel.network.requests.v2.HeartCheckExamResponse

/**
 * Overrides AudioBase's fields as data-class properties, so equals, copy and toString all include
 * them.
 */
data class HeartAudio(
        override val pointId: Int,
        override val isRecorded: Boolean,
        override val isRecordingValid: Boolean?,
        override val quality: Double?,

        val bpm: Double?,
        val cardiacAlarm: HeartExaminationAlarms?,
        val cardiacPhenomenas: CardiacPhenomenas?
) : AudioBase(pointId, isRecorded, isRecordingValid, quality)
{

    companion object {
        fun fromPoint(
                point: HeartCheckExamResponse.Point,
                serverMode: ServerModes) : HeartAudio
        {
            // Used as an expression, this when must cover every ServerModes value. Adding a mode
            // therefore fails to compile until a branch is added here.
            return when (serverMode) {
                ServerModes.UploadDisabled, ServerModes.UploadEnabled -> {
                    // isRecorded is true in every branch, whatever the response holds.
                    HeartAudio(
                            pointId = point.point,
                            isRecorded = true,
                            isRecordingValid = null,
                            quality = null,
                            bpm = null,
                            cardiacAlarm = null,
                            cardiacPhenomenas = null
                    )
                }
                // Copies the server's valid flag and quality score. bpm, alarm and phenomena stay
                // null.
                ServerModes.AudioQualityCheck -> {
                    HeartAudio(
                            pointId = point.point,
                            isRecorded = true,
                            isRecordingValid = point.valid,
                            quality = point.quality,
                            bpm = null,
                            cardiacAlarm = null,
                            cardiacPhenomenas = null
                    )
                }
                ServerModes.ExaminationResultSimple -> {
                    HeartAudio(
                            pointId = point.point,
                            isRecorded = true,
                            isRecordingValid = point.valid,
                            quality = point.quality,
                            bpm = point.bpm,
                            // any non-zero alarm code counts as an alarm
                            cardiacAlarm = if (point.cardiacAlarm != null && point.cardiacAlarm != 0) {
                                Alarm
                            } else {
                                None
                            },
                            cardiacPhenomenas = null
                    )
                }
                // Only this mode fills cardiacPhenomenas. A null raw value stays null, and any
                // other value goes through CardiacPhenomenas.parse.
                ServerModes.ExaminationResultFull -> {
                    HeartAudio(
                            pointId = point.point,
                            isRecorded = true,
                            isRecordingValid = point.valid,
                            quality = point.quality,
                            bpm = point.bpm,
                            cardiacAlarm = if (point.cardiacAlarm != null && point.cardiacAlarm != 0) {
                                Alarm
                            } else {
                                None
                            },
                            cardiacPhenomenas = point
                                    .cardiacPhenomenas
                                    ?.let { CardiacPhenomenas.parse(it) }
                    )
                }
            }
        }
    }



}
