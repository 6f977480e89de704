/*
 * Hooks a screen gives an examination: registering audio points, running code on the UI thread,
 * and flags for input and waiting.
 */
package com.torlarel.api.interfaces

import com.torlarel.data.AudioPoint

interface ExaminationUiListener {
    fun registerPoint(point: AudioPoint)
    fun <T> runOnUiThread(runnable: () -> T)
    var userActionsEnabled: Boolean
    var isWaitingForData: Boolean
}
