/*
 * Shows a heart result summary and takes the patient age group, without the general examination UI
 * hooks.
 */
package com.torlarel.api.interfaces

import com.torlarel.examination.HeartExaminationResult
import com.torlarel.examination.PatientInfo

interface HeartExaminationSummaryUiListener {
    fun showExaminationSummary(result: HeartExaminationResult)
    fun setAgeGroup(group: PatientInfo.AgeGroups)
}
