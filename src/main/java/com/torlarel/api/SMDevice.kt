/*
 * Describes a stethoscope by its firmware and hardware versions and serial number, with a scan
 * result that can be attached after construction. Equality and hashing cover the constructor
 * fields, that scan result and the boot state derived from it.
 */
package com.torlarel.api

import com.torlarel.lib.StethoLib
import com.torlarel.lib.VersionInfo
import unnamed.DeviceScanResult

data class SMDevice(
    val firmwareVersion: VersionInfo,
    val hardwareVersion: VersionInfo,
    val serialNumber: String
) {

    var btStethoscope: DeviceScanResult? = null

    /**
     * Null when no scan result is set; true when the scanned device reports bootloader mode, false
     * otherwise.
     */
    val isFailedToBoot: Boolean? get() = btStethoscope?.let { it.mode == StethoLib.ConnectionTarget.bootloader }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (SMDevice::class.java != other?.javaClass) return false

        other as SMDevice

        if (firmwareVersion != other.firmwareVersion) return false
        if (hardwareVersion != other.hardwareVersion) return false
        if (serialNumber != other.serialNumber) return false
        if (isFailedToBoot != other.isFailedToBoot) return false
        if (btStethoscope != other.btStethoscope) return false

        return true
    }

    override fun hashCode(): Int {
        var result = firmwareVersion.hashCode()
        result = 31 * result + hardwareVersion.hashCode()
        result = 31 * result + serialNumber.hashCode()
        result = 31 * result + (isFailedToBoot?.hashCode() ?: 0)
        result = 31 * result + (btStethoscope?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Shows the hardware version first, then the firmware version in parentheses, then the
        // serial number.
        return "TorlaRel $hardwareVersion ($firmwareVersion), SN=$serialNumber"
    }
}
