package com.torlarel.api.interfaces

import com.torlarel.api.Examination
import com.torlarel.api.ExaminationConfig
import com.torlarel.examination.ExaminationResult

/**
 * Tracks live examination state; the flags below are read-only here and are set only by the
 * implementation.
 */
interface ExaminationInternalManager {
    fun onExaminationStarted(examination: Examination<ExaminationUiListener, ExaminationResult, ExaminationConfig>)
    fun onExaminationFinished(examination: Examination<ExaminationUiListener, ExaminationResult, ExaminationConfig>)
    fun onExaminationCancelled(examination: Examination<ExaminationUiListener, ExaminationResult, ExaminationConfig>)
    val isHeartExamStarted: Boolean
    val isLungsExamStarted: Boolean
    val isStethoscopeConnected: Boolean
    val isNetworkConnected: Boolean
}
