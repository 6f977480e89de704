/*
 * Declares the settings every examination config must provide, such as server mode, patient,
 * consents and audio file directory. The auscultation type is fixed at construction and visible
 * only inside the module.
 */
package com.torlarel.api

import com.torlarel.examination.PatientInfo
import java.io.File

abstract class ExaminationConfig(
    internal val auscultationType: SMManager.AuscultationTypes
) {
    enum class ServerModes {
        UploadDisabled,
        UploadEnabled,
        AudioQualityCheck,
        ExaminationResultSimple,
        ExaminationResultFull
    }

    abstract val serverMode: ServerModes
    abstract val ignoreNoise: Boolean
    abstract val flags: ExaminationFlags?
    abstract val patient: PatientInfo
    abstract val customData: String?
    abstract val consents: Consents
    abstract val audioFileDirectory: File

    data class ExaminationFlags(
        val presentationMode: Boolean,
        val gesturesEnabled: Boolean
    )
}
