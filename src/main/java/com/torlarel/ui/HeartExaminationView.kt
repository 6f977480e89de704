/*
 * Shows the heart examination screen as six dot views over an inflated layout. Each dot stays
 * hidden until an AudioPoint is registered for it. registerPoint binds a point to the dot at its
 * pointId, places the dot by bias and installs callbacks, so later changes on the point reach the
 * dot through uiAction. Taps on a dot go back to heartExaminationController by index, and
 * isWaitingForData shows or hides the pbWaiting spinner.
 */
package com.torlarel.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.torlarel.api.interfaces.HeartExaminationController
import com.torlarel.api.interfaces.HeartExaminationUiListener
import com.torlarel.data.AudioPoint
import com.torlarel.examination.PatientInfo
import com.torlarel.lib.R
import unnamed.LogHub
import unnamed.uiAction

class HeartExaminationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr), HeartExaminationUiListener {
    companion object {
        val TAG: String = HeartExaminationView::class.java.toString()
    }

    /**
     * May be null; tapping a dot does nothing until it is set.
     */
    var heartExaminationController: HeartExaminationController? = null
    /**
     * The index in this list equals the pointId that registerPoint looks up, so the add order in
     * init must stay dot0 through dot5.
     */
    var audioPoints: ArrayList<AudioPointView> = ArrayList()
    override var isWaitingForData: Boolean = false
        set(value) {
            // The field is stored at once, while the spinner change goes through runOnUiThread;
            // true shows it, and false makes it invisible but keeps its space.
            field = value
            if (value) {
                runOnUiThread {
                    val loader: ProgressBar = findViewById(R.id.pbWaiting)
                    loader.visibility = View.VISIBLE
                }
            } else {
                runOnUiThread {
                    val loader: ProgressBar = findViewById(R.id.pbWaiting)
                    loader.visibility = View.INVISIBLE
                }
            }
        }
    init {
        LogHub.devLogger.log(TAG, "Showing heart examination")
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.heart_exam_view, this, true)
        audioPoints.clear()
        audioPoints.add(findViewById(R.id.dot0))
        audioPoints.add(findViewById(R.id.dot1))
        audioPoints.add(findViewById(R.id.dot2))
        audioPoints.add(findViewById(R.id.dot3))
        audioPoints.add(findViewById(R.id.dot4))
        audioPoints.add(findViewById(R.id.dot5))
        // i is captured for each dot, so tapping dot3 calls selectHeartAudioPoint(3).
        audioPoints.forEachIndexed { i, audioPointView ->
            audioPointView.visibility  = View.INVISIBLE
            audioPointView.setOnClickListener {
                heartExaminationController?.selectHeartAudioPoint(i)
            }
        }
    }

    override fun setAgeGroup(group: PatientInfo.AgeGroups) {

    }

    override fun registerPoint(point: AudioPoint){
        // pointId must be 0 to 5, or the list lookup throws. Registering the same id again rebinds
        // the dot and replaces the earlier callbacks.
        val uiPoint: AudioPointView = audioPoints[point.pointId]
        uiPoint.audioPoint = point
        point.onSelectedChanged = { b ->
            uiPoint.uiAction {
                uiPoint.isSelectedPoint = b
            }
        }
        point.onStateChanged = { newValue ->
            uiPoint.uiAction {
                uiPoint.state = newValue
            }
        }

        point.onProgressChanged = { b ->
            uiPoint.uiAction {
                uiPoint.progress = b
            }
        }
        point.onNoiseChanged = { b ->
            uiPoint.uiAction {
                uiPoint.isNoiseDetected = b
            }
        }
        // The cast needs each dot's parent in heart_exam_view to be a ConstraintLayout. A bias of
        // 0 puts the dot at the start or top, 1 at the end or bottom, and 0.5 in the middle.
        uiPoint.uiAction {
            val uiInfo = point.uiInfo
            (uiPoint.layoutParams as ConstraintLayout.LayoutParams).horizontalBias =
                uiInfo.appCoordinates.x
            (uiPoint.layoutParams as ConstraintLayout.LayoutParams).verticalBias = uiInfo.appCoordinates.y
            uiPoint.visibility = View.VISIBLE
        }

    }



    override var userActionsEnabled: Boolean = false
    override fun <T> runOnUiThread(runnable: () -> T) {
        uiAction(runnable)
    }
}
