/*
 * Lets a caller choose a heart audio point by its integer id.
 */
package com.torlarel.api.interfaces

interface HeartExaminationController {
    fun selectHeartAudioPoint(id: Int)
}
