package com.torlarel.api.interfaces

import com.torlarel.api.LungsAuscultationModes
import com.torlarel.examination.PatientInfo

interface LungsExaminationUiListener: ExaminationUiListener {
    /**
     * Both properties are nullable, so implementations must handle an unset value.
     */
    var ageGroup: PatientInfo.AgeGroups?
    var auscultationMode: LungsAuscultationModes?
    var isFrontVisible: Boolean
}
