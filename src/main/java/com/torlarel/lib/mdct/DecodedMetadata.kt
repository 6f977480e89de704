package com.torlarel.lib.mdct

/**
 * Defaults describe one channel of 16-bit samples at 12000 Hz.
 */
data class DecodedMetadata(
    var channelCount: Int = 1, // channel count
    var samplingRate: Int = 12000, // sampling rate
    var bitsPerSample: Int = 16, // bit per sample
    var discontinuityDetected: Boolean = false,
    var channel : Int = 0 // channel index
)
