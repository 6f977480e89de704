/*
 * Bundles the settings for a lungs examination and defines noPatient, a PatientInfo built from
 * zero timestamps, Male and 0.0 values.
 */
package com.torlarel.api

import com.torlarel.api.ExaminationConfig.ExaminationFlags
import com.torlarel.api.ExaminationConfig.ServerModes
import com.torlarel.examination.PatientInfo
import java.io.File
import java.util.Date

/**
 * Passes Lungs as the auscultation type to ExaminationConfig; omitted customData, ignoreNoise and
 * flags default to null, false and null.
 */
data class LungsExaminationConfig(
    override val patient: PatientInfo,
    override val consents: Consents,
    override val audioFileDirectory: File,
    override val serverMode: ServerModes,
    val auscultationMode: LungsAuscultationModes,
    override val customData: String? = null,
    override val ignoreNoise: Boolean = false,
    override val flags: ExaminationFlags? = null
) : ExaminationConfig(
    SMManager.AuscultationTypes.Lungs
)

val noPatient: PatientInfo = PatientInfo(
    Date(0L),
    Date(0L),
    PatientInfo.Genders.Male,
    0.0,
    0.0
)
