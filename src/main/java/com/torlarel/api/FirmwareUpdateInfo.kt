package com.torlarel.api

/**
 * Firmware update information model
 */
data class FirmwareUpdateInfo(
    val currentHardware: String,
    val currentFirmware: String,
    val currentFirmwareFlavor: String,
    val deviceId: String,
    val sdkVersion: String
)
