/*
 * Holds one examination session, forwards commands and listener registrations to an
 * ExaminationFlowController, and reports cancellation and completion to an
 * ExaminationInternalManager. Setting any listener property also sets it on the controller, so
 * listeners should be assigned before the controller raises events. start is left to subclasses.
 * process and redo check connectivity first, and redo also checks the exam's started state; a
 * failed check reports an error to the state listener and logs it instead of calling the
 * controller. cancel and finish both end by passing this instance to the manager.
 */
package com.torlarel.api

import com.torlarel.api.interfaces.ExaminationInternalManager
import com.torlarel.api.interfaces.ExaminationStateListener
import com.torlarel.api.interfaces.ExaminationUiListener
import com.torlarel.api.interfaces.RecordingIndicatorUiListener
import com.torlarel.examination.ExaminationResult
import unnamed.ExaminationFlowController
import unnamed.LogHub

/**
 * Base class for all examinations (heart, lungs, etc.)
 *
 * This class manages the lifecycle and state of an ongoing examination.
 */
abstract class Examination<U : ExaminationUiListener, R : ExaminationResult, C : ExaminationConfig>(
    val controller: ExaminationFlowController<U, R, C>,
    val config: ExaminationConfig,
    val examManager: ExaminationInternalManager
) {

    companion object {
        val TAG = Examination::class.java.toString()
    }

    /**
     * State listener to receive examination events (errors, cancellation)
     */
    var examinationStateListener: ExaminationStateListener<R>? = null
        set(value) {
            field = value
            controller.examinationStateListener = value
        }

    /**
     * Visualized recording contact
     */
    var recordingIndicator: RecordingIndicatorUiListener? = null
        set(value) {
            field = value
            controller.recordingIndicatorListener = value
        }


    /**
     * Ui specific listener used to run callbacks on the UI thread
     */
    var examinationUiListener: U? = null
        set(value) {
            field = value
            controller.uiListener = value
        }

    /**
     * Number of recordings, taken from the controller on creation
     */
    var recordingsCount: Int = controller.countRecordedPoints()

    abstract fun start()


    /**
     * Aborts through the controller first. It then clears the recording indicator on the UI
     * thread, a step skipped when no UI listener is set, and only then notifies the state listener
     * and the manager. removeWavFiles is passed straight to the controller.
     */
    open fun cancel(removeWavFiles: Boolean = true) {
        controller.abortExamination(removeWavFiles)
        controller.uiListener?.runOnUiThread {
            recordingIndicator?.onTouchChanged(false, RecordingIndicatorUiListener.NoiseLevel.NoNoise)
        }
        examinationStateListener?.onExaminationCancelled()
        examManager.onExaminationCancelled(this as Examination<ExaminationUiListener, ExaminationResult, ExaminationConfig>)
    }

    open fun finish() {
        // The session is reset before the manager is told, so the manager is notified only after
        // the reset returns.
        controller.resetSession()
        examManager.onExaminationFinished(this as Examination<ExaminationUiListener, ExaminationResult, ExaminationConfig>)
    }

    fun onBluetoothConnected() {
        controller.onAudioStopped()
    }

    fun onBluetoothDisconnected() {
        controller.onStethoscopeDisconnected()
    }

    fun onNetworkStateChanged(connected: Boolean) {
        controller.onNetworkStateChanged(connected)
    }

    open fun process(onFinished: (result: ExaminationResult) -> Unit) {
        // Without network nothing is submitted and onFinished is never called, so the caller
        // learns of the failure only through the state listener's onError.
        if (!examManager.isNetworkConnected()) {
            examinationStateListener?.onError(
                ExaminationStateListener.NetworkUnavailableError("Network unavailable. Cannot start examination.")
            )
            LogHub.devLogger.log(TAG, "Network unavailable. Cannot process examination.")
            return
        }
        // The result reaches onFinished on the UI thread, or at once when no UI listener is set
        // (the video call's examination has no view).
        controller.submitExamination { result ->
            val finish = {
                recordingIndicator?.onTouchChanged(false, RecordingIndicatorUiListener.NoiseLevel.NoNoise)
                onFinished.invoke(result)
            }
            controller.uiListener?.runOnUiThread(finish) ?: finish()
        }
    }

    open fun redo() {
        // The checks run in a fixed order: stethoscope connection, then whether the matching lungs
        // or heart exam was started, then network. Only the first failing check is reported. For a
        // subclass that is neither LungsExamination nor HeartExamination, the middle check is
        // skipped.
        if (!examManager.isStethoscopeConnected()) {
            examinationStateListener?.onError(
                ExaminationStateListener.BluetoothCommunicationError("TorlaRel device not connected")
            )
            LogHub.devLogger.log(TAG, "TorlaRel device not connected")
            return
        }
        if (this is LungsExamination && !examManager.isLungsExamStarted()) {
            examinationStateListener?.onError(
                ExaminationStateListener.ExaminationInProgressError("Examination not in progress. Call startLungsExamination() first")
            )
            LogHub.devLogger.log(TAG, "Examination not in progress. Call startLungsExamination() first")
            return
        }
        if (this is HeartExamination && !examManager.isHeartExamStarted()) {
            examinationStateListener?.onError(
                ExaminationStateListener.ExaminationInProgressError("Examination not in progress. Call startHeartExamination() first")
            )
            LogHub.devLogger.log(TAG, "Examination not in progress. Call startHeartExamination() first")
            return
        }
        if (!examManager.isNetworkConnected()) {
            examinationStateListener?.onError(
                ExaminationStateListener.NetworkUnavailableError("Network unavailable. Cannot redo examination.")
            )
            LogHub.devLogger.log(TAG, "Network unavailable. Cannot redo examination.")
            return
        }
        controller.restartExamination()
    }


}
