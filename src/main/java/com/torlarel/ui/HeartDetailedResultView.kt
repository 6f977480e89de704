/*
 * Shows a heart diagram with six tappable audio-point markers and acts as the
 * HeartExaminationResultUiListener that an examination drives. During recording, registerPoint
 * binds an AudioPoint to the marker at its pointId and forwards the point's selection, state,
 * progress and noise changes to that marker through uiAction. Afterwards, showExaminationResult
 * moves the markers to the adult point set and works out each marker's result state from its
 * matching recording and the server mode. Taps on a marker go to the controller obtained from
 * interactionListener.
 */
package com.torlarel.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.torlarel.api.ExaminationConfig.ServerModes
import com.torlarel.api.interfaces.HeartExaminationResultUiListener
import com.torlarel.data.AudioPoint
import com.torlarel.examination.HeartExaminationResult
import com.torlarel.examination.HeartExaminationResult.HeartExaminationAlarms
import com.torlarel.examination.PatientInfo
import com.torlarel.lib.R

import kotlinx.android.synthetic.main.heart_detailed_exam_result_view.view.*

import unnamed.HeartExaminationFlow
import unnamed.uiAction

class HeartDetailedResultView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr : Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr), HeartExaminationResultUiListener {

    /**
     * Only stored and returned; nothing in this view reads it to block taps.
     */
    private var _userActionsEnabled: Boolean = false
    var audioPoints: ArrayList<AudioPointView> = ArrayList()
    private var _waitingForData: Boolean = false

    override var userActionsEnabled: Boolean
        get() = _userActionsEnabled
        set(value) {
            _userActionsEnabled = value
        }

    override var isWaitingForData: Boolean
        get() = _waitingForData
        set(value) {
            _waitingForData = value
            // INVISIBLE rather than GONE keeps the spinner's space in the layout.
            pbWaiting.visibility = if (_waitingForData) View.VISIBLE else View.INVISIBLE
        }

    /**
     * Supplies the examination controller that handles point selection
     */
    internal interface HeartExamScreenListener {
        fun getExaminationController() : HeartExaminationFlow?
    }
    /**
     * Read again on every tap, so it can be set or replaced after construction; while it is null,
     * taps do nothing.
     */
    internal var interactionListener: HeartExamScreenListener? = null

    init {
        val inflater = LayoutInflater.from(context)
        // Inflation must come first, because dot0 to dot5 resolve to views inside the inflated
        // layout.
        inflater.inflate(R.layout.heart_detailed_exam_result_view, this, true)

        // The list order fixes marker indices 0 to 5; registerPoint uses them as pointId, and the
        // click handlers pass them on.
        audioPoints.clear()
        audioPoints.add(dot0)
        audioPoints.add(dot1)
        audioPoints.add(dot2)
        audioPoints.add(dot3)
        audioPoints.add(dot4)
        audioPoints.add(dot5)

        audioPoints.forEachIndexed { i, ap ->
            ap.visibility = INVISIBLE

            ap.setOnClickListener{
                // Passes the marker's index in audioPoints. No call is made if there is no
                // listener or it returns no controller.
                interactionListener?.getExaminationController()?.selectPoint2(i)
            }
        }

        findViewById<TextView>(R.id.tvPowered1).typeface = Typeface.createFromAsset(context.assets, "fonts/TorlarelLight.otf")
        findViewById<TextView>(R.id.tvPowered2).typeface = Typeface.createFromAsset(context.assets, "fonts/TorlarelBold.otf")
    }

    override fun registerPoint(point: AudioPoint) {
        // pointId must be in 0..5, otherwise the list lookup throws IndexOutOfBoundsException.
        val audioView = audioPoints[point.pointId]
        audioView.audioPoint = point

        // These assignments replace any earlier callbacks on the point, so registering the same
        // point again rebinds it to the marker at its pointId.
        point.onSelectedChanged = { sel ->
            audioView.uiAction { audioView.isSelectedPoint = sel }
        }
        point.onStateChanged = { state ->
            audioView.uiAction { audioView.state = state }
        }
        point.onProgressChanged = { p ->
            audioView.uiAction { audioView.progress = p }
        }
        point.onNoiseChanged = { n ->
            audioView.uiAction { audioView.isNoiseDetected = n }
        }

        audioView.uiAction {
            val lp = audioView.layoutParams as LayoutParams
            // The point's app coordinates are used as constraint biases, the share of free space
            // placed left of and above the marker.
            lp.horizontalBias = point.uiInfo.appCoordinates.x
            lp.verticalBias = point.uiInfo.appCoordinates.y
            audioView.layoutParams = lp
            audioView.visibility = VISIBLE
        }
    }

    override fun <T> runOnUiThread(runnable: () -> T) {
        // Delegates to uiAction.
        uiAction(runnable)
    }

    override fun showExaminationResult(result: HeartExaminationResult) {

        // Position the dots
        val ageGroup = PatientInfo.AgeGroups.Adult
        // Positions always come from the Adult group, whatever patient the result belongs to.
        val dots = HeartExaminationFlow.getPointsForGroup(ageGroup)
        audioPoints.forEachIndexed { i, v ->
            if (i < dots.size) {
                val lp = v.layoutParams as LayoutParams
                lp.horizontalBias = dots[i].appCoordinates.x
                lp.verticalBias = dots[i].appCoordinates.y
                v.layoutParams = lp
                v.visibility = View.VISIBLE
            } else {
                // Markers beyond the group's point count take no space; for example, a four-point
                // group hides dot4 and dot5.
                v.visibility = View.GONE
            }
        }

        // Update the state of the points
        audioPoints.forEachIndexed { i, v ->
            if (i < dots.size) {
                // Recordings are matched on the point's serverId, not the marker index. The first
                // match wins, and no match counts as not recorded.
                val rec = result.recordings.find { it.pointId == dots[i].serverId }

                val state = if (rec != null && rec.isRecorded) {
                    when (result.config.serverMode) {
                        ServerModes.UploadDisabled, ServerModes.UploadEnabled ->
                            AudioPoint.AudioPointStates.ResultAlert0
                        // isRecordingValid is compared with true, so a null value counts as
                        // invalid and gives ResultNoise.
                        ServerModes.AudioQualityCheck ->
                            if (rec.isRecordingValid == true) AudioPoint.AudioPointStates.ResultAlert0 else AudioPoint.AudioPointStates.ResultNoise
                        ServerModes.ExaminationResultSimple ->
                            if (rec.isRecordingValid == true) {
                                // For example, a valid recording whose cardiacAlarm is Alarm gives
                                // ResultAlert2; any other alarm value gives ResultAlert0.
                                if (rec.cardiacAlarm == HeartExaminationAlarms.Alarm) AudioPoint.AudioPointStates.ResultAlert2 else AudioPoint.AudioPointStates.ResultAlert0
                            } else AudioPoint.AudioPointStates.ResultNoise
                        // Same mapping as ExaminationResultSimple.
                        ServerModes.ExaminationResultFull ->
                            if (rec.isRecordingValid == true) {
                                if (rec.cardiacAlarm == HeartExaminationAlarms.Alarm) AudioPoint.AudioPointStates.ResultAlert2 else AudioPoint.AudioPointStates.ResultAlert0
                            } else AudioPoint.AudioPointStates.ResultNoise
                    }
                } else {
                    // Also used when a recording exists but isRecorded is false.
                    AudioPoint.AudioPointStates.ResultNotRecorded
                }

                // Views are changed directly here, without uiAction, so this method must run on
                // the UI thread.
                v.state = state
            }
        }
    }

    companion object {
        /**
         * Class.toString yields "class " followed by the fully qualified name.
         */
        val TAG = HeartDetailedResultView::class.java.toString()
    }
}
