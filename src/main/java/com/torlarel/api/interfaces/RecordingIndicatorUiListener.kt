/*
 * Reports recording progress as a percentage, plus touch detection and noise level, where the
 * noise level is either none or too noisy.
 */
package com.torlarel.api.interfaces

interface RecordingIndicatorUiListener {
    fun onProgressChanged(percentage: Double)
    fun onTouchChanged(isTouchDetected: Boolean, noiseLevel: NoiseLevel)
    fun onNoiseLevelChanged(noiseLevel: NoiseLevel)

    public enum class NoiseLevel {
        NoNoise, TooNoisy
    }
}
