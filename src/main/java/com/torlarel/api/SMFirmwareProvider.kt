/*
 * Given a device's FirmwareUpdateInfo, returns FirmwareData to install, or null.
 */
package com.torlarel.api

interface SMFirmwareProvider {
    fun getNewFirmware(currentConfig: FirmwareUpdateInfo): FirmwareData?
}
