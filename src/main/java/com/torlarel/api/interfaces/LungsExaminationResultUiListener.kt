/*
 * Extends the UI hooks so a screen can display a finished lungs result and receive the patient age
 * group.
 */
package com.torlarel.api.interfaces

import com.torlarel.examination.LungsExaminationResult
import com.torlarel.examination.PatientInfo

interface LungsExaminationResultUiListener: ExaminationUiListener {
    fun showExaminationResult(result: LungsExaminationResult)
    fun setAgeGroup(group: PatientInfo.AgeGroups)
}
