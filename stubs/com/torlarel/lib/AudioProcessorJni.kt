// Stand-in for the stethoscope's native MDCT audio decoder (a JNI library that can't be had): it
// reads a plain framing instead of the codec, one frame being [flags][256 samples, 16-bit LE] with
// flags bit 0 = channel (0 left, 1 right) and bit 1 = discontinuity.
package com.torlarel.lib

import com.torlarel.lib.mdct.DecodedMetadata

class AudioProcessorJni {
    fun init() {}

    /**
     * Decodes the frame at offset into out (256 samples) and fills meta; returns the bytes
     * consumed, or 0 when no whole frame is left.
     */
    fun decodeMdcte(src: ByteArray, offset: Int, out: ShortArray, meta: DecodedMetadata): Int {
        val frameSize = 1 + out.size * 2
        if (src.size - offset < frameSize) return 0
        val flags = src[offset].toInt()
        for (i in out.indices) {
            val lo = src[offset + 1 + 2 * i].toInt() and 0xFF
            val hi = src[offset + 2 + 2 * i].toInt()
            out[i] = ((hi shl 8) or lo).toShort()
        }
        meta.channel = flags and 0x01
        meta.discontinuityDetected = (flags and 0x02) != 0
        meta.samplingRate = 12000
        meta.bitsPerSample = 16
        return frameSize
    }
}
