/*
 * Receives a finished lungs result to present as a summary.
 */
package com.torlarel.api.interfaces

import com.torlarel.examination.LungsExaminationResult

interface LungsExaminationSummaryUiListener {
    fun showExaminationSummary(result: LungsExaminationResult)
}
