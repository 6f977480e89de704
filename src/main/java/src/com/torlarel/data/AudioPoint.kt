/*
 * Tracks one examination point's recording state. Fields marked with Gson's @Expose (state,
 * pointId, wavPath) sit beside flags used only at runtime. The setters for state, selection,
 * progress and noise store the new value and then pass it to an optional listener, so a view bound
 * to the point can refresh. UiPointInfo holds the point's layout coordinates and body part, and
 * isFront is derived from that body part.
 */
package com.torlarel.data

import android.graphics.PointF
import com.google.gson.annotations.Expose
import com.torlarel.data.AudioPoint.AudioPointStates.ExamEmpty
import com.torlarel.data.AudioPoint.AudioPointStates.ExamRecordedWrong
import com.torlarel.data.AudioPoint.AudioPointStates.ExamRecording
import unnamed.GattWriteOperation.DisplayBodyPartParam.BodyPartType

class AudioPoint {

    @Expose(serialize = true)
    var state: AudioPointStates = ExamEmpty
        set(value) {
            field = value
            // Runs after the field is stored, on every assignment, even when the value is
            // unchanged. A null listener means nobody is notified.
            onStateChanged?.invoke(value)
        }

    var isQualityOk: Boolean? = null
    var isUploaded: Boolean = false
    /**
     * Reading uiInfo before it has been assigned throws UninitializedPropertyAccessException.
     */
    lateinit var uiInfo: UiPointInfo

    @Expose(serialize = true)
    var pointId : Int = 0

    @Expose(serialize = true)
    var wavPath : String? = null

    var isSelectedPoint : Boolean = false
        set(value) {
            field = value
            onSelectedChanged?.invoke(value)
        }

    /**
     * Listeners are plain nullable fields, so only one callback per event can be attached, and
     * assigning a new one replaces the old.
     */
    var onStateChanged: ((AudioPointStates) -> Unit)? = null
    var onSelectedChanged: ((Boolean) -> Unit)? = null
    var onProgressChanged: ((Double) -> Unit)? = null
    var onNoiseChanged: ((Boolean) -> Unit)? = null

    fun canBeSelected() : Boolean {
        // A point can be selected only while it is empty, recording or recorded wrong.
        // ExamDisabled, ExamRecordedOk and every Result state return false.
        return state == ExamRecording || state == ExamEmpty || state == ExamRecordedWrong
    }

    var progress : Double = 0.0
        set(value) {
            field = value
            onProgressChanged?.invoke(value)
        }

    var isNoiseDetected : Boolean = false
        set(value) {
            field = value
            onNoiseChanged?.invoke(value)
        }

    override fun toString() = "id=$pointId, wav=$wavPath"

    /**
     * There are two groups of values: the Exam-prefixed ones, checked by canBeSelected, and the
     * Result-prefixed ones.
     */
    enum class AudioPointStates {
        ExamDisabled,
        ExamEmpty,
        ExamRecording,
        ExamRecordedOk,
        ExamRecordedWrong,

        ResultAlert0,
        ResultAlert1,
        ResultAlert2,
        ResultNotRecorded,
        ResultNoRR,
        ResultNoise
    }

    data class UiPointInfo (
        val id: Int,
        val serverId: Int,
        val appCoordinates: PointF,
        val stethoscopeCoordinates: PointF,
        val side: BodyPartType
    ) {
        /**
         * True for front lungs and heart, for both adult and baby. Every other BodyPartType
         * returns false.
         */
        val isFront: Boolean get() {
            if (side == BodyPartType.lungsFront || side == BodyPartType.babyLungsFront
                || side == BodyPartType.heart || side == BodyPartType.babyHeart) {
                return true
            }
            return false
        }
    }
}
