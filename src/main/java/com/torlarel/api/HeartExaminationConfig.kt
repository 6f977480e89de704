package com.torlarel.api

import com.torlarel.examination.PatientInfo
import java.io.File

/**
 * Config for heart examinations
 *
 * Contains configuration that is common only for heart examinations
 *
 * @param patient Patient information
 * @param consents patient's consents
 * @param audioFileDirectory Directory in which the audio files will be stored
 * @param serverMode server mode
 * @param customData custom data
 * @param ignoreNoise whether noise is ignored
 * @param flags Feature support flags. Check [com.torlarel.api.ExaminationConfig.ExaminationFlags] for documentation
 */
data class HeartExaminationConfig(
    override val patient: PatientInfo,
    override val consents: Consents,
    override val audioFileDirectory: File,
    override val serverMode: ExaminationConfig.ServerModes,
    override val customData: String? = null,
    override val ignoreNoise: Boolean = false,
    override val flags: ExaminationConfig.ExaminationFlags? = null
) : ExaminationConfig(SMManager.AuscultationTypes.Heart)
