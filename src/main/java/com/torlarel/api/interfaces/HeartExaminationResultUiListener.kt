/*
 * Extends the UI hooks so a screen can display a finished heart result.
 */
package com.torlarel.api.interfaces

import com.torlarel.examination.HeartExaminationResult

interface HeartExaminationResultUiListener: ExaminationUiListener {
    fun showExaminationResult(result: HeartExaminationResult)
}
