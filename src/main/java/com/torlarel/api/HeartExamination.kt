/*
 * Starts a heart examination only after three checks, in this order: a network connection (skipped
 * when upload is disabled), a connected stethoscope, and no lungs or heart examination already
 * running. A failed check is reported to the state listener as a typed error and logged, and start
 * returns without throwing. When every check passes, a new heart entity goes to the flow
 * controller and the manager records this examination. Audio point selection is passed straight to
 * the flow controller.
 */
package com.torlarel.api

import com.torlarel.api.interfaces.ExaminationInternalManager
import com.torlarel.api.interfaces.ExaminationStateListener
import com.torlarel.api.interfaces.HeartExaminationController
import com.torlarel.api.interfaces.HeartExaminationUiListener
import com.torlarel.examination.HeartExaminationResult
import unnamed.HeartExaminationEntity
import unnamed.HeartExaminationFlow
import unnamed.LogHub

/**
 * Heart examination.
 *
 * Starts the examination through the heart flow controller and forwards audio point selection to it.
 *
 * @param heartController instance of internal heart flow controller
 * @param config Configuration of examination type
 * @param examManager Manager tracking running examinations and connectivity
 */
class HeartExamination (
    heartController: HeartExaminationFlow,
    config: ExaminationConfig,
    examManager: ExaminationInternalManager
) : Examination<HeartExaminationUiListener, HeartExaminationResult, HeartExaminationConfig>(heartController, config, examManager),
    HeartExaminationController {
    companion object { private val TAG2: String = HeartExamination::class.java.simpleName }

    /**
     * This assumes the controller given to the base class is a HeartExaminationFlow; any other
     * type makes the cast throw.
     */
    override fun selectHeartAudioPoint(id: Int)  {
        (controller as HeartExaminationFlow).selectPoint2(id)
    }

    override fun start() {
        // Network is needed only when uploading, so with ServerModes.UploadDisabled and no
        // connection this check passes. A config that is not a HeartExaminationConfig makes the
        // cast throw.
        if ((config as HeartExaminationConfig).serverMode != ExaminationConfig.ServerModes.UploadDisabled && !examManager.isNetworkConnected()) {
            examinationStateListener?.onError(
                ExaminationStateListener.NetworkUnavailableError(
                    "Network unavailable. Cannot start examination."
                )
            )
            LogHub.devLogger.error(TAG2, "Network unavailable. Cannot start examination.")
            return
        }
        if (!examManager.isStethoscopeConnected()) {
            examinationStateListener?.onError(
                ExaminationStateListener.BluetoothCommunicationError(
                    "TorlaRel device not connected"
                )
            )
            LogHub.devLogger.error(TAG2, "TorlaRel device not connected")
            return
        }
        // Heart and lungs examinations exclude each other, so either one running blocks a new
        // start.
        if (!examManager.isLungsExamStarted() && !examManager.isHeartExamStarted()) {
            val job = HeartExaminationEntity.create()
            // The controller receives the new entity before the manager is told that this
            // examination started.
            controller.onExaminationStarted(job)
            examManager.onExaminationStarted(this)
        } else {
            examinationStateListener?.onError(
                ExaminationStateListener.ExaminationInProgressError(
                    "Examination already in progress. Call finish() or cancel() first"
                )
            )
            LogHub.devLogger.error(TAG2, "Examination already in progress. Call finish() or cancel() first")
        }
    }
}
