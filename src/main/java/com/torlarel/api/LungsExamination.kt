/*
 * Starts a lungs examination after the same checks as the heart one: network unless upload is
 * disabled, a connected stethoscope, and no lungs or heart examination running. A failed check
 * goes to the state listener as a typed error and is logged. On success, a new entity is filled
 * with the patient's age, sex, weight and height, then handed to the flow controller, and the
 * manager records this examination. Which body side is visible is held by the UI listener:
 * changedBodySide also updates the flow controller, setFrontVisible writes the listener's value,
 * and both run the single stored callback on the UI thread, which is skipped when no UI listener
 * is set.
 */
package com.torlarel.api

import com.torlarel.api.interfaces.ExaminationInternalManager
import com.torlarel.api.interfaces.ExaminationStateListener
import com.torlarel.api.interfaces.LungsExaminationController
import com.torlarel.api.interfaces.LungsExaminationUiListener
import com.torlarel.examination.LungsExaminationResult
import com.torlarel.examination.PatientInfo
import java.util.Calendar
import java.util.Date
import unnamed.ExaminationEntity
import unnamed.LogHub
import unnamed.LungsExaminationFlowController

/**
 * Lungs examination.
 *
 * Starts the examination with the patient's data and tracks which body side is visible.
 *
 * @param lungsController instance of internal lungs flow controller
 * @param config Configuration of examination type
 * @param examManager Manager tracking running examinations and connectivity
 */
class LungsExamination(
    lungsController: LungsExaminationFlowController,
    config: ExaminationConfig,
    examManager: ExaminationInternalManager
) : Examination<LungsExaminationUiListener, LungsExaminationResult, LungsExaminationConfig>(lungsController, config, examManager),
    LungsExaminationController {

    /**
     * Only one callback is kept, and setFrontVisibleChangedListener replaces it.
     */
    private var frontVisibleChangedCallback: ((isFrontVisible: Boolean) -> Unit)? = null

    override fun changedBodySide( isFrontVisible: Boolean) {
        (controller as LungsExaminationFlowController).refreshSide(isFrontVisible)
        examinationUiListener?.runOnUiThread {
            frontVisibleChangedCallback?.invoke(isFrontVisible)
        }
    }

    /**
     * This is read once during construction, and a config that is not a LungsExaminationConfig
     * makes the cast throw at that point.
     */
    override val auscultationMode = (config as LungsExaminationConfig).auscultationMode

    override fun selectLungsAudioPoint(id: Int)  {
        (controller as LungsExaminationFlowController).selectAudioPoint(id)
    }

    fun isFrontVisible(): Boolean? {
        return examinationUiListener?.isFrontVisible
    }

    /**
     * A null argument does nothing: the listener's value stays as it is and the callback is not
     * invoked.
     */
    fun setFrontVisible(isFrontVisible: Boolean?) {
        isFrontVisible?.let {
            examinationUiListener?.runOnUiThread {
                examinationUiListener?.isFrontVisible = it
                frontVisibleChangedCallback?.invoke(isFrontVisible)
            }
        }
    }

    fun setFrontVisibleChangedListener(callback: (isFrontVisible: Boolean) -> Unit) {
        frontVisibleChangedCallback = callback
    }

    /**
     * Subtracts the calendar years, then removes one if this year's birthday has not come yet. For
     * example, with a birth date of 15 March 1990 and today 10 March 2024: 2024 - 1990 = 34, the
     * month is the same and 10 < 15, so the result is 33.
     */
    private fun fullYearsSince(birthMillis: Long): Int {
        val birth = Calendar.getInstance().apply { timeInMillis = birthMillis }
        val now = Calendar.getInstance()
        var years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) ||
            (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) &&
                now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            years--
        }
        return years
    }

    override fun start() {
        if (config.serverMode != ExaminationConfig.ServerModes.UploadDisabled && !examManager.isNetworkConnected()) {
            examinationStateListener?.onError(
                ExaminationStateListener.NetworkUnavailableError(
                    "Network unavailable. Cannot start examination."
                )
            )
            LogHub.devLogger.error(TAG, "Network unavailable. Cannot start examination.")
            return
        }
        if (!examManager.isStethoscopeConnected()) {
            examinationStateListener?.onError(
                ExaminationStateListener.BluetoothCommunicationError(
                    "TorlaRel device not connected"
                )
            )
            LogHub.devLogger.error(TAG, "TorlaRel device not connected")
            return
        }
        if (!examManager.isLungsExamStarted() && !examManager.isHeartExamStarted()) {
            val job = ExaminationEntity.create()
            // Age is the number of full calendar years since the birth date, then
            // converted to double. This makes it a whole number.
            job.patientAge =
                    fullYearsSince((config as LungsExaminationConfig).patient.birthDate.time).toDouble()
            // Every gender value other than Female is sent as "M".
            job.patientSex = if (config.patient.gender == PatientInfo.Genders.Female) "F" else "M"
            job.patientWeight = config.patient.weightKg
            job.patientHeight = config.patient.heightCm
            // The entity is complete before the controller receives it, and the manager is told
            // after.
            controller.onExaminationStarted(job)
            examManager.onExaminationStarted(this)
        } else {
            examinationStateListener?.onError(
                ExaminationStateListener.ExaminationInProgressError(
                    "Examination already in progress. Call finish() or cancel() first"
                )
            )
            LogHub.devLogger.error(TAG, "Examination already in progress. Call finish() or cancel() first")
        }
    }
}
