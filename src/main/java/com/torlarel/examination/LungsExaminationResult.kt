/*
 * Holds the outcome of a lungs examination and derives what the result screen shows from it.
 * uiState combines confidence and alarm, and the legend lists are built by one object per server
 * mode, chosen through config.serverMode. Each object's getItems returns its mode's full legend
 * when given null. When given a result, it keeps only the entries that at least one recording
 * matches, in a fixed order. The nested parse helpers turn points from the server response into
 * ErsPhenomenas and Traits values.
 */
package com.torlarel.examination

import com.torlarel.api.ExaminationConfig
import com.torlarel.api.LungsExaminationConfig
import com.torlarel.api.ServerVisitId
import com.torlarel.lib.R
import com.torlarel.network.requests.v2.LungsCheckExamResponse

/**
 * Most analysis fields are nullable, so code reading them has to handle a result that carries only
 * the config and recordings. serverId is an override of the ExaminationResult base.
 */
data class LungsExaminationResult(
    val config: LungsExaminationConfig,
    override val serverId: ServerVisitId?,
    val alarm: LungsExaminationAlarms?,
    val rrAverage: Double?,
    val rrStandardDeviation: Double?,
    val confidence: ExaminationConfidences?,
    val recordings: List<LungsAudio>,
    val createdAtMs: Long?,
    val meta: LungsCheckExamResponse.Meta?
) : ExaminationResult() {
    enum class LungsExaminationAlarms {
        None, Medium, Hard
    }

    enum class ExaminationConfidences {
        Insufficient, Sufficient
    }

    data class ErsPhenomenas(
        val coarseCrackles: Int?,
        val fineCrackles: Int?,
        val rhonchi: Int?,
        val wheeze: Int?
    ) {
        companion object {
            /**
             * Replaces each missing count with 0, so a parsed value never holds null even though
             * the fields are typed Int?. For example, a response with wheeze null and rhonchi 3
             * becomes rhonchi 3 and wheeze 0.
             */
            fun parse(response: LungsCheckExamResponse.Point.ErsPhenomenas): ErsPhenomenas {
                return ErsPhenomenas(
                    response.coarseCrackles ?: 0,
                    response.fineCrackles ?: 0,
                    response.rhonchi ?: 0,
                    response.wheeze ?: 0
                )
            }
        }
    }

    data class Traits(val breathingCyclePresent: Boolean?, val noisePresent: Boolean?) {
        companion object {
            fun parse(response: LungsCheckExamResponse.Point.Traits): Traits {
                // Unlike ErsPhenomenas.parse, this keeps null flags as null instead of
                // substituting a default.
                return Traits(response.breathingCyclePresent, response.noisePresent)
            }
        }
    }

    enum class UiStates {
        NotConfident, NoAlarm, MediumAlarm, ImportantAlarm
    }

    /**
     * drawable and text hold Android resource ids from R. The subclasses add no data, so callers
     * tell entries apart by type. For example, DetailedAlarm and Recorded are built with the same
     * drawable and string.
     */
    abstract class LungsResultLegendItem(
        open val drawable: Int,
        open val text: Int
    )

    class NotRecorded(
        override val drawable: Int,
        override val text: Int
    ) : LungsResultLegendItem(drawable, text)

    class Recorded(
        override val drawable: Int,
        override val text: Int
    ) : LungsResultLegendItem(drawable, text)

    class LowQuality(
        override val drawable: Int,
        override val text: Int
    ) : LungsResultLegendItem(drawable, text)

    class NoAlarm(
        override val drawable: Int,
        override val text: Int
    ) : LungsResultLegendItem(drawable, text)

    class MediumAlarm(
        override val drawable: Int,
        override val text: Int
    ) : LungsResultLegendItem(drawable, text)

    class ImportantAlarm(
        override val drawable: Int,
        override val text: Int
    ) : LungsResultLegendItem(drawable, text)

    class DetailedAlarm(
        override val drawable: Int,
        override val text: Int
    ) : LungsResultLegendItem(drawable, text)

    /**
     * Passes null to the mode's getItems, so it lists every legend entry the mode can show,
     * whatever the recordings contain. Because this when is an expression over the enum, adding a
     * ServerModes value stops it compiling until a branch is added.
     */
    val allLegendItems: List<LungsResultLegendItem>
        get() = when (config.serverMode) {
            ExaminationConfig.ServerModes.UploadDisabled -> UploadDisabledLegendItems.getItems(null)
            ExaminationConfig.ServerModes.UploadEnabled -> UploadEnabledLegendItems.getItems(null)
            ExaminationConfig.ServerModes.AudioQualityCheck -> AudioQualityLegendItems.getItems(null)
            ExaminationConfig.ServerModes.ExaminationResultSimple -> ExaminationResultSimpleLegendItems.getItems(null)
            ExaminationConfig.ServerModes.ExaminationResultFull -> ExaminationResultFullLegendItems.getItems(null)
        }

    /**
     * Confidence is checked before alarm: a missing or Insufficient confidence gives NotConfident
     * even when the alarm is Hard. With Sufficient confidence, the alarm maps directly, so Medium
     * gives MediumAlarm. Sufficient confidence with no alarm gives null, which callers must
     * handle.
     */
    val uiState: UiStates?
        get() {
            val conf = confidence
            return if (conf == null || conf == ExaminationConfidences.Insufficient) {
                UiStates.NotConfident
            } else {
                when (alarm) {
                    LungsExaminationAlarms.None -> UiStates.NoAlarm
                    LungsExaminationAlarms.Medium -> UiStates.MediumAlarm
                    LungsExaminationAlarms.Hard -> UiStates.ImportantAlarm
                    null -> null
                }
            }
        }

    /**
     * Passes this result, so only entries matched by at least one recording appear. With an empty
     * recordings list every any() is false and the list comes back empty.
     */
    val visibleLegendItems: List<LungsResultLegendItem>
        get() = when (config.serverMode) {
            ExaminationConfig.ServerModes.UploadDisabled -> UploadDisabledLegendItems.getItems(this)
            ExaminationConfig.ServerModes.UploadEnabled -> UploadEnabledLegendItems.getItems(this)
            ExaminationConfig.ServerModes.AudioQualityCheck -> AudioQualityLegendItems.getItems(this)
            ExaminationConfig.ServerModes.ExaminationResultSimple -> ExaminationResultSimpleLegendItems.getItems(this)
            ExaminationConfig.ServerModes.ExaminationResultFull -> ExaminationResultFullLegendItems.getItems(this)
        }

    // A null result yields every legend item of the mode.
    object UploadDisabledLegendItems {
        /**
         * Each recording is tested only by isRecorded. For example, two recordings with one
         * recorded yield Recorded followed by NotRecorded, and all recorded yields Recorded alone.
         */
        fun getItems(result: LungsExaminationResult?): List<LungsResultLegendItem> {
            return mutableListOf<LungsResultLegendItem>().apply {
                if (result == null || result.recordings.any { it.isRecorded }) {
                    add(Recorded(R.drawable.ic_circle_solid_green, R.string.result_details_recorded))
                }
                if (result == null || result.recordings.any { !it.isRecorded }) {
                    add(
                        NotRecorded(
                            R.drawable.ic_circle_red,
                            R.string.result_details_not_recorded
                        )
                    )
                }
            }
        }
    }

    /**
     * Applies the same two rules, in the same order, as UploadDisabledLegendItems.
     */
    object UploadEnabledLegendItems {
        fun getItems(result: LungsExaminationResult?): List<LungsResultLegendItem> {
            return mutableListOf<LungsResultLegendItem>().apply {
                if (result == null || result.recordings.any { it.isRecorded }) {
                    add(Recorded(R.drawable.ic_circle_solid_green, R.string.result_details_recorded))
                }
                if (result == null || result.recordings.any { !it.isRecorded }) {
                    add(
                        NotRecorded(
                            R.drawable.ic_circle_red,
                            R.string.result_details_not_recorded
                        )
                    )
                }
            }
        }
    }

    object AudioQualityLegendItems {
        fun getItems(result: LungsExaminationResult?): List<LungsResultLegendItem> {
            return mutableListOf<LungsResultLegendItem>().apply {
                // A recorded recording counts here only when isRecordingValid is exactly true.
                // Recorded ones whose validity is null or false are shown as LowQuality further
                // down, so every recorded recording lands in exactly one of those two entries.
                if (result == null || result.recordings.any { it.isRecorded && it.isRecordingValid == true }) {
                    add(Recorded(R.drawable.ic_circle_solid_green, R.string.result_details_recorded))
                }
                // Unrecorded recordings match here whatever their validity flag holds.
                if (result == null || result.recordings.any { !it.isRecorded }) {
                    add(
                        NotRecorded(
                            R.drawable.ic_circle_red,
                            R.string.result_details_not_recorded
                        )
                    )
                }
                // Both null and false validity count as low quality, so a recording the server has
                // not judged yet is shown as LowQuality rather than Recorded.
                if (result == null || result.recordings.any { it.isRecorded && (it.isRecordingValid == null || it.isRecordingValid == false) }) {
                    add(
                        LowQuality(
                            R.drawable.ic_point_no_rr_or_noise,
                            R.string.result_details_no_respiration_detected
                        )
                    )
                }
            }
        }
    }

    object ExaminationResultSimpleLegendItems {
        /**
         * This mode has no plain Recorded entry: recorded recordings show up through the three
         * alarm levels instead. The order is NotRecorded, NoAlarm, MediumAlarm, ImportantAlarm,
         * then LowQuality.
         */
        fun getItems(result: LungsExaminationResult?): List<LungsResultLegendItem> {
            return mutableListOf<LungsResultLegendItem>().apply {
                if (result == null || result.recordings.any { !it.isRecorded }) {
                    add(
                        NotRecorded(
                            R.drawable.ic_circle_red,
                            R.string.result_details_not_recorded
                        )
                    )
                }
                // The alarm checks receive this mode explicitly rather than reading it from
                // result.config, so the levels are judged for the simple mode.
                if (result == null || result.recordings.any { it.isErsAlarm0(ExaminationConfig.ServerModes.ExaminationResultSimple) }) {
                    add(
                        NoAlarm(
                            R.drawable.ic_circle_solid_green,
                            R.string.result_details_exam_result_subtitle_alarm0
                        )
                    )
                }
                if (result == null || result.recordings.any { it.isErsAlarm1(ExaminationConfig.ServerModes.ExaminationResultSimple) }) {
                    add(
                        MediumAlarm(
                            R.drawable.ic_circle_solid_orange,
                            R.string.result_details_exam_result_subtitle_alarm1
                        )
                    )
                }
                if (result == null || result.recordings.any { it.isErsAlarm2(ExaminationConfig.ServerModes.ExaminationResultSimple) }) {
                    add(
                        ImportantAlarm(
                            R.drawable.ic_circle_solid_red,
                            R.string.result_details_exam_result_subtitle_alarm2
                        )
                    )
                }
                // Uses the same low-quality rule as AudioQualityLegendItems, treating null or
                // false validity as low quality for recorded recordings.
                if (result == null || result.recordings.any { it.isRecorded && (it.isRecordingValid == null || it.isRecordingValid == false) }) {
                    add(
                        LowQuality(
                            R.drawable.ic_point_no_rr_or_noise,
                            R.string.result_details_no_respiration_detected
                        )
                    )
                }
            }
        }
    }

    object ExaminationResultFullLegendItems {
        /**
         * Mirrors AudioQualityLegendItems but returns DetailedAlarm in place of Recorded for valid
         * recordings. The drawable and text are unchanged, so only the item's type marks the
         * difference.
         */
        fun getItems(result: LungsExaminationResult?): List<LungsResultLegendItem> {
            return mutableListOf<LungsResultLegendItem>().apply {
                if (result == null || result.recordings.any { it.isRecorded && it.isRecordingValid == true }) {
                    add(DetailedAlarm(R.drawable.ic_circle_solid_green, R.string.result_details_recorded))
                }
                if (result == null || result.recordings.any { !it.isRecorded }) {
                    add(
                        NotRecorded(
                            R.drawable.ic_circle_red,
                            R.string.result_details_not_recorded
                        )
                    )
                }
                // A recorded recording lacks the DetailedAlarm entry exactly when it matches here,
                // since the two conditions split recorded recordings on isRecordingValid == true.
                if (result == null || result.recordings.any { it.isRecorded && (it.isRecordingValid == null || it.isRecordingValid == false) }) {
                    add(
                        LowQuality(
                            R.drawable.ic_point_no_rr_or_noise,
                            R.string.result_details_no_respiration_detected
                        )
                    )
                }
            }
        }
    }
}
