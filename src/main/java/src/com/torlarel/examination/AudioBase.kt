/*
 * Common fields shared by each point's audio result.
 */
package com.torlarel.examination

abstract class AudioBase(
    open val pointId: Int,
    open val isRecorded: Boolean,
    open val isRecordingValid: Boolean?,

    open val quality: Double?
)
