/*
 * Selects a lungs audio point by id, reports the visible body side and exposes the auscultation
 * mode.
 */
package com.torlarel.api.interfaces

import com.torlarel.api.LungsAuscultationModes

interface LungsExaminationController {
    fun selectLungsAudioPoint(id: Int)
    fun changedBodySide(frontVisible: Boolean)
    val auscultationMode: LungsAuscultationModes
}
