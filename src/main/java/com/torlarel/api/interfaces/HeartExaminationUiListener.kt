/*
 * Adds a patient age group setter to the general examination UI hooks.
 */
package com.torlarel.api.interfaces

import com.torlarel.examination.PatientInfo

interface HeartExaminationUiListener: ExaminationUiListener {
    fun setAgeGroup(group: PatientInfo.AgeGroups)
}
