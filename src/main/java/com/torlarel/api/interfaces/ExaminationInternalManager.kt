/*
 * Lets an examination report its start, finish or cancellation to a manager, and ask whether a
 * heart or lungs exam is running and whether the stethoscope and network are connected.
 */
package com.torlarel.api.interfaces

import com.torlarel.api.Examination

interface ExaminationInternalManager {
    fun onExaminationStarted(examination: Examination<*, *, *>)
    fun onExaminationFinished(examination: Examination<*, *, *>)
    fun onExaminationCancelled(examination: Examination<*, *, *>)
    fun isHeartExamStarted(): Boolean
    fun isLungsExamStarted(): Boolean
    fun isStethoscopeConnected(): Boolean
    fun isNetworkConnected(): Boolean
}
