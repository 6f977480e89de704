/*
 * Holds the outcome of a heart examination and derives what the UI shows from it: a three-way
 * display state and the legend entries drawn beside the recordings. The server mode in the config
 * selects one of five legend builder objects. When a builder gets a null result it returns every
 * entry it can produce, which feeds allLegendItems. When it gets this result it keeps only the
 * entries whose condition matches at least one recording, which feeds visibleLegendItems. The
 * per-recording flags isRecorded, isRecordingValid and cardiacAlarm drive every condition.
 */
package com.torlarel.examination

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.torlarel.api.ExaminationConfig
import com.torlarel.api.HeartExaminationConfig
import com.torlarel.api.ServerVisitId
import com.torlarel.lib.R
import com.torlarel.network.requests.v2.HeartCheckExamResponse

/**
 * As a data class, equality and copy cover only the seven constructor properties. uiState and both
 * legend lists are getters, so they are recomputed on each access and never stored.
 */
data class HeartExaminationResult(
    val config: HeartExaminationConfig,
    override val serverId: ServerVisitId?,
    val alarm: HeartExaminationAlarms?,
    val bpmAverage: Double?,
    val bpmStandardDeviation: Double?,
    val recordings: List<HeartAudio>,
    val confident: Boolean
) : ExaminationResult() {

    enum class HeartExaminationAlarms {
        None,
        Alarm
    }

    data class CardiacPhenomenas(
        val murmurProbability: Double?,
        val murmurs: String?
    ) {
        companion object {
            /**
             * Only murmurProbability is carried over from the response, and murmurs is always set
             * to null here.
             */
            fun parse(response: HeartCheckExamResponse.Point.CardiacPhenomenas): CardiacPhenomenas =
                CardiacPhenomenas(murmurProbability = response.murmurProbability, murmurs = null)
        }
    }

    /**
     * confident is checked before alarm, so an unconfident result shows NotConfident even when
     * alarm is Alarm. A confident result whose alarm is None or null shows NoAlarm.
     */
    val uiState: UiStates
        get() = if (!confident) {
            UiStates.NotConfident
        } else if (alarm == HeartExaminationAlarms.Alarm) {
            UiStates.Alarm
        } else {
            UiStates.NoAlarm
        }


    enum class UiStates {
        NotConfident,
        NoAlarm,
        Alarm
    }


    /**
     * Each legend entry pairs a drawable resource with a string resource. The subclasses add no
     * members, so their type is the only thing that separates entries with identical resources,
     * such as Recorded and DetailedAlarm.
     */
    abstract class HeartResultLegendItem(
        @get:DrawableRes
        open val drawable: Int,
        @get:StringRes
        open val text: Int,
    )

    class DetailedAlarm(
        @get:DrawableRes override val drawable: Int,
        @get:StringRes override val text: Int,
    ) : HeartResultLegendItem(drawable, text)

    class ImportantAlarm(
        @get:DrawableRes override val drawable: Int,
        @get:StringRes override val text: Int,
    ) : HeartResultLegendItem(drawable, text)

    class MediumAlarm(
        @get:DrawableRes override val drawable: Int,
        @get:StringRes override val text: Int,
    ) : HeartResultLegendItem(drawable, text)

    class NoAlarm(
        @get:DrawableRes override val drawable: Int,
        @get:StringRes override val text: Int,
    ) : HeartResultLegendItem(drawable, text)

    class LowQuality(
        @get:DrawableRes override val drawable: Int,
        @get:StringRes override val text: Int,
    ) : HeartResultLegendItem(drawable, text)

    class Recorded(
        @get:DrawableRes override val drawable: Int,
        @get:StringRes override val text: Int,
    ) : HeartResultLegendItem(drawable, text)

    class NotRecorded(
        @get:DrawableRes override val drawable: Int,
        @get:StringRes override val text: Int,
    ) : HeartResultLegendItem(drawable, text)

    object UploadDisabledLegendItems {
        /**
         * Entries are added in a fixed order, Recorded then NotRecorded, and each type is added at
         * most once.
         */
        fun getItems(result: HeartExaminationResult?): List<HeartResultLegendItem> {
            val items = mutableListOf<HeartResultLegendItem>()
            // A null result makes every condition true, so the full legend is returned. An empty
            // recordings list makes every any() false, so the list comes back empty. For example,
            // one recorded and one unrecorded recording yield both entries.
            val recordedRecordingsExist = result == null || result.recordings.any { it.isRecorded }
            if (recordedRecordingsExist) {
                items += Recorded(
                    drawable = R.drawable.ic_circle_solid_green,
                    text = R.string.result_details_heart_recorded
                )
            }

            val notRecordedRecordingsExist = result == null || result.recordings.any { !it.isRecorded }
            if (notRecordedRecordingsExist) {
                items += NotRecorded(
                    drawable = R.drawable.ic_circle_red,
                    text = R.string.result_details_heart_not_recorded
                )
            }
            return items
        }
    }

    object UploadEnabledLegendItems {
        /**
         * This builder uses the same entries, conditions and order as UploadDisabledLegendItems.
         */
        fun getItems(result: HeartExaminationResult?): List<HeartResultLegendItem> {
            val items = mutableListOf<HeartResultLegendItem>()
            val recordedRecordingsExist = result == null || result.recordings.any { it.isRecorded }
            if (recordedRecordingsExist) {
                items += Recorded(
                    drawable = R.drawable.ic_circle_solid_green,
                    text = R.string.result_details_heart_recorded
                )
            }

            val notRecordedRecordingsExist = result == null || result.recordings.any { !it.isRecorded }
            if (notRecordedRecordingsExist) {
                items += NotRecorded(
                    drawable = R.drawable.ic_circle_red,
                    text = R.string.result_details_heart_not_recorded
                )
            }

            return items
        }
    }

    object AudioQualityLegendItems {
        fun getItems(result: HeartExaminationResult?): List<HeartResultLegendItem> {
            val items = mutableListOf<HeartResultLegendItem>()
            // A recording counts as valid only when isRecordingValid is exactly true, so a null
            // validity never adds Recorded here.
            val atLeastOneValidRecorded =
                result == null || result.recordings.any { it.isRecorded && it.isRecordingValid == true }
            if (atLeastOneValidRecorded) {
                items += Recorded(
                    drawable = R.drawable.ic_circle_solid_green,
                    text = R.string.result_details_heart_recorded
                )
            }
            val atLeastOneNotRecorded =
                result == null || result.recordings.any { !it.isRecorded }
            if (atLeastOneNotRecorded) {
                items += NotRecorded(
                    drawable = R.drawable.ic_circle_red,
                    text = R.string.result_details_heart_not_recorded
                )
            }
            // A recorded take with a null or false validity counts as low quality. For example, a
            // single recording with isRecorded true and isRecordingValid null yields only
            // LowQuality, while adding an unrecorded one also adds NotRecorded ahead of it.
            val atLeastOneLowValidity =
                result == null || result.recordings.any { it.isRecorded && (it.isRecordingValid == null || it.isRecordingValid == false) }
            if (atLeastOneLowValidity) {
                items += LowQuality(
                    drawable = R.drawable.ic_point_no_rr_or_noise,
                    text = R.string.result_details_heart_low_quality
                )
            }
            return items
        }
    }


    object ExaminationResultSimpleLegendItems {
        /**
         * Entries come out in the order NotRecorded, NoAlarm, ImportantAlarm, LowQuality. With a
         * null result all four are returned.
         */
        fun getItems(result: HeartExaminationResult?): List<HeartResultLegendItem> {
            val items = mutableListOf<HeartResultLegendItem>()
            val atLeastOneNotRecorded =
                result == null || result.recordings.any { !it.isRecorded }
            if (atLeastOneNotRecorded) {
                items += NotRecorded(
                    drawable = R.drawable.ic_circle_red,
                    text = R.string.result_details_heart_not_recorded
                )
            }
            // Only recordings that are both recorded and valid are judged for an alarm. A missing
            // cardiacAlarm counts as no alarm.
            val atLeastOneWithoutAlarm =
                result == null || result.recordings.any {
                    it.isRecorded && it.isRecordingValid == true && (it.cardiacAlarm == null || it.cardiacAlarm == HeartExaminationAlarms.None)
                }
            if (atLeastOneWithoutAlarm) {
                items += NoAlarm(
                    drawable = R.drawable.ic_circle_solid_green,
                    text = R.string.result_details_heart_no_alarm
                )
            }
            val atLeastOneWithAlarm =
                result == null || result.recordings.any {
                    // A recording marked Alarm whose validity is null or false adds LowQuality at
                    // the next step instead of ImportantAlarm. One recording can still add both
                    // NoAlarm and ImportantAlarm only if other recordings match each condition.
                    it.isRecorded && it.isRecordingValid == true && it.cardiacAlarm == HeartExaminationAlarms.Alarm
                }
            if (atLeastOneWithAlarm) {
                items += ImportantAlarm(
                    drawable = R.drawable.ic_circle_solid_red,
                    text = R.string.result_details_heart_alarm
                )
            }
            val atLeastOneLowValidity =
                result == null || result.recordings.any { it.isRecorded && (it.isRecordingValid == null || it.isRecordingValid == false) }
            if (atLeastOneLowValidity) {
                items += LowQuality(
                    drawable = R.drawable.ic_point_no_rr_or_noise,
                    text = R.string.result_details_heart_low_quality
                )
            }
            return items
        }
    }


    object ExaminationResultFullLegendItems {
        fun getItems(result: HeartExaminationResult?): List<HeartResultLegendItem> {
            val items = mutableListOf<HeartResultLegendItem>()
            val atLeastOneValidRecorded =
                result == null || result.recordings.any { it.isRecorded && it.isRecordingValid == true }
            if (atLeastOneValidRecorded) {
                // DetailedAlarm reuses the drawable and text of Recorded, so only its type
                // distinguishes it from a Recorded entry.
                items += DetailedAlarm(
                    drawable = R.drawable.ic_circle_solid_green,
                    text = R.string.result_details_heart_recorded
                )
            }
            val atLeastOneNotRecorded =
                result == null || result.recordings.any { !it.isRecorded }
            if (atLeastOneNotRecorded) {
                items += NotRecorded(
                    drawable = R.drawable.ic_circle_red,
                    text = R.string.result_details_heart_not_recorded
                )
            }
            val atLeastOneLowValidity =
                result == null || result.recordings.any { it.isRecorded && (it.isRecordingValid == null || it.isRecordingValid == false) }
            if (atLeastOneLowValidity) {
                items += LowQuality(
                    drawable = R.drawable.ic_point_no_rr_or_noise,
                    text = R.string.result_details_heart_low_quality
                )
            }
            return items
        }
    }

    /**
     * Passing null returns the complete legend for the mode. That is two entries for
     * UploadDisabled and UploadEnabled, three for AudioQualityCheck and ExaminationResultFull, and
     * four for ExaminationResultSimple. The when has no else branch, so any new server mode needs
     * a branch here and in visibleLegendItems.
     */
    val allLegendItems: List<HeartResultLegendItem>
        get() = when (config.serverMode) {
            ExaminationConfig.ServerModes.UploadDisabled -> UploadDisabledLegendItems.getItems(result = null)
            ExaminationConfig.ServerModes.UploadEnabled -> UploadEnabledLegendItems.getItems(result = null)
            ExaminationConfig.ServerModes.AudioQualityCheck -> AudioQualityLegendItems.getItems(result = null)
            ExaminationConfig.ServerModes.ExaminationResultSimple -> ExaminationResultSimpleLegendItems.getItems(result = null)
            ExaminationConfig.ServerModes.ExaminationResultFull -> ExaminationResultFullLegendItems.getItems(result = null)
        }

    /**
     * Passing this applies each builder's conditions to the actual recordings. The result is
     * always a subset of allLegendItems for the same mode and keeps the same order.
     */
    val visibleLegendItems: List<HeartResultLegendItem>
        get() = when (config.serverMode) {
            ExaminationConfig.ServerModes.UploadDisabled -> UploadDisabledLegendItems.getItems(result = this)
            ExaminationConfig.ServerModes.UploadEnabled -> UploadEnabledLegendItems.getItems(result = this)
            ExaminationConfig.ServerModes.AudioQualityCheck -> AudioQualityLegendItems.getItems(result = this)
            ExaminationConfig.ServerModes.ExaminationResultSimple -> ExaminationResultSimpleLegendItems.getItems(result = this)
            ExaminationConfig.ServerModes.ExaminationResultFull -> ExaminationResultFullLegendItems.getItems(result = this)
        }
}
