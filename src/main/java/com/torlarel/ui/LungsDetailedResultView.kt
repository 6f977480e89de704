/*
 * Shows a lungs examination as one AudioPointView dot per auscultation point, laid over front and
 * back body drawings. It is filled in two ways: showExaminationResult rebuilds the dot list from a
 * finished result, places each dot and sets its result state, while registerPoint hooks a live
 * AudioPoint's callbacks so each change of selection, state, progress or noise is pushed to the
 * matching dot through uiAction. Both share audioPoints, which is indexed by point id and is empty
 * until showExaminationResult fills it, so that call must come before any registerPoint. Clicking
 * a dot passes its list index to the interaction listener's controller.
 */
package com.torlarel.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.torlarel.api.ExaminationConfig
import com.torlarel.api.LungsAuscultationModes
import com.torlarel.api.ServerVisitId
import com.torlarel.api.interfaces.LungsExaminationResultUiListener
import com.torlarel.data.AudioPoint
import com.torlarel.examination.LungsExaminationResult
import com.torlarel.examination.PatientInfo
import com.torlarel.lib.R

import unnamed.LogHub
import unnamed.LungsExaminationFlowController
import unnamed.uiAction

/**
 * Once the view is inflated, call [registerPoint] on the view for every AudioPoint.
 * Every time a point's state changes, the view's state will be changed.
 */
class LungsDetailedResultView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), LungsExaminationResultUiListener {

    /**
     * Ordered dots; position i is the dot for point id i and the index sent to selectAudioPoint.
     * Only showExaminationResult fills it, so it stays empty until that runs.
     */
    var audioPoints: ArrayList<AudioPointView> = ArrayList()

    init {
        LayoutInflater.from(context).inflate(R.layout.lungs_detailed_exam_result_view, this, true)
        // Both fonts are loaded from the assets each time a view is constructed; the inflate above
        // must run first or these lookups find nothing.
        findViewById<TextView>(R.id.tvPowered1).typeface = Typeface.createFromAsset(context.assets, "fonts/TorlarelLight.otf");
        findViewById<TextView>(R.id.tvPowered2).typeface = Typeface.createFromAsset(context.assets, "fonts/TorlarelBold.otf");
    }

    override var userActionsEnabled: Boolean = false

    /**
     * Wires one AudioPoint to its dot. Calling it again replaces the point's four callbacks, so
     * only the latest registration receives updates.
     */
    override fun registerPoint(point: AudioPoint) {
        // The point id is used directly as a list index, so ids must run from 0 to
        // audioPoints.size - 1. In standard mode index 2 is dot4, because dot2 and dot3 are left
        // out of the list.
        val v = audioPoints[point.pointId]
        v.audioPoint = point

        // Each callback hands its update to uiAction, the same helper runOnUiThread uses, so the
        // dot is only changed there.
        point.onSelectedChanged = { selected: Boolean ->
            v.uiAction {
                v.isSelectedPoint = selected
            }
        }
        point.onStateChanged = { newState: AudioPoint.AudioPointStates ->
            v.uiAction {
                v.state = newState
            }
        }
        point.onProgressChanged = { newProgress: Double ->
            v.uiAction {
                v.progress = newProgress
            }
        }
        point.onNoiseChanged = { noiseDetected: Boolean ->
            v.uiAction {
                v.isNoiseDetected = noiseDetected
            }
        }

        // Places the dot using the point's app coordinates as ConstraintLayout biases, which are
        // fractions from 0 to 1 across the parent. For example, x = 0.25 puts the dot a quarter of
        // the way across. The cast fails if the dot's layout params are not ConstraintLayout ones.
        v.uiAction {
            val params = v.layoutParams as ConstraintLayout.LayoutParams
            params.horizontalBias = point.uiInfo.appCoordinates.x
            params.verticalBias = point.uiInfo.appCoordinates.y
            v.layoutParams = params
            v.visibility = View.VISIBLE
        }
    }

    /**
     * Lets listener callers run view work through the same uiAction helper.
     */
    override fun <T> runOnUiThread(runnable: () -> T) = uiAction(runnable)

    override fun setAgeGroup(group: PatientInfo.AgeGroups) {
        LogHub.devLogger.log(TAG, "Setting age group: $group")
        // Swaps both the front and back drawings together; any group not listed keeps the drawings
        // already shown.
        when (group) {
            PatientInfo.AgeGroups.Baby -> {
                findViewById<ImageView>(R.id.ivBodyFront).setImageResource(R.drawable.niemowle)
                findViewById<ImageView>(R.id.ivBodyBack).setImageResource(R.drawable.niemowle_tyl)
            }
            PatientInfo.AgeGroups.Preschooler -> {
                findViewById<ImageView>(R.id.ivBodyFront).setImageResource(R.drawable.przedszkolak)
                findViewById<ImageView>(R.id.ivBodyBack).setImageResource(R.drawable.przedszkolak_tyl)
            }
            PatientInfo.AgeGroups.Teenager -> {
                findViewById<ImageView>(R.id.ivBodyFront).setImageResource(R.drawable.nastolatek)
                findViewById<ImageView>(R.id.ivBodyBack).setImageResource(R.drawable.nastolatek_tyl)
            }
            PatientInfo.AgeGroups.Adult -> {
                findViewById<ImageView>(R.id.ivBodyFront).setImageResource(R.drawable.dorosly)
                findViewById<ImageView>(R.id.ivBodyBack).setImageResource(R.drawable.dorosly_tyl)
            }
            else -> {/* don't change drawable */}
        }
    }

    /**
     * Setting true shows the waiting spinner. Setting false makes it INVISIBLE rather than GONE,
     * so it still takes its space in the layout.
     */
    override var isWaitingForData: Boolean = false
        set(value) {
            field = value
            if (value) {
                findViewById<ProgressBar>(R.id.pbWaiting).visibility = View.VISIBLE
            } else {
                findViewById<ProgressBar>(R.id.pbWaiting).visibility = View.INVISIBLE
            }
        }

    /**
     * Implemented by the host screen to supply the controller that handles dot clicks.
     */
    interface LungsExamScreenListener {
        val examinationController: LungsExaminationFlowController
    }

    /**
     * Touches views directly, without uiAction, so it must be called on the UI thread. It resolves
     * the age group, rebuilds audioPoints, places each dot and derives each dot's result state
     * from its recording.
     */
    override fun showExaminationResult(result: LungsExaminationResult) {
        // A result made without the server (no serverId) has its patient's age group. For v2 both
        // meta and its ageGroup must be non-null.
        val ageGroups = when (result.serverId?.apiVersion) {
            ServerVisitId.ApiVersions.v1, null -> result.config.patient.ageGroup
            ServerVisitId.ApiVersions.v2 -> PatientInfo.AgeGroups.parse(result.meta!!.ageGroup!!)
            else -> throw IllegalStateException("Unsupported API version")
        }

        // Must run before getPointLayout below, which uses the same age group.
        setAgeGroup(ageGroups)

        // Clearing first keeps a second result from appending to the dots of an earlier one.
        audioPoints.clear()
        // Extended mode uses all 12 dots, dot0 to dot11. Any other mode uses 8 and hides dot2,
        // dot3, dot10 and dot11 with GONE.
        if (result.config.auscultationMode == LungsAuscultationModes.Extended) {
            findViewById<AudioPointView>(R.id.dot2).visibility = View.VISIBLE
            findViewById<AudioPointView>(R.id.dot3).visibility = View.VISIBLE
            findViewById<AudioPointView>(R.id.dot10).visibility = View.VISIBLE
            findViewById<AudioPointView>(R.id.dot11).visibility = View.VISIBLE
            audioPoints.add(findViewById(R.id.dot0))
            audioPoints.add(findViewById(R.id.dot1))
            audioPoints.add(findViewById(R.id.dot2))
            audioPoints.add(findViewById(R.id.dot3))
            audioPoints.add(findViewById(R.id.dot4))
            audioPoints.add(findViewById(R.id.dot5))
            audioPoints.add(findViewById(R.id.dot6))
            audioPoints.add(findViewById(R.id.dot7))
            audioPoints.add(findViewById(R.id.dot8))
            audioPoints.add(findViewById(R.id.dot9))
            audioPoints.add(findViewById(R.id.dot10))
            audioPoints.add(findViewById(R.id.dot11))
        } else {
            findViewById<AudioPointView>(R.id.dot2).visibility = View.GONE
            findViewById<AudioPointView>(R.id.dot3).visibility = View.GONE
            findViewById<AudioPointView>(R.id.dot10).visibility = View.GONE
            findViewById<AudioPointView>(R.id.dot11).visibility = View.GONE
            audioPoints.add(findViewById(R.id.dot0))
            audioPoints.add(findViewById(R.id.dot1))
            audioPoints.add(findViewById(R.id.dot4))
            audioPoints.add(findViewById(R.id.dot5))
            audioPoints.add(findViewById(R.id.dot6))
            audioPoints.add(findViewById(R.id.dot7))
            audioPoints.add(findViewById(R.id.dot8))
            audioPoints.add(findViewById(R.id.dot9))
        }
        // Every dot starts hidden and gets a click handler for its index. The listener is read at
        // click time, so it can be set after this call; while it is null, clicks do nothing.
        audioPoints.forEachIndexed { i, v ->
            v.visibility = View.INVISIBLE
            v.setOnClickListener {
                interactionListener?.examinationController?.selectAudioPoint(i)
            }
        }

        // Entry i of this layout belongs to dot i, by position in the list.
        val units = LungsExaminationFlowController.getPointLayout(ageGroups, result.config.auscultationMode)

        audioPoints.forEachIndexed({ i, v ->
            if (i < units.size) {
                val params = v.layoutParams as ConstraintLayout.LayoutParams
                params.horizontalBias = units[i].appCoordinates.x
                params.verticalBias = units[i].appCoordinates.y
                v.layoutParams = params
                v.visibility = View.VISIBLE

                // The first recording whose pointId equals the unit's serverId is used; if none
                // matches, the dot shows ResultNotRecorded.
                val recording = result.recordings.firstOrNull { r ->
                    r.pointId == units[i].serverId
                }

                val serverMode = result.config.serverMode
                val state = if (recording != null && recording.isRecorded) {
                    when (serverMode) {
                        // Without any server analysis, every recorded point shows the lowest
                        // alert.
                        ExaminationConfig.ServerModes.UploadDisabled, ExaminationConfig.ServerModes.UploadEnabled -> AudioPoint.AudioPointStates.ResultAlert0

                        // isRecordingValid == true treats null as invalid. For an invalid
                        // recording, NoRR is checked before noise, and matching neither throws.
                        ExaminationConfig.ServerModes.AudioQualityCheck -> {
                            if (recording.isRecordingValid == true) {
                                AudioPoint.AudioPointStates.ResultAlert0
                            } else {
                                if (recording.isNoRRDetected(serverMode)) {
                                    AudioPoint.AudioPointStates.ResultNoRR
                                } else if (recording.isNoiseDetected(serverMode)) {
                                    AudioPoint.AudioPointStates.ResultNoise
                                } else {
                                    throw IllegalStateException("RR and noise not matching isRecordingValid")
                                }
                            }
                        }
                        // Alarm 2 is checked before 1 and 1 before 0, so the highest flagged alarm
                        // wins.
                        ExaminationConfig.ServerModes.ExaminationResultSimple -> {
                            if (recording.isRecordingValid == true) {
                                if (recording.isErsAlarm2(serverMode)) {
                                    AudioPoint.AudioPointStates.ResultAlert2
                                } else if (recording.isErsAlarm1(serverMode)) {
                                    AudioPoint.AudioPointStates.ResultAlert1
                                } else if (recording.isErsAlarm0(serverMode)) {
                                    AudioPoint.AudioPointStates.ResultAlert0
                                } else {
                                    throw IllegalStateException("Simplified alarm not specified for valid recording")
                                }
                            } else {
                                if (recording.isNoRRDetected(serverMode)) {
                                    AudioPoint.AudioPointStates.ResultNoRR
                                } else if (recording.isNoiseDetected(serverMode)) {
                                    AudioPoint.AudioPointStates.ResultNoise
                                } else {
                                    throw IllegalStateException("RR and noise not matching isRecordingValid")
                                }
                            }
                        }
                        ExaminationConfig.ServerModes.ExaminationResultFull -> {
                            if (recording.isRecordingValid == true) {
                                // The highest grade of any phenomenon decides the alert level
                                var alert2 = false
                                var alert1 = false
                                // The Elvis operator binds tighter than ==, so each test reads as
                                // (grade ?: 0) == 2. A null ersPhenomenas therefore counts every
                                // grade as 0. For example, coarseCrackles 1 and wheeze 2 set both
                                // flags, and alert2 wins.
                                if (recording.ersPhenomenas?.coarseCrackles ?: 0 == 2 || recording.ersPhenomenas?.fineCrackles ?: 0 == 2 || recording.ersPhenomenas?.rhonchi ?: 0 == 2 || recording.ersPhenomenas?.wheeze ?: 0 == 2) {
                                    alert2 = true
                                }
                                if (recording.ersPhenomenas?.coarseCrackles ?: 0 == 1 || recording.ersPhenomenas?.fineCrackles ?: 0 == 1 || recording.ersPhenomenas?.rhonchi ?: 0 == 1 || recording.ersPhenomenas?.wheeze ?: 0 == 1) {
                                    alert1 = true
                                }
                                if (alert2) {
                                    AudioPoint.AudioPointStates.ResultAlert2
                                } else if (alert1) {
                                    AudioPoint.AudioPointStates.ResultAlert1
                                } else if ((recording.ersPhenomenas?.coarseCrackles ?: 0 == 0) || recording.ersPhenomenas?.fineCrackles ?: 0 == 0 || recording.ersPhenomenas?.rhonchi ?: 0 == 0 || recording.ersPhenomenas?.wheeze ?: 0 == 0) {
                                    AudioPoint.AudioPointStates.ResultAlert0
                                } else {
                                    throw IllegalStateException("Detailed alarm not specified for valid recording")
                                }
                            } else {
                                // Invalid recordings follow the same NoRR-then-noise order as the
                                // other modes.
                                if (recording.isNoRRDetected(serverMode)) {
                                    AudioPoint.AudioPointStates.ResultNoRR
                                } else if (recording.isNoiseDetected(serverMode)) {
                                    AudioPoint.AudioPointStates.ResultNoise
                                } else {
                                    throw IllegalStateException("RR and noise not matching isRecordingValid")
                                }
                            }
                        }
                    }
                } else {
                    // Covers both a missing recording and one whose isRecorded is false.
                    AudioPoint.AudioPointStates.ResultNotRecorded
                }
                v.state = state
            } else {
                v.visibility = View.GONE
            }
        })
    }

    /**
     * Read on every dot click; while it is null, clicks are ignored.
     */
    internal var interactionListener: LungsExamScreenListener? = null

    companion object {
        /**
         * Log tag used by setAgeGroup, built from the class name.
         */
        val TAG = LungsDetailedResultView::class.java.toString()
    }
}
