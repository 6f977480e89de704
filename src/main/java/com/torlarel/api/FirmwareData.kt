/*
 * Describes one firmware image and its target hardware, with equality and hashing that compare the
 * optional byte array by content.
 */
package com.torlarel.api

data class FirmwareData(
    val compatibleHardware: String,
    val firmwareVersion: String,
    val firmwareFlavor: String,
    val firmwareData: ByteArray?
) {
    // Compares the firmware bytes by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FirmwareData

        if (compatibleHardware != other.compatibleHardware) return false
        if (firmwareVersion != other.firmwareVersion) return false
        if (firmwareFlavor != other.firmwareFlavor) return false
        // Two null byte arrays count as equal, while null against non-null does not.
        if (firmwareData != null) {
            if (other.firmwareData == null) return false
            if (!firmwareData.contentEquals(other.firmwareData)) return false
        } else if (other.firmwareData != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = compatibleHardware.hashCode()
        result = 31 * result + firmwareVersion.hashCode()
        result = 31 * result + firmwareFlavor.hashCode()
        // contentHashCode keeps the hash consistent with the content-based equals, and a null
        // array adds 0.
        result = 31 * result + (firmwareData?.contentHashCode() ?: 0)
        return result
    }
}
