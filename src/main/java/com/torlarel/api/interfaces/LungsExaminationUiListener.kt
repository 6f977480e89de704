/*
 * Adds mutable age group, auscultation mode and front-or-back body view state to the general
 * examination UI hooks.
 */
package com.torlarel.api.interfaces

import com.torlarel.api.LungsAuscultationModes
import com.torlarel.examination.PatientInfo

interface LungsExaminationUiListener: ExaminationUiListener {
    var ageGroup: PatientInfo.AgeGroups
    var auscultationMode: LungsAuscultationModes
    var isFrontVisible: Boolean
}
