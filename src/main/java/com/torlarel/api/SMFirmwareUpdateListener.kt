/*
 * Callbacks for the firmware check and update cycle. Available and required updates hand over a
 * doFirmwareUpdate function to call, and firmwareProvider is an SMFirmwareProvider that returns
 * FirmwareData.
 */
package com.torlarel.api

import com.torlarel.lib.VersionInfo

interface SMFirmwareUpdateListener {

    fun onSdkTooOld()
    fun onFirmwareNotSupported()
    fun onFirmwareUpdateAvailable(currentVersion: VersionInfo, availableVersion: VersionInfo, doFirmwareUpdate: () -> Unit )
    fun onFirmwareUpdateRequired(currentVersion: VersionInfo, requiredVersion: VersionInfo, doFirmwareUpdate: () -> Unit)
    fun onHardwareNotSupported()
    fun onFirmwareUpdateStarted()
    fun onFirmwareUpdateProgress(percentage: Int)
    fun onFirmwareUpdateFinished(isSuccessful: Boolean)
    fun onFirmwareCheckFailed()
    val firmwareProvider: SMFirmwareProvider?
}
